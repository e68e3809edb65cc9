package atg.versionmanager.event;

/**
 * This class is used by other classes to handle the addition and removal of listeners
 * and for firing off notification of events
 *
 *
 **/
public interface VersionEventSource
{
  /**
   * Interface fields are implicitly public, static and final, so this identifier is a constant
   * that every implementing class inherits and cannot reassign.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/event/VersionEventSource.java#2 $$Change: 651448 $";

  /**
   * Add a VersionListener
   *
   * @param li - The new listener to add
   **/
  public void addVersionListener(VersionListener li);

  /**
   * @return true if the source has any version listeners registered
   */
  public boolean hasVersionListeners();

  /**
   * Remove a VersionListener
   *
   * @param li - The listener to remove
   **/
  public void removeVersionListener(VersionListener li);

  /**
   * Send an event to all the VersionListeners
   *
   * @param e - The event to fire off
   **/
  public void fireVersionEvent(VersionEvent e);
}
