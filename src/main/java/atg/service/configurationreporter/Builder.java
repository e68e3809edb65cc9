package atg.service.configurationreporter;

import java.util.Hashtable;
import java.util.Properties;

/**
 * 
 * This class is responsible for building the containers of run time information.
 * Currently it puts information only on the properties of nucleus beans. This
 * class can be extended to include building of more types of containers that
 * hold information representing a state in time.
 */
public class Builder {

	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/Builder.java#2 $$Change: 651448 $";

	/**
	 * Keyed by container name, so a later container with the same name replaces the earlier one.
	 */
	Hashtable mContainerObjectTable;

	Properties mJVMProperties = null;

	/**
	 * Sets the Java Virtual Machine properties
	 * 
	 * @param pJVMProperties The Properties object to be set
	 */
	public void setJVMProperties(Properties pJVMProperties) {
		mJVMProperties = pJVMProperties;

	}
	/**
	 * Gets the Java Virtual Machine properties
	 * 
	 * @return The current Java Virtual Machine properties
	 */
	public Properties getJVMProperties() {
		return mJVMProperties;
	}

	public void setConfigurationPath(String pConfigurationPath) {
		mConfigurationPath = pConfigurationPath;
	}

	public String getConfigurationPath() {
		return mConfigurationPath;
	}

	/**
	 * Public as well as reached through the setter and getter.
	 */
	public String mConfigurationPath;

	/**
	 * Creates a new Representation builder.
	 */
	public Builder() {
		mContainerObjectTable = new Hashtable();
	}

	/**
	 * Creates a Representation builder with a preset JVM Properties and configuration path.
	 * 
	 * @param pJVMProperties: The Properties of the Java Virtual Machine.
	 * @param pConfigurationPath: The path where the configuration reader can find configuration information. 
	 */
	public Builder(Properties pJVMProperties, String pConfigurationPath) {
		mContainerObjectTable = new Hashtable();

		mJVMProperties = pJVMProperties;
		mConfigurationPath = pConfigurationPath;
	}

	/**
	 * This method populates the containers and then places them in a table.
	 *
	 * @param pContainer the container to process and create
	 */
	public void createContainer(PropertyContainer pContainer) {

		// A null container is silently ignored.
		if (pContainer == null) {

			return;

		}

		// Populate the container
		pContainer.populate();

		// Add the container
		mContainerObjectTable.put(pContainer.getName(), pContainer);
	}

	/**
	 * Each call builds a new Representation from the current table, JVM properties and path.
	 */
	public Representation getRepresentation(){
		return new Representation(mContainerObjectTable, mJVMProperties, mConfigurationPath);
	}

}
