/*
 * Tries a fixed list of finders in order and returns the first non-null change. If none applies,
 * it falls back to equality or a whole-value Replacement.
 */
package atg.diff;

public class CompositeChangeFinder implements ChangeFinder {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/CompositeChangeFinder.java#2 $$Change: 651448 $";

   ChangeFinder[] finders;
   
   public CompositeChangeFinder ( ChangeFinder[] pFinders )
   {
     finders = pFinders;
   }
   
   public Change difference ( Object pSource, Object pTarget, ChangeFinder pChangeFinder )
   {
     // Identical references, including two nulls, give an empty change. A single null becomes a
     // Replacement without consulting any finder.
     if ( pSource == pTarget ) return Changes.EMPTY_CHANGE;

     if ( pSource == null || pTarget == null )
       return new Replacement ( pSource, pTarget );

     // iterate over the finders
     for ( int i=0; i<finders.length; i++ ) {
       // A finder returns null to mean it does not handle these types, which lets the next finder
       // try.
       Change result = finders[i].difference ( pSource, pTarget, pChangeFinder );
       
       if ( result != null ) return result;
     }

     // if not equals, return a Replacement
     if ( pSource.equals ( pTarget ) )
       return Changes.EMPTY_CHANGE;
     else
       return new Replacement ( pSource, pTarget );
   }
   
   /**
    * Passes itself as the nested finder, so values inside maps are diffed with the full list of
    * finders.
    */
   public Change difference ( Object pSource, Object pTarget )
   {
     return difference ( pSource, pTarget, this );
   }
   
}
