package atg.nucleus;

import java.util.EventListener;

/**
 * This interface defines the listener for configuration update events.
 */
public interface ConfigurationListener
  extends EventListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationListener.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Change methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Signals that a configuration has been updated.
   * @param pEvent an event describing the change
   */
  public void configurationUpdated (ConfigurationEvent pEvent);
  
  //-------------------------------------
  /**
   * Signals that a configuration has been deleted.
   * @param pEvent an event describing the deletion
   */
  public void configurationDeleted (ConfigurationEvent pEvent);
}
