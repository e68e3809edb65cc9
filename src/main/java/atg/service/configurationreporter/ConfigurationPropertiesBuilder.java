package atg.service.configurationreporter;

import java.util.Properties;

/**
 * 
 * This class is responsible for building Representations of configuration 
 * information. It derives from the builder class in order to put information 
 * in the form of configuration containers instead of property containers.
 */
public class ConfigurationPropertiesBuilder extends Builder {

	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ConfigurationPropertiesBuilder.java#2 $$Change: 651448 $";

	/**
	 * Hides Builder's field. The setter and getRepresentation use this one, while
	 * getConfigurationPath uses Builder's; the two-argument constructor sets both.
	 */
	public String mConfigurationPath;
	public void setConfigurationPath(String pConfigurationPath) {
		mConfigurationPath = pConfigurationPath;
	}

	/**
	 * Creates a new representation builder.
	 */
	public ConfigurationPropertiesBuilder() {
		super();
	}

	/**
	 * Creates a new representation builder with a set JVM Properties and configuration path.
	 * 
	 * @param pJVMProperties: The Properties of the Java Virtual Machine.
	 * @param pConfigurationPath: The path where the reader looks for configuration information.
	 */
	public ConfigurationPropertiesBuilder(Properties pJVMProperties, String pConfigurationPath) {
		super(pJVMProperties, pConfigurationPath);
		mConfigurationPath = pConfigurationPath;
	}

	/**
	 * This method will return a Representation of configuration information.
	 * 
	 * @return a new Property Representation
	 */
	public Representation getRepresentation() {
		// Returns a PropertyRepresentation instead of Builder's plain Representation.
		return new PropertyRepresentation(mContainerObjectTable, mJVMProperties, mConfigurationPath);
	}
}
