package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

/**
 * 
 * This class is responsible for traversing the appropriate Nucleus objects for the
 * purpose of returning Nucleus component properties in Property Container.
 */
public abstract class ComponentReader {

	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ComponentReader.java#2 $$Change: 651448 $";

	/**
	 * Construct the component reader with a builder and a container factory.
	 *
	 * @param pBuilder - a builder to use
	 * @param pFactory - a factory to use
	 */
	public ComponentReader( Builder pBuilder, ContainerFactory pFactory ) {

		// Leaves mLogging null until setApplicationLogging is called.
		mBuilder = pBuilder;
		mContainerFactory = pFactory;
	}

	/**
	 * construct the component reader with a builder and container
	 * factory and a application logging object.
	 */
	public ComponentReader( Builder pBuilder, ContainerFactory pFactory, ApplicationLogging pLogging ) {

		mBuilder = pBuilder;
		mContainerFactory = pFactory;
		mLogging = pLogging;
	}

	/**
	 * Subclasses supply the traversal. Callers must handle BadEnvironmentException.
	 */
	public abstract void construct() throws BadEnvironmentException;

	// The builder object for building Representations
	Builder mBuilder = null;

	/**
	 * Sets the builder to use for constructing Representations
	 * 
	 * @param pBuilder - The builder to store
	 */
	public void setBuilder(Builder pBuilder) {
		mBuilder =  pBuilder;
	}

	/**
	 * Retrieves the builder stored in this Component Reader
	 * 
	 * @return The current Builder stored in this Component Reader
	 */
	public Builder getBuilder() {
		return mBuilder;
	}

	// The Container factory
	ContainerFactory mContainerFactory = null;

	/**
	 * May be null when the two-argument constructor was used. The fields are package-private, so
	 * same-package classes read them directly.
	 */
	ApplicationLogging mLogging;

	/**
	 * Sets the Container Factory for use by the Component Reader
	 * 
	 * @param pContainerFactory - The Container Factory to set
	 */
	public void setContainerFactory(ContainerFactory pContainerFactory) {
		mContainerFactory = pContainerFactory;
	}
	
	/**
	 * Gets the Container Factory used by this Component Reader
	 */
	public ContainerFactory getContainerFactory() {
		return mContainerFactory;
	}

	/**
	 * Sets the ApplicationLogging for this Object
	 */
	public void setApplicationLogging( ApplicationLogging pLogging ) {
		mLogging = pLogging;
	}

	/**
	 * Gets the ApplicationLogging for this Object
	 */
	public ApplicationLogging getApplicationLogging() {
		return mLogging;
	}

}
