/*
 * Wraps one inner change that applies to a value held inside a container; subclasses decide how
 * applyChange reaches that inner value. apply, inverse, merge and canMerge all forward to the
 * inner change. apply picks the plain or the merged applyChange depending on the inner change's
 * type.
 */
package atg.diff;

 public abstract class ContainedMergedChange extends AbstractMergedChange {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/ContainedMergedChange.java#2 $$Change: 651448 $";

   private Change mValueChange;

   public ContainedMergedChange ( Change pValueChange )
   {
     mValueChange = pValueChange;
   }

   public Object apply (Object pValue, MergeMode pMergeMode)
     throws IllegalArgumentException
   {
     // DEFAULT is resolved to this object's stored default before it is passed on.
     if ( pMergeMode == MergeMode.DEFAULT )
       pMergeMode = getDefaultMergeMode();
       
     if ( mValueChange instanceof MergedChange )
       applyChange ( pValue, (MergedChange) mValueChange, pMergeMode );
     else
       applyChange ( pValue, mValueChange );
     
     // applyChange changes the container in place, and the same object is returned.
     return pValue;
   }

   public Change inverse ()
   {
     // The clone keeps every other subclass field and swaps in only the inverted inner change,
     // leaving this instance untouched.
     ContainedMergedChange inv = (ContainedMergedChange) clone();
     inv.mValueChange = mValueChange.inverse ();
     return inv;
   }

   public boolean isEmpty ()
   {
     return mValueChange.isEmpty();
   }
   
   public Change merge(MergeMode pMergeMode)
     throws MergeFailureException
   {
     if ( pMergeMode == MergeMode.DEFAULT )
       pMergeMode = getDefaultMergeMode();
       
     if ( mValueChange instanceof MergedChange ) {
       // if our contained change can merge, then we can merge:
       // e.g. Modification [ ValueReplacement, ValueReplacement ]
       ContainedMergedChange merged = (ContainedMergedChange) clone ();
       // Merging a merged inner change yields a new instance holding the merged result. A plain
       // inner change needs no merge, so this instance is returned.
       merged.mValueChange = ((MergedChange)mValueChange).merge ( pMergeMode );
       return merged;
     }

     return this;
   }

   public boolean canMerge(MergeMode pMergeMode) {
     if ( pMergeMode == MergeMode.DEFAULT )
       pMergeMode = getDefaultMergeMode();
       
     if ( mValueChange instanceof MergedChange ) {
       // if our contained change can merge, then we can merge
       return ((MergedChange)mValueChange).canMerge( pMergeMode );
     }

     return true;
   }
   
   /**
    * Called by apply when the inner change is a plain Change. It must mutate pValue, because apply
    * returns pValue itself.
    */
   public abstract void applyChange (Object pValue, Change pValueChange);

   public abstract void applyChange (Object pValue, MergedChange pValueChange, MergeMode pMergeMode);

   public Change getValueChange ()
   {
     return mValueChange;
   }

   public String toString ()
   {
     return "[ContainedChange: change=" + getValueChange () + ']';
   }
   
}
