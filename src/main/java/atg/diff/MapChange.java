/*
 * A change to one map entry, identified by the key that getKey returns.
 */
package atg.diff;

public interface MapChange extends Change {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapChange.java#2 $$Change: 651448 $";

  public Object getKey ();
}
