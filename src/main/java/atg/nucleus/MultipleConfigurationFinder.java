package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

import java.util.concurrent.CopyOnWriteArrayList;

/****
   This configuraton finder searches for configurations in multiple other configuration finders.
   The configuration finders to search may be configured through the addConfigurationFinder() method.
   The finders are searched in the order in which they are added to this MultipleConfigurationFinder.
 */

public class MultipleConfigurationFinder implements ConfigurationFinder {
    /** Class version string. **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultipleConfigurationFinder.java#2 $$Change: 651448 $";

    /** Variable to keep the arrayList of configurationFinders. **/
    CopyOnWriteArrayList<ConfigurationFinder> mConfigurationFinders = new CopyOnWriteArrayList<ConfigurationFinder>();

    //------------------------------
    //
    // Constructors
    //
    //------------------------------

    /** Default constructor for the class. */
    public MultipleConfigurationFinder() { }

    //------------------------------
    //
    // Public methods
    //
    //------------------------------

    //------------------------------
    /** 
     * Add a configurationFinder to this finder.   
     * @param pFinder The configuration finder to be added. 
     */
    
    public synchronized void addConfigurationFinder(ConfigurationFinder pFinder) {
     // Add this configuration finder to the list.
        mConfigurationFinders.add(pFinder);
    }

    //------------------------------
    /** 
     * Prepend a configurationFinder to this finder's list of configuration finders
     * @param pFinder The configuration finder to be added. 
     */
    
    public synchronized void prependConfigurationFinder(ConfigurationFinder pFinder) {
     // prepend this configuration finder to the list.
        mConfigurationFinders.add(0, pFinder);
    }

    //------------------------------
    /** 
     * Remove a configurationFinder from this finder's list
     * of configuration finders
     * @param pFinder The configuration finder to be removed. 
     */
    
    public synchronized void removeConfigurationFinder(ConfigurationFinder pFinder) {
     // Remove this configuration finder from the list.
        mConfigurationFinders.remove(pFinder);
    }

    //------------------------------
    // docs inherited from interface.

    public Configuration findConfiguration(String pName, boolean pSearchUp, 
                                           String pBaseName, ApplicationLogging pLog) {
        for (ConfigurationFinder finder : mConfigurationFinders) {
            Configuration ret = finder.findConfiguration(pName, pSearchUp, pBaseName, pLog);
            if (ret != null)
                return ret;
        }

        return null;
    }

    //------------------------------
    // docs inherited from interface.
    public void listConfigurations(String pName, ConfigurationFinder.ConfigurationList pList) {
        for (ConfigurationFinder finder : mConfigurationFinders) {
            finder.listConfigurations(pName, pList);
        }
    }
}
