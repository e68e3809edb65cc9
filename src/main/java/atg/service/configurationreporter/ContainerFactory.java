/*
 * Base for factories that turn a token into a PropertyContainer. It holds the Nucleus and the
 * logging that containers read back: BeanPropertiesContainer uses both, and
 * ConfigurationComponentPropertyContainer passes getLogging to its superclass.
 */
package atg.service.configurationreporter;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

public abstract class ContainerFactory
{
	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ContainerFactory.java#2 $$Change: 651448 $";

	protected Nucleus mNucleus;

	protected ApplicationLogging mLogging;

	public void setNucleus(Nucleus pNucleus) {
		mNucleus =  pNucleus;
	}

	public Nucleus getNucleus() {
		return mNucleus;
	}

	public void setLogging( ApplicationLogging pLogging ) {
		mLogging = pLogging;
	}

	public ApplicationLogging getLogging() {
		return mLogging;
	}

	/**
	 * Leaves Nucleus and logging null, so setNucleus is needed before a BeanPropertiesContainer
	 * made by this factory is populated.
	 */
	public ContainerFactory() {
		// Nothing really to do
	}

	public ContainerFactory(Nucleus pNucleus, ApplicationLogging pLogging) {
		mNucleus = pNucleus;
		mLogging = pLogging;
	}

	/**
	 * Implementations may return null for a token they cannot handle, as
	 * ConfigurationPropertyFactory does.
	 */
	public abstract PropertyContainer create(String pToken);
}
