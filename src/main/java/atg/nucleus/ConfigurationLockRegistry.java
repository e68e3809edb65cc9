package atg.nucleus;

import atg.nucleus.naming.ComponentName;

/**
 * This registry manages configuration editing lock objects
 */
public interface ConfigurationLockRegistry
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationLockRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Return the ConfigurationLock object controlling configuration editing
   */
  public ConfigurationLock getConfigurationLock ();

  //-------------------------------------
  /**
   * Return the ConfigurationLock object controlling the given named element
   * in the configuration.
   */
  public ConfigurationLock getElementLock (ComponentName pElementName);

  //-------------------------------------
  /**
   * Remove the ConfigurationLock object controlling the given named element
   * in the configuration.
   */
  public void clearElementLock (ComponentName pElementName);

  //-------------------------------------
  /**
   * Get the element that is currently in the "new" state for the given
   * element name.
   */
  public Object getPendingElement (ComponentName pElementName);

  //-------------------------------------
  /**
   * Put an element as the currently pending version of the given element
   * name.
   */
  public void putPendingElement (ComponentName pElementName, Object pElement);

  //-------------------------------------
  /**
   * Remove the currently pending version of the given element name.
   */
  public void removePendingElement (ComponentName pElementName);

  
  

}
