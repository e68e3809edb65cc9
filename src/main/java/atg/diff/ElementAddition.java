/*
 * A change that adds one element to a collection, with ElementDeletion as its inverse.
 */
package atg.diff;

import java.util.Collection;

 public class ElementAddition extends AbstractMergedChange {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/ElementAddition.java#2 $$Change: 651448 $";

   private Object mElement;

   public ElementAddition ( Object pElement )
   {
     mElement = pElement;
   }

   /**
    * The merge mode is ignored, and pValue must be a Collection or a ClassCastException follows. A
    * set that already holds the element stays unchanged, while a list gains a duplicate.
    */
   public Object apply ( Object pValue, MergeMode pMergeMode ) {
     ((Collection)pValue).add ( mElement );
     return pValue;
   }
   
   public Change inverse ()
   {
     return new ElementDeletion ( mElement );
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
    * Equal to another addition of an equal element, with null included. hashCode matches by using
    * the element's hash, or 0 for null.
    */
   public boolean equals ( Object o )
   {
     if ( o instanceof ElementAddition ) {
       final ElementAddition c = (ElementAddition) o;
       return ((getElement() == c.getElement()) ||
         (getElement() != null && getElement().equals(c.getElement())));
     }
     else return false;
   }
   
   public int hashCode ()
   {
     return (getElement() == null) ? 0 : getElement().hashCode();
   }

   public String toString ()
   {
     return "[ElementAddition: " + getElement() + ']';
   }
}
