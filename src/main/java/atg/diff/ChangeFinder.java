/*
 * Computes the Change from a source to a target; the three-argument form takes the finder to use
 * for nested values.
 */
package atg.diff;

public interface ChangeFinder {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/ChangeFinder.java#2 $$Change: 651448 $";

   public Change difference ( Object pSource, Object pTarget, ChangeFinder pChangeFinder );
   public Change difference ( Object pSource, Object pTarget );
  
}
