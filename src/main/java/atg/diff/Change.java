/*
 * Describes one difference that can be applied to a value, inverted, tested for emptiness, and
 * combined with a second change into a MergedChange.
 */
package atg.diff;

public interface Change {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/Change.java#2 $$Change: 651448 $";

   public Object apply ( Object pValue ) throws IllegalArgumentException;
   public MergedChange mergeWith ( Change pBeta );
   public Change inverse ();
   public boolean isEmpty ();
   
}
