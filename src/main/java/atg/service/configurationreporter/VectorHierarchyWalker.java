package atg.service.configurationreporter;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

import java.util.Vector;

/**
 * This class supports recursive traversing and exporting a component hierarchy
 * to a <CODE>Vector</CODE>.
 *
 */
public class VectorHierarchyWalker extends HierarchyWalker {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/VectorHierarchyWalker.java#2 $$Change: 651448 $";
  
  /**
   * Creates a <CODE>VectorHierarchyWalker</CODE> object from a
   * <CODE>Vector</CODE> object of component names,
   * a <CODE>Nucleus</CODE> object, an array of restricted components specifying components
   * that should not be walked and a <CODE>ApplicationLogging</CODE> object.
   *
   * @param pComponentNamesVector A <CODE>Vector</CODE> object of
   * component names.
   * @param pNucleus A <CODE>Nucleus</CODE> implementation that
   * provides lookup of components from names.
   * @param pRestrictedComponents an array of <CODE>String</CODE> objects
   * representing components and/or directories that should not be walked.
   * @param pLogging A <CODE>ApplicationLogging</CODE> implementation
   * that provides message logging facilities.
   * Use this constructor to pass in a different entity for application
   * logging.
   */
  public VectorHierarchyWalker(Vector pComponentNamesVector, Nucleus pNucleus, String pRestrictedComponents [], ApplicationLogging pLogging) {
    // Output from this walker goes only to mComponentNamesVector, through the two overrides below.
    super(null, pNucleus, pRestrictedComponents, pLogging);
    mComponentNamesVector = pComponentNamesVector;
  }

  /**
   * Creates a <CODE>VectorHierarchyWalker</CODE> object from a
   * <CODE>Vector</CODE> object of component names,
   * a <CODE>Nucleus</CODE> object and a array of restricted components
   * not to be walked.
   *
   * @param pComponentNamesVector A <CODE>Vector</CODE> object of component names.
   * @param pNucleus A <CODE>Nucleus</CODE> implementation that
   * provides lookup of components from names.
   * @param pRestrictedComponents an array of <CODE>String</CODE> objects
   * representing components and/or directories that should not be walked.
   */
  public VectorHierarchyWalker(Vector pComponentNamesVector, Nucleus pNucleus, String pRestrictedComponents []) {
    super(null, pNucleus, pRestrictedComponents);
    mComponentNamesVector = pComponentNamesVector;
  }

  /**
   * A <CODE>Vector</CODE> object for holding component names.
   */
  public Vector mComponentNamesVector = null;

  /**
   * Adds to the vector a <CODE>String</CODE> representation of a directory
   * name.
   *
   * @param pDirectoryName The name of the directory.
   */
  @Override
  protected void outputDirectory(String pDirectoryName) {
    // The tags let a reader of the vector tell directories from components. The name is not
    // escaped.
    mComponentNamesVector.add("<directory>" + pDirectoryName + "</directory>");
  }


  /**
   * Adds to the <CODE>Vector</CODE> object a <CODE>String</CODE>
   * representation of a component name.
   * 
   * @param pComponentName The name of the component in string format.
   *
   */
  @Override
  protected void outputComponent(String pComponentName) {
    // For example, component /a/B is stored as <component>/a/B</component>.
    mComponentNamesVector.add("<component>" + pComponentName + "</component>");
  }

}
