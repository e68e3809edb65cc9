package atg.nucleus.logging;

//-----------------------------------------------------------------------
/** 
 ** This interface describes operations used to add/remove log listeners.
 **/

public interface ApplicationLoggingSender 
  extends TraceApplicationLogging
{
  /** Class version string. **/
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ApplicationLoggingSender.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // Operations
  //---------------------------------------------------------------------------

  /**
   * Adds new log event listener.
   * @param pLogEventListener Refernce to listener object.
   **/

  public void addLogListener(LogListener pLogEventListener);

  /**
   * Returns LogListener objects registered with log sender.
   **/

  public LogListener[] getLogListeners();

  //---------------------------------------------------------------------------
  /**
   * Removes LogListener object from list of registered listeners.
   * @param pLogEventListener Reference to LogListener to remove.
   **/

  public void removeLogListener(LogListener pLogEventListener);

  //---------------------------------------------------------------------------
  /**
   * Returns number of LogListener objects registered with log sender.
   **/

  public int getLogListenerCount();
  
}
