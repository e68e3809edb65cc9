/*
 * Shared constants for deployment code: a system version string, integer codes for deployment type
 * and mode, manifest attribute names and attribute names. As interface fields they are implicitly
 * public, static and final, even where final is not written.
 */
package atg.deployment;

/**
 * DeploymentConstants defines a set of constants for the deployment package.
 */
 //-----------------------------------------------------------------------------------------------

public interface DeploymentConstants {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentConstants.java#2 $$Change: 651448 $" ;

  //-------------------------------------
  // -- deployment systems versions:
  //-------------------------------------

  public final static String DEPLOYMENT_SYSTEM_VERSION = "2.0";

  //-------------------------------------
  // -- types and mode of deployment:
  //-------------------------------------

  public final static int TYPE_FULL = 1;
  public final static int TYPE_INCREMENTAL = 2;

  /**
   * Mode codes 10 and 11 lie outside the type range of 1 to 2, so a type value can never equal a
   * mode value.
   */
  public final static int MODE_ONLINE = 10;
  public final static int MODE_SWITCH = 11;

  //-------------------------------------
  // -- strings related to the Manifest files in the archive.
  //-------------------------------------
  
  public final static String JAR_ATTR_VERSION = "ATG-Deployment-Version";
  /**
   * These keys, together with JAR_ATTR_VERSION, name attributes in the archive's manifest. They
   * are exact strings and match case-sensitively.
   */
  public final static String JAR_ATTR_MAN_ID = "ATG-Deployment-Manifest-Id";
  public final static String JAR_ATTR_MAN_FILE = "ATG-Deployment-Manifest-File";

  //-------------------------------------

  public final static String PM_DEP = "Deployment";

  //-------------------------------------

  public final static String DEPLOYABLE_ATTRIBUTE_NAME = "deployable";
  /**
   * These attribute names are lowercase literals, so any lookup by name must match case exactly.
   */
  public final static String REFERENCES_ATTRIBUTE_NAME = "references";

  //-------------------------------------

}
