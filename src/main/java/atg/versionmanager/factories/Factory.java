package atg.versionmanager.factories;

import atg.versionmanager.VersionManager;

/**
 * Interface for factory objects.
 *
 *
 **/
public interface Factory {
	/**
	 * Every factory subinterface inherits this constant together with the getter and setter that
	 * bind it to a VersionManager.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/Factory.java#2 $$Change: 651448 $";

	/**
	 * Returns the associated VersionManager
	 *
	 * @return a <code>VersionManager</code> value
	 */
	public VersionManager getVersionManager();

	/**
	 * Sets the associated VersionManager
	 *
	 * @param pVersionManager a <code>VersionManager</code> value
	 */
	public void setVersionManager(VersionManager pVersionManager);
}
