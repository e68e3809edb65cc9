package atg.service.lockmanager;

//--------------------------------------------------------------------------------
/**
 * Thrown when the lock manager cannot do what was asked of it.
 **/
public class LockManagerException extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/LockManagerException.java#2 $$Change: 651448 $";

  public LockManagerException(String pMessage) {
    super(pMessage);
  }

  public LockManagerException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public LockManagerException(Throwable pRootCause) {
    super(pRootCause);
  }
}
