package atg.vfs;

import java.util.EventListener;

/**
 * Listeners are notified through handleUpdate. The event carries the source file system and its
 * creation time.
 */
public interface VFSUpdateEventListener
  extends EventListener {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VFSUpdateEventListener.java#2 $$Change: 651448 $";
  
  //----------------------------------------
  /**
   * This method is called when a VFS is updated in some way
   *
   * @param pEvent - the VFS update event
   */
  void handleUpdate (VFSUpdateEvent pEvent);
}
