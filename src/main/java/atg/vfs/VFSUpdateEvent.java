package atg.vfs;

 /**
 * This event is generated when a file system is updated in some way.
 */

public class VFSUpdateEvent {
  /**
   * The version tag for this class
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VFSUpdateEvent.java#2 $$Change: 651448 $";

  private VirtualFileSystem mVFS;
  private long mTimestamp;

  public VFSUpdateEvent (VirtualFileSystem pVFS) {
    
    // The timestamp records when this event object was created, not when the file system changed.
    mTimestamp = System.currentTimeMillis ();
    mVFS = pVFS;
  }

  public VirtualFileSystem getVFS () {
    return mVFS;
  }

  public long getTimestamp () {
    return mTimestamp;
  }

}
