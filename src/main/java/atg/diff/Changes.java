/*
 * Static helpers for the diff package: a shared empty change, a lazily built default finder
 * covering maps, sets, sequences and properties, and a two-way merge of two differences taken from
 * one source.
 */
package atg.diff;

public class Changes {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/Changes.java#2 $$Change: 651448 $";

   private Changes () { }
   
   /**
    * A single shared instance that CompositeChangeFinder and MapChangeFinder return when nothing
    * differs.
    */
   public final static Change EMPTY_CHANGE = new EmptyChange ();
   
   private static ChangeFinder sDefaultChangeFinder = null;

   public static ChangeFinder getDefaultChangeFinder ()
   {
     // Built on first use. The composite asks each finder in this order and takes the first
     // non-null result.
     if ( sDefaultChangeFinder == null ) {
       sDefaultChangeFinder =
         new CompositeChangeFinder (
           new ChangeFinder[] {
             new MapChangeFinder (),
             new SetChangeFinder (),
             new SequenceChangeFinder (),
             new PropertyChangeFinder ()
           } );
     }
     return sDefaultChangeFinder;
   }
   
   /**
    *  Finds the changes from the source to each of the two targets and merges them
    */
   
   public static MergedChange mergeDifferences ( ChangeFinder pFinder, Object pSource,
     Object pAlphaTarget, Object pBetaTarget )
   {
     // Both differences start from the same source, so the merge compares two edits of one base
     // value.
     Change alpha = pFinder.difference ( pSource, pAlphaTarget );
     Change beta = pFinder.difference ( pSource, pBetaTarget );

     // do a 2-way merge
     return alpha.mergeWith ( beta );
   }
   
   /**
    * Applying it returns the input unchanged and its inverse is itself. Its mergeWith passes true
    * as the last SimpleMergedChange argument, where AbstractMergedChange passes false.
    */
   private static class EmptyChange implements Change {
      public final static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/Changes.java#2 $$Change: 651448 $";   
	  public Object apply ( Object pValue ) { return pValue; }
	  public Change inverse () { return this; }
	  public boolean isEmpty () { return true; }
	  public MergedChange mergeWith ( Change pBeta ) {
	    return new SimpleMergedChange ( this, pBeta, MergeMode.BOTH, true );
	  }
	  public String toString () { return "<EMPTY>"; }
   }

}
