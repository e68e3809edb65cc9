/*
 * A change made up of an ordered list of other changes, which getChanges exposes.
 */
package atg.diff;

import java.util.List;

public interface CompoundChange extends Change {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/CompoundChange.java#2 $$Change: 651448 $";
   public List getChanges ();
   
}
