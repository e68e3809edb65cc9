/*
 * Base class for merged changes that carry a default merge mode, which is used whenever apply is
 * called without one. Subclasses supply the real apply, inverse and isEmpty. The merge methods
 * here treat the change as already merged.
 */
package atg.diff;

import java.io.Serializable;

 public abstract class AbstractMergedChange implements MergedChange, Cloneable, Serializable {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/AbstractMergedChange.java#2 $$Change: 651448 $";

   MergeMode mDefaultMergeMode;

   /**
    * Stores MergeMode.DEFAULT as the default; subclasses such as ContainedMergedChange resolve a
    * passed DEFAULT to this stored value.
    */
   public AbstractMergedChange () {
    this( MergeMode.DEFAULT );
  }

   public AbstractMergedChange ( MergeMode pDefaultMergeMode )
   {
     mDefaultMergeMode = pDefaultMergeMode;
   }
   
   public Object apply ( Object pValue )
     throws IllegalArgumentException, MergeFailureException
   {
     return apply ( pValue, mDefaultMergeMode );
   }

   public abstract Object apply (Object pValue, MergeMode pMergeMode)
	  throws IllegalArgumentException, MergeFailureException;

   public abstract Change inverse ();
   public abstract boolean isEmpty ();

   /**
    * Pairs this change with pBeta in a SimpleMergedChange, using MergeMode.BOTH and false as its
    * last argument.
    */
   public MergedChange mergeWith ( Change pBeta )
   {
     return new SimpleMergedChange ( this, pBeta, MergeMode.BOTH, false );
   }

   /**
    * There is nothing to reconcile at this level, so every mode returns this instance, and
    * canMerge below accepts every mode.
    */
   public Change merge ( MergeMode pMergeMode )
       throws MergeFailureException
   {
     return this;
   }
   
   public boolean canMerge(MergeMode pMergeMode) {
     return true;
   }

   public void setDefaultMergeMode ( MergeMode pDefaultMergeMode )
   {
     mDefaultMergeMode = pDefaultMergeMode;
   }
   
   public MergeMode getDefaultMergeMode ()
   {
     return mDefaultMergeMode;
   }   

   /**
    * Makes a shallow copy via Object.clone, which inverse and merge in ContainedMergedChange use
    * before swapping in their own field. The class implements Cloneable, so the catch is not
    * expected to run.
    */
   protected Object clone ()
   {
     try {
       return super.clone();
     }
     catch ( CloneNotSupportedException exc ) {
       //should never happen really
       throw new RuntimeException ( "Unexpected clone error: " + exc.toString() );
     }
   }
   
}
