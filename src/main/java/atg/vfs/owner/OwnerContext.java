package atg.vfs.owner;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFileSystemException;

/**
 * The owner on whose behalf the current thread changes files. A file owned by another owner may
 * not be changed; a file with no owner, or a thread with no owner, is not restricted.
 */
public class OwnerContext
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/OwnerContext.java#2 $$Change: 651448 $";

  static ThreadLocal sOwnerId = new ThreadLocal();

  /** the owner id of the current thread, null if none */
  public static String getOwnerId() {
    return (String)sOwnerId.get();
  }

  /** sets the owner id of the current thread; null clears it */
  public static void setOwnerId(String pOwnerId) {
    sOwnerId.set(pOwnerId);
  }

  /**
   * True if the current thread may change the file owned by pOwner.
   * @exception VirtualFileSystemException if the file belongs to another owner
   */
  public static boolean shouldUpdateFile(String pPath, String pOwner, ApplicationLogging pLogger)
    throws VirtualFileSystemException
  {
    String me = getOwnerId();
    if (pOwner == null || me == null || pOwner.equals(me))
      return true;
    String msg = MessageUtils.getResourceString("fileOwnedByOther", pPath, pOwner, me);
    if (pLogger != null && pLogger.isLoggingDebug())
      pLogger.logDebug(msg);
    throw new VirtualFileSystemException(msg);
  }
}
