package atg.nucleus.logging;

//-----------------------------------------------------------------------
/**
 * This class is a specialization of LogEvent.
 **/
public class DebugLogEvent 
  extends LogEvent
{
  /** Class version string. **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/DebugLogEvent.java#2 $$Change: 651448 $";

  /** Default identifier **/
  static final String DEBUG_LOG_ID="**** debug";
  
  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Create new event with only message
   * @param pMessage Message for this event
   **/
  
  public DebugLogEvent (String pMessage)
  {
    // The constructors only pass through. What makes the event a debug event is its class, which
    // type-based matching such as DispatchLogger's isInstance check relies on.
    super (pMessage);
  }

  //---------------------------------------------------------------------------
  /**
   * Create new event.
   * @param pMessage Message for this event
   * @param pOriginator Identifies log sender.
   **/
  
  public DebugLogEvent (String pMessage, String pOriginator)
  {
    super (pMessage, pOriginator);
  }

  //---------------------------------------------------------------------------
  /**
   * Create new event.
   * @param pMessage Message for this event
   * @param pThrowable Throwable for this event.
   **/
  
  public DebugLogEvent (String pMessage, Throwable pThrowable)
  {
    super (pMessage, pThrowable);
  }

  //---------------------------------------------------------------------------
  /**
   * Create new event.
   * @param pMessage Message for this event
   * @param pOriginator Identifies log sender.
   * @param pThrowable Throwable for this event.
   **/
  
  public DebugLogEvent (String pMessage, String pOriginator,
                           Throwable pThrowable)
  {
    super (pMessage, pOriginator, pThrowable);
  }

  //---------------------------------------------------------------------------
  // getIdentifier
  //---------------------------------------------------------------------------
  /**
   * Get the 'identifier' for this event.
   **/

  public String getIdentifier ()
  {
    // Every instance reports the fixed "**** debug" identifier, whatever its message or
    // originator.
    return DEBUG_LOG_ID;
  }
  
  
}
