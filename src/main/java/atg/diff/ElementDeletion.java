/*
 * A change that removes one element from a collection, with ElementAddition as its inverse.
 */
package atg.diff;

import java.util.Collection;

 public class ElementDeletion extends AbstractMergedChange {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/ElementDeletion.java#2 $$Change: 651448 $";

   private Object mElement;

   public ElementDeletion ( Object pElement )
   {
     mElement = pElement;
   }

   /**
    * The merge mode is ignored, and pValue must be a Collection. Collection.remove takes out one
    * matching element, so a list holding duplicates keeps the rest, and an absent element leaves
    * the collection unchanged.
    */
   public Object apply ( Object pValue, MergeMode pMergeMode ) {
     ((Collection)pValue).remove ( mElement );
     return pValue;
   }
   
   public Change inverse ()
   {
     return new ElementAddition ( mElement );
   }
   
   public boolean isEmpty ()
   {
     return false;
   }

   public Object getElement ()
   {
     return mElement;
   }

   /**
    * Two deletions are equal when their elements are equal or both null, which matches hashCode.
    */
   public boolean equals ( Object o )
   {
     if ( o instanceof ElementDeletion ) {
       final ElementDeletion c = (ElementDeletion) o;
       return ((getElement() == c.getElement()) ||
         (getElement() != null && getElement().equals(c.getElement())));
     }
     else return false;
   }
   
   public int hashCode ()
   {
     return getElement() == null ? 0 : getElement().hashCode();
   }

   public String toString ()
   {
     return "[ElementDeletion: " + getElement() + ']';
   }
   
}
