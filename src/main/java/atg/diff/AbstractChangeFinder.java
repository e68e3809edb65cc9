package atg.diff;

/**
 * A ChangeFinder that provides a default {@link ChangeFinder} which
 * by default consists of this ChangeFinder and delegates difference() (with
 * two args) to it.
 */
  
 public abstract class AbstractChangeFinder implements ChangeFinder {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/AbstractChangeFinder.java#2 $$Change: 651448 $";

   ChangeFinder mDefaultChangeFinder = null;

   /**
    * Nested values are diffed by a composite that wraps this finder. The composite adds identity,
    * null and equals handling around it.
    */
   public Change difference ( Object pSource, Object pTarget )
   {
     return difference ( pSource, pTarget, getDefaultChangeFinder() );
   }
   
   protected ChangeFinder getDefaultChangeFinder ()
   {
     // Built on first use and reused afterwards.
     if ( mDefaultChangeFinder == null ) {
       mDefaultChangeFinder = new CompositeChangeFinder ( new ChangeFinder[] { this } );
     }
     return mDefaultChangeFinder;
   }

}
