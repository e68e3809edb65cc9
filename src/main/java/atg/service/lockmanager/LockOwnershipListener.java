package atg.service.lockmanager;

//--------------------------------------------------------------------------------
/**
 * Told when this lock manager gives up its ownership of a lock, so that
 * whatever was cached under the lock can be dropped.
 **/
public interface LockOwnershipListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/LockOwnershipListener.java#2 $$Change: 651448 $";

  /** The write ownership of the key was given up */
  public void writeOwnershipReleased(Object pKey);

  /** The read ownership of the key was given up */
  public void readOwnershipReleased(Object pKey);
}
