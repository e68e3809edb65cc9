package atg.service.configurationreporter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>This class takes two <code>
 * atg.service.configurationreporter.Representation</code>'s and produces
 * a set of information on the differences in the two environments.
 * It can be use by a <code>
 * atg.service.configurationreporter.RepresentationComparatorOutput</code>
 * to report these differences.</p>
 * 
 * @beta 
 */
public class RepresentationComparator {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/RepresentationComparator.java#2 $$Change: 651448 $";

  /**
   * <p>
   * A <code>Hashtable</code> that associates the componentName with a
   * <code>Hashtable</code> that is filled with PropertyName -> PropertyValues
   * for each property that is different between the two components.
   * </p>
   */
  Hashtable mDifferenceTable = new Hashtable();

  /**
   * <p>
   * A <code>Hashtable</code> where componentName -> component of the source
   * representation that has no component with the same name in the target
   * representation.
   * </p>
   */
  public Hashtable mNoMatchingContainerTable = new Hashtable();

  // members
  //
  // Holds the representation with which the target representation is to be
  // compared against
  Representation mSourceRepresentation;

  // Holds the representation that is being compared to the
  // source representation
  Representation mTargetRepresentation;

  /**
   * <p>
   * Default Empty constructor
   * </p>
   */
	public RepresentationComparator() {
	}

  /**
   * <p>
   * Full constructor
   * </p>
   */
	public RepresentationComparator(Representation pSourceRepresentation,
									Representation pTargetRepresentation) {
      // Both representations must be set before compare(). The empty constructor leaves them null,
      // and compare() then throws NullPointerException.
      mSourceRepresentation = pSourceRepresentation;
      mTargetRepresentation = pTargetRepresentation;
	}

  /**
   * <p>
   * Full set for DifferenceTable
   * </p>
   */
	public void setDifferenceTable(Hashtable pDifferenceTable) {
      mDifferenceTable = pDifferenceTable;
    }

  /**
   * <p>
   * Full get for DifferenceTable
   * </p>
   */
	public Hashtable getDifferenceTable() {
      return mDifferenceTable;
    }

  /**
   * <p>
   * Full set for NoMatchingContainerTable
   * </p>
   */
	public void setNoMatchingContainerTable(Hashtable pNoMatchingContainerTable) {
      mNoMatchingContainerTable = pNoMatchingContainerTable;
    }

  /**
   * <p>
   * Full get for NoMatchingContainerTable
   * </p>
   */
	public Hashtable getNoMatchingContainerTable() {
      return mNoMatchingContainerTable;
    }

  /**
   * <p>
   * Full get for SourceRepresentation
   * </p>
   */
  public Representation getSourceRepresentation()
  {
    return mSourceRepresentation;
  }

  /**
   * <p>
   * Full get for TargetRepresentation
   * </p>
   */
  public Representation getTargetRepresentation()
  {
    return mTargetRepresentation;
  }

  /**
   * <p>
   * This &quot;compares&quot; the two <code>Representation</code>s:
   * mSourceRepresentation and mTargetRepresentation) and fills the mDifferenceTable,
   * and mNoMatchingContainerTable.This is the heavy lifting, or working method of
   * this class.
   * </p>
   */
  public void compare()
  {

    // Create a hashtable for what we hope to be all the difference set tables
    // that will be filled.
    Hashtable representation1Table =
      getSourceRepresentation().getComponentPropertyTable();
    // Results are added to the existing tables without clearing them. Calling compare twice keeps
    // entries from the first call, and entries with the same name are replaced.
    Hashtable representation2Table =
      getTargetRepresentation().getComponentPropertyTable();

    // For each component in representation1Table (this should be the same
    // set as in representation2Table)...
    Enumeration enumerationOfRepresentation1 = representation1Table.keys();

    // Only source components are visited, so components present only in the target are never
    // reported.
    while(enumerationOfRepresentation1.hasMoreElements())
    {
      // get the component from each of the 2 components via the component
      // name as the key
      Object key = enumerationOfRepresentation1.nextElement();
      Object value = representation1Table.get(key);

      // Source values must be PropertyContainer instances, or the cast throws.
      PropertyContainer container1 = (PropertyContainer)value;
      // The target is looked up by container1.getName(), not by the source key, and both result
      // tables are keyed by that name too.
      Object containerObject = representation2Table.get(container1.getName());

      PropertyContainer container2 = (PropertyContainer)containerObject;

      // A component with no target match goes to the no-match table and never gets a difference
      // entry.
      if(container2 == null)
      {
        // There was no container from representation2Table
        // in reprsentation1table so remember
        // that there was no matching component
        getNoMatchingContainerTable().
        put(container1.getName(), container1); 
      }
      else
      {
        // Compare the two components and get their difference sets
        Hashtable differenceTable = container1.compareTo(container2);
        
        // Stick the difference table in under the component name of representation1Table
        getDifferenceTable().put(container1.getName(), differenceTable);            
      }
    }   
  }
}
