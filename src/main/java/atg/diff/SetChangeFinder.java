package atg.diff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds the difference of two Sets: the elements to delete (in the
 * source only) and to add (in the target only), as a MergedChangeList of
 * ElementDeletions followed by ElementAdditions.  Anything other than two
 * Sets gives null (another finder's business).
 *
 * @version $Id: //product/DAS/Java/atg/diff/SetChangeFinder.java $
 */
public class SetChangeFinder extends AbstractChangeFinder
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/SetChangeFinder.java $";

  //-------------------------------------
  public SetChangeFinder() {
  }

  //-------------------------------------
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (!(pSource instanceof Set) || !(pTarget instanceof Set))
      return null;
    Set source = (Set) pSource;
    Set target = (Set) pTarget;
    List changes = new ArrayList();
    for (Iterator i = source.iterator(); i.hasNext(); ) {
      Object e = i.next();
      if (!target.contains(e)) changes.add(new ElementDeletion(e));
    }
    for (Iterator i = target.iterator(); i.hasNext(); ) {
      Object e = i.next();
      if (!source.contains(e)) changes.add(new ElementAddition(e));
    }
    if (changes.isEmpty())
      return Changes.EMPTY_CHANGE;
    return new MergedChangeList(changes);
  }
}
