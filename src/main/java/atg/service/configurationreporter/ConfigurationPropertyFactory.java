/*
 * Turns tagged tokens into ConfigurationComponentPropertyContainer objects and gives those
 * containers the PropertyConfiguration for a component name. create reads the name between
 * component or directory tags, and the container's populate later calls getConfiguration. That
 * method checks a per-factory cache before asking a PropertyConfigurationFinder built from the
 * configuration path. The finder is built once, on first use, so changing the configuration path
 * afterwards does not change where lookups read.
 */
package atg.service.configurationreporter;

import atg.nucleus.BeanConfigurator;
import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.PropertyConfigurationFinder;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.util.Hashtable;

public class ConfigurationPropertyFactory extends ContainerFactory {

	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ConfigurationPropertyFactory.java#2 $$Change: 651448 $";

	String mConfigurationPath = null;

	public void setConfigurationPath( String pConfigurationPath ) {

		mConfigurationPath = pConfigurationPath;
    }

	public String getConfigurationPath() {

		return mConfigurationPath;
	}

	PropertyConfigurationFinder mPropertyConfigurationFinder = null;

	/**
	 * Builds the finder on the first call from the file systems named by the configuration path,
	 * then returns the same instance each time; an IOException thrown here is caught and logged by
	 * getConfiguration.
	 */
	protected PropertyConfigurationFinder getPropertyConfigurationFinder() throws IOException {

		if ( mPropertyConfigurationFinder != null ) {

			return mPropertyConfigurationFinder;
        }

		// Find the paths
		String configurationPath = getConfigurationPath();

		// Create the configuration file system
		ConfigurationFileSystems cfs = ConfigurationFileSystems.createFromPath(configurationPath);
		VirtualFileSystem[] systems = cfs.getFileSystems();

		// Create component finder
		mPropertyConfigurationFinder = new PropertyConfigurationFinder(systems, new BeanConfigurator());

		return mPropertyConfigurationFinder;
    }

	/**
	 * Caches configurations by component name. Only non-null results are stored, so a name that
	 * was not found is searched again on every call.
	 */
	Hashtable mComponentNameTable = new Hashtable();

	public PropertyConfiguration getConfiguration(String pComponentName) {

		// Check if name is in table
		Object value = mComponentNameTable.get(pComponentName);

		if ( value != null ) {

			return (PropertyConfiguration) value;

		}

		PropertyConfiguration configuration = null;

		// Attempt to search for configuration
		try {

			// Any exception, whether from building the finder or from the search, is caught below,
			// and null is returned.
			configuration = (PropertyConfiguration) getPropertyConfigurationFinder().findConfiguration(pComponentName, false, null, null);

			// put the configuration in the table
			if ( configuration != null ) {

				mComponentNameTable.put(pComponentName, configuration);
            }

		} catch ( Exception e ) {

			// Logging is optional; with no logger set, a failed lookup is silent.
			if ( mLogging != null && mLogging.isLoggingError() ) {

				mLogging.logError( "Unable to read configuration for " + pComponentName, e );
			}

        }

		return configuration;
    }

	public ConfigurationPropertyFactory( String pConfigurationPath, ApplicationLogging pLogging ) {
		super();

		setConfigurationPath(pConfigurationPath);

		setLogging(pLogging);
    }

	/**
	 * pToken must not be null, since indexOf is called on it directly. The component tag is
	 * checked before the directory tag. A token with neither tag, or one whose content cannot be
	 * read, yields null, which Builder.createContainer ignores.
	 */
	public PropertyContainer create( String pToken ) {

		String componentName = null;

		if ( pToken.indexOf( ConfigurationReaderConstants.COMPONENT_TAG ) != -1 ) {

			try {

				componentName = SimpleTagContentReader.getStringContent( ConfigurationReaderConstants.COMPONENT_TAG,
																				  ConfigurationReaderConstants.COMPONENT_END_TAG,
																				  pToken );
			} catch ( Exception e ) {

            }

		} else if ( pToken.indexOf( ConfigurationReaderConstants.DIRECTORY_TAG ) != -1 ) {

			try {

				componentName = SimpleTagContentReader.getStringContent( ConfigurationReaderConstants.DIRECTORY_TAG,
																				  ConfigurationReaderConstants.DIRECTORY_END_TAG,
																				  pToken );
			} catch ( Exception e ) {

            }

        }

		if ( componentName != null ) {

			return new ConfigurationComponentPropertyContainer( componentName, this );

		}

		return null;
    }

}
