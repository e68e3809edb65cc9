package atg.nucleus.logging;

/**
 * A TraceLog event is used to send tracing message to a LogListener.
 *
 * @see LogEvent
 * 
 */

public class TraceLogEvent
  extends LogEvent
{
  // Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/TraceLogEvent.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Constants & Statics

  static final String TRACE_LOG_ID = "**** trace";

  //----------------------------------------------------------------------
  // Constructors

  /**
   * Creates a new Trace Log event with the specified message.  
   *
   * @param pMessage a String containing the message.
   */
  public TraceLogEvent(String pMessage)
  {
    // All constructors pass straight to LogEvent. Only the identifier differs from a plain event.
    super(pMessage);
  }
  
  //----------------------------------------------------------------------
  /**
   * Creates a new Trace Log event with the specified message and
   * originator.
   *
   * @param pMessage a String containing the message.
   * @param pOriginator a String containing the Originator.
   */
  public TraceLogEvent(String pMessage, String pOriginator)
  {
    super(pMessage, pOriginator);
  }
  
  //----------------------------------------------------------------------
  /**
   * Creates a new Trace Log event with a message and an exception
   * object.
   *
   * @param pMessage a String containing the message.
   * @param pThrowable a Throwable.
   */
  public TraceLogEvent (String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
  }

  //----------------------------------------------------------------------
  /**
   * Creates a new Trace Log event wiht a message and an originator and
   * an exception object.
   *
   * @param pMessage a String containing the message.
   * @param pOriginator a String containing the Originator name.
   * @param pThrowable a Throwable.
   */
  public TraceLogEvent (String pMessage, String pOriginator,
                        Throwable pThrowable)
  {
    super (pMessage, pOriginator, pThrowable);
  }

  //----------------------------------------------------------------------

  public String getIdentifier()
  {
    // Every trace event returns this same identifier. TerseLogPrintStream shows its character at
    // index 5, "t", as the level tag.
    return TRACE_LOG_ID;
  }
  
}
