package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

/**
 * Provides a finder mechanism for locating configuration components.
 */

public interface ConfigurationFinder
{
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationFinder.java#2 $$Change: 651448 $";


  public static String GLOBAL_PROPERTIES = "GLOBAL.properties";

  String PROPERTIES_SUFFIX = ".properties";
  /**
   * Suffix lengths are kept so names can be cut without recounting: removing 11 characters from
   * "a/B.properties" leaves "a/B".
   */
  int PROPERTIES_SUFFIX_LEN = PROPERTIES_SUFFIX.length();
  String CLASS_SUFFIX = ".class";
  /**
   * ".class" is 6 characters long and ".java" is 5.
   */
  int CLASS_SUFFIX_LEN = CLASS_SUFFIX.length();
  String JAVA_SUFFIX = ".java";
  int JAVA_SUFFIX_LEN = JAVA_SUFFIX.length();

  //-------------------------------------
  /*
   * A receiver of a list of configuration component names,
   */
  interface ConfigurationList {
    /**
     * Called once per configuration name found by listConfigurations.
     */
    public void addConfigurationName(String pConfigName);
  }
  
  //-------------------------------------
  /**
   * Find a configuration component given the config path location.
   *
   * @param pPath path name of component.
   * @param pPropertiesOnly If true, then the file must only contain
   * properties data, not java code.
   * @param pQualifier if not null, a qualifier name to append to the properties
   * file name.
   * @param pLogging The logging object to use for error reporting  
   * @return the Configuration object or null on error.
   */
  Configuration findConfiguration(String pPath, 
				  boolean pPropertiesOnly, String pQualifier,
                                  ApplicationLogging pLogging);

  //-------------------------------------
  /*
   * Add a List of configuration component names to a configuration list.
   * @param pLocation the path to list configurations in.
   * @param pList the list to deliver the configuration names to
   */
  void listConfigurations(String pLocation, ConfigurationList pList);

}
