package atg.service.perfmonitor;

//--------------------------------------------------------------------
// PerfStackMismatchException
//--------------------------------------------------------------------
/**
 *
 * This is a runtime exception which gets thrown when a call to
 * PerfStackMonitor.end() and/or cancelOperation is called out of order.
 **/
public class PerfStackMismatchException extends RuntimeException {

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerfStackMismatchException.java#2 $$Change: 651448 $";

  /**
   * Constructs an PerfStackMismatchException without a message
   */
  public PerfStackMismatchException() {
    // No message, so getMessage() returns null.
    super();
  }

  /**
   * Constructs an PerfStackMismatchException with a given message.
   */
  public PerfStackMismatchException(String pMsg) {
    super(pMsg);
  }

  /**
   * Constructs an PerfStackMismatchException with a message
   * that gives details of what happened.
   *
   * @param pExpectedData The data which we were expecting to end
   * @param pArgumentData The data which was passed in to end()
   */
  public PerfStackMismatchException(PerformanceStackData pExpectedData,
                                    PerformanceStackData pArgumentData) {
    // Both arguments must be non-null, because their getters are called while the message is
    // built. The parameter is appended only when non-null. Expected render with parameter home
    // against got render reads "Expected operation render:home and got render".
    super("An unexpected end/cancelOperation() was called. Expected operation " +
          pExpectedData.getOperation() +
          (pExpectedData.getParameter() != null ? ":" + pExpectedData.getParameter() : "") +
          " and got " +
          pArgumentData.getOperation() +
          (pArgumentData.getParameter() != null ? ":" + pArgumentData.getParameter() : ""));
  }

}
