package atg.service.lockmanager;

//--------------------------------------------------------------------------------
/**
 * Thrown to the owner whose wait for a lock would close a cycle of owners waiting on each other.
 **/
public class DeadlockException extends LockManagerException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/DeadlockException.java#2 $$Change: 651448 $";

  public DeadlockException(String pMessage) {
    super(pMessage);
  }

  public DeadlockException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public DeadlockException(Throwable pRootCause) {
    super(pRootCause);
  }
}
