package atg.versionmanager.event;

import java.util.EventListener;

/**
 * This interface will be implemented by any class that which to be
 * notified of any asset version changes.
 *
 *
 **/
public interface VersionListener
  extends EventListener
{
  /**
   * As an interface field this is implicitly static and final, and implementing classes can refer
   * to it unqualified.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/event/VersionListener.java#2 $$Change: 651448 $";

  /**
   * Called by the VersionManager whenever an asset version changes in some way
   * @param e - the event that happened
   */
  public void managedItemChanged(VersionEvent e);
}
