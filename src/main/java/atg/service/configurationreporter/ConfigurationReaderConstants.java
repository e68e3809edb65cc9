/*
 * String and character constants shared by the configuration reporter: the tag pairs that mark
 * directories, components and configuration path items, the separators for component names and
 * configuration paths, and an index page name with an HTML extension.
 */
package atg.service.configurationreporter;

public class ConfigurationReaderConstants 
{
	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ConfigurationReaderConstants.java#2 $$Change: 651448 $";
  
	/**
	 * setup tags used to parse configuration file
	 */
	public static final String DIRECTORY_TAG = "<directory>";
	public static final String DIRECTORY_END_TAG = "</directory>";
	public static final String COMPONENT_TAG = "<component>";
	public static final String COMPONENT_END_TAG = "</component>";
	/**
	 * The slash separator is kept both as a String and as a char, so either kind of call can use
	 * it.
	 */
	public static final String COMPONENT_NAME_SEPARATOR = "/";
	public static final char COMPONENT_NAME_SEPARATOR_CHAR = '/';
	public static final char COMPONENT_FILE_NAME_SEPARATOR_CHAR = '.';
	public static final String DYNAMO_HIERARCHY_ROOT = "/";

	public static final String INDEX_PAGE_NAME = "index";
	public static final String HTML_EXTENSION = ".html";
	/**
	 * This is the standard Java system property key for the platform file separator.
	 */
	public static final String FILE_SEPARATOR_KEY = "file.separator";

	public static final String CONFIGURATION_PATH_SEPARATOR = ";";
	public static final String CONFIGURATION_PATH_TAG = "<configuration_path_item>";
	public static final String CONFIGURATION_PATH_END_TAG = "</configuration_path_item>";
}
