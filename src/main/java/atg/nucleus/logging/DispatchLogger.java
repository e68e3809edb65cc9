package atg.nucleus.logging;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A log listener which dispatches log messages based on the type of LogEvent.
 * The method logEvent(LogEvent) calls the first destination whose log event
 * class matches the class of the LogEvent. If none matches, the
 * defaultDestinations are used.
 */
public class DispatchLogger extends GenericService implements LogListener
{
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/DispatchLogger.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.nucleus.logging.LoggingResources";
  
  /**
   * Loaded during class initialization. A missing bundle makes loading DispatchLogger itself fail.
   */
  private	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  // Private Data

  protected Class[] mLogEventClasses = null;
  protected LogListener[] mSortListeners = null;
  protected LogListener[] mDefaultDestinations = null;

  //-----------------------------------

  /**
   * Specifiy the class names of those class objects that can be log events
   */

  public void setLogEvents(String[] pLogEventClassNames)
  {
    // One slot per name. A name that fails to load leaves a null slot, so indexes stay aligned
    // with logDestinations.
    mLogEventClasses = new Class[pLogEventClassNames.length];
    for(int i=0; i<pLogEventClassNames.length; i++)
    {
      try
	    {
	      mLogEventClasses[i] = Class.forName(pLogEventClassNames[i]);
	    }
      catch(ClassNotFoundException cnfe)
	    {
	      if ( isLoggingError() ) 
          logError(ResourceUtils.getMsgResource
                               ("dispatchLoggerConfiguring",
                                MY_RESOURCE_NAME,
                                sResourceBundle),
                   cnfe);
      }
    }
  }

  //-----------------------------------
  /**
   * Sets the LogDestinations property.
   * This is an array of LogListeners whose index in the array corresponds to
   * the logEvents entry with the corresponding index.
   */

  public void setLogDestinations(LogListener[] pLogListeners)
  {
    // Must be index-aligned with logEvents. If this array is shorter, a match at a later index
    // throws ArrayIndexOutOfBoundsException.
    mSortListeners = pLogListeners;
  }

  //-----------------------------------

  /**
   * Return DefaultDestinations property value.
   */
  public LogListener[] getDefaultDestinations ()
  {
    return mDefaultDestinations;
  }
  
  /**
   * Set new DefaultDestinations property value.
   * <BR> DefaultDestinations is an array of LogListener which may be set to receive LogEvent's that 
   *  are not covered by any of the specific logDestinations(s) being
   *  used by this dispatch logger or if there are no specific destinations listed for this
   *  type of LogEvent. 
   * @param pDefaultDestinations Array of LogListener objects associated with this object.
   */

  public void setDefaultDestinations (LogListener[] pDefaultDestinations)
  {
    mDefaultDestinations = pDefaultDestinations;
  }
  
  //-------------------------------------

  public void doStartService()
    throws ServiceException
  {
    // No listeners to add
  }

  public void doStopService()
    throws ServiceException
  {
    // No listeners to remove
  }
  
  //---------------------------------------
  // LogListener entry point.
  //---------------------------------------

  public  void	logEvent(LogEvent pLogEvent)
  {
    // Entries whose class could not be loaded are skipped
    if (mLogEventClasses != null && mSortListeners != null)
      for(int i=0; i<mLogEventClasses.length; i++)
        if (mLogEventClasses[i] != null && mLogEventClasses[i].isInstance(pLogEvent))
        {
          // The first match wins, so list subclasses before their superclasses. After a match, the
          // default destinations are not called.
          mSortListeners[i].logEvent(pLogEvent);
          return;
        }

    // If defaults are null or empty, an event matching no entry is dropped.
    if (mDefaultDestinations != null)
      for (int i = 0; i < mDefaultDestinations.length; i++)
        mDefaultDestinations [i].logEvent (pLogEvent);
  }


}
