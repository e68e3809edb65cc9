package atg.diff.versioned;

import atg.diff.ChangeFinder;
import atg.diff.PropertyChangeFinder;
import atg.diff.PropertyChangeList;

import java.beans.IntrospectionException;

/**
 * Compares two repository items (or other dynamic beans) property by
 * property.
 *
 * @version $Id: //product/DAS/Java/atg/diff/versioned/Diff.java $
 */
public class Diff
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/versioned/Diff.java $";

  //-------------------------------------
  /**
   * Returns the changes that make the source item's properties like the
   * target's, the property values compared with the finder; null if the
   * items cannot be described.
   */
  public static PropertyChangeList getDifferences(ChangeFinder pFinder, Object pSource, Object pTarget) {
    try {
      return new PropertyChangeFinder().propertyDifferences(pSource, pTarget, pFinder);
    }
    catch (IntrospectionException exc) {
      return null;
    }
  }
}
