package atg.diff.versioned;

import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.Changes;
import atg.diff.CompositeChangeFinder;
import atg.diff.MapChangeFinder;
import atg.diff.MultiRepositorySequenceChangeFinder;
import atg.diff.MultiRepositorySetChangeFinder;
import atg.diff.Replacement;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * The change finder for comparing repository items of two repositories
 * (for example the source and the target of a deployment).  Items that
 * properties refer to are compared by repository id and item descriptor
 * name, not by identity, in single references, sets and sequences alike.
 *
 * @version $Id: //product/DAS/Java/atg/diff/versioned/MultiRepositoryChangeFinder.java $
 */
public class MultiRepositoryChangeFinder extends CompositeChangeFinder
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/versioned/MultiRepositoryChangeFinder.java $";

  //-------------------------------------
  public MultiRepositoryChangeFinder() {
    super(new ChangeFinder[] {
      new ItemReferenceChangeFinder(),
      new MapChangeFinder(),
      new MultiRepositorySetChangeFinder(),
      new MultiRepositorySequenceChangeFinder()
    });
  }

  //-------------------------------------
  /**
   * Compares two repository items as references: equal id and item
   * descriptor name make no change, anything else a Replacement.
   */
  static class ItemReferenceChangeFinder implements ChangeFinder {
    public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
      if (!(pSource instanceof RepositoryItem) || !(pTarget instanceof RepositoryItem))
        return null;
      RepositoryItem s = (RepositoryItem) pSource;
      RepositoryItem t = (RepositoryItem) pTarget;
      try {
        if (s.getRepositoryId().equals(t.getRepositoryId()) &&
            s.getItemDescriptor().getItemDescriptorName().equals(t.getItemDescriptor().getItemDescriptorName()))
          return Changes.EMPTY_CHANGE;
      }
      catch (RepositoryException exc) {
        // unreadable: a replacement
      }
      return new Replacement(pSource, pTarget);
    }

    public Change difference(Object pSource, Object pTarget) {
      return difference(pSource, pTarget, this);
    }
  }
}
