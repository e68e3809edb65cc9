package atg.service.lockmanager;

//--------------------------------------------------------------------------------
/**
 * A lock owner that the lock manager can ask to give a lock back, for
 * example because it has held it too long or another owner is waiting.
 **/
public interface InterruptibleLockOwner
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/InterruptibleLockOwner.java#2 $$Change: 651448 $";

  /** The lock manager took back the lock on the key */
  public void interrupt(Object pKey);
}
