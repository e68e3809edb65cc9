package atg.dtm;

import atg.core.exception.ContainerException;

/**
 * If anything bad happens during a transaction demarcation this will be thrown.
 */

public class TransactionDemarcationException extends ContainerException {

  /**
  * Class version string
  */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionDemarcationException.java#2 $$Change: 651448 $";

    /**
     * These constructors delegate to ContainerException. TransactionDemarcation uses the
     * message-and-cause form to keep the original failure.
     */
    public TransactionDemarcationException() {}

    public TransactionDemarcationException(String pMessage) {
        super(pMessage);
    }
    public TransactionDemarcationException(Throwable pThrowable) {
        super(pThrowable);
    }

    public TransactionDemarcationException (String pMessage,Throwable pThrowable)
    {
      super(pMessage,pThrowable);
    }
}
