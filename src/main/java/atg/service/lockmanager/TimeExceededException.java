package atg.service.lockmanager;

//--------------------------------------------------------------------------------
/**
 * Thrown when a lock was not granted within the time the caller allowed.
 **/
public class TimeExceededException extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/TimeExceededException.java#2 $$Change: 651448 $";

  public TimeExceededException(String pMessage) {
    super(pMessage);
  }

  public TimeExceededException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public TimeExceededException(Throwable pRootCause) {
    super(pRootCause);
  }
}
