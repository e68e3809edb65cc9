/*
 * Extends configuration lookup with write operations: storing a component's configuration state
 * under a name, deleting, renaming and copying configurations, creating configuration directories,
 * and registering listeners. Each write operation returns a boolean result, and
 * updateConfiguration also receives a logger.
 */
package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

public interface ConfigurationUpdater
  extends ConfigurationFinder
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationUpdater.java#2 $$Change: 651448 $";

  public boolean updateConfiguration(String pName,
                                     ConfigurationState pConfigurationState,
                                     ApplicationLogging pLog);

  public boolean deleteConfiguration (String pName);
  public boolean renameConfiguration (String pOldName, String pNewName);
  public boolean copyConfiguration (String pSourceName, String pDestName);
  public boolean createConfigurationDirectory (String pPath);
  public void addConfigurationListener (ConfigurationListener pListener);
  public void removeConfigurationListener (ConfigurationListener pListener);
}
