package atg.nucleus.logging;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.email.EmailEvent;
import atg.service.email.EmailException;
import atg.service.email.EmailListener;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/***********************************************************************
 * Class EmailLogger - logs events using email.
 */

public class EmailLogger extends GenericService
  implements LogListener, Schedulable
{
  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/EmailLogger.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------
  static final String JOB_NAME_KEY = "JOB_NAME";
  static final String JOB_DESCRIPTION_KEY = "JOB_DESCRIPTION";
  static final String JOB_START_KEY = "JOB_START";
  static final String JOB_STOP_KEY = "JOB_STOP";
  static final String JOB_RUN_KEY = "JOB_RUN";
  static final String JOB_UNKNOWN_KEY = "JOB_UNKNOWN";
  static final String EMAIL_SENT_KEY = "EMAIL_SENT";
  static final String QUEUE_EVENT_KEY = "QUEUE_EVENT";
  static final String THRESHOLD_EXCEEDED_KEY = "THRESHOLD_EXCEEDED";

  // property: ResourceBundle
  static final String MY_RESOURCES = "atg.nucleus.logging.EmailLoggerResource";
  static final String MISSING_RESOURCE_ERROR =
    "Missing ResourceBundle: " + MY_RESOURCES;
    
  //-------------------------------------
  /**
   * @beaninfo description: static copy of the id supplied by the
   *   Scheduler when the job is submitted
   */
  int mJobId = -1;

  //-------------------------------------
  // member variables
  //-------------------------------------

  // LogEvent objects may be queued as email objects
  Vector mEmailListeners;
  /**
   * Events are queued as strings, not LogEvent objects. Only flushLogEventQueue empties the queue.
   */
  Vector mQueuedLogEvents     = new Vector ();
  /**
   * This buffer is reused for every flush and reset at the start of each one, so it is only
   * touched inside the synchronized flush.
   */
  StringBuffer mBodyBuffer    = new StringBuffer ();

  // ResourceBundle - supports NLS
  ResourceBundle mResources;

  // Default values used in all email sent
  String[] mDefaultRecipients;
  String mDefaultFrom;
  String mDefaultSubject;
  String[] mDefaultExtraHeaders;
  String mDefaultBody;

  //-------------------------------------
  // Property: Scheduler
  Scheduler mScheduler;

  /** 
   * @beaninfo description: The scheduler which manages the timing.
   **/
  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler; 
  }
  //-------------------------------------
  // Property: Schedule

  Schedule mSchedule;

  /** 
   * @beaninfo description: The schedule on which to submit work.
   **/ 
  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule pSchedule) { 
    mSchedule = pSchedule; 
  }

  //-------------------------------------
  // property: DefaultRecipients
  public String[] getDefaultRecipients() { return mDefaultRecipients; }
  public void setDefaultRecipients(String[] pRecipients) { 
    mDefaultRecipients = pRecipients; 
  }

  //-------------------------------------
  // property: DefaultFrom
  public String getDefaultFrom() { return mDefaultFrom; }
  public void setDefaultFrom(final String pFrom) { mDefaultFrom = pFrom; }
  //-------------------------------------
  // property: DefaultSubject
  public String getDefaultSubject() { return mDefaultSubject; }
  public void setDefaultSubject(final String pSubject) { 
    mDefaultSubject = pSubject; 
  }

  //-------------------------------------
  // property: DefaultExtraHeaders
  public String[] getDefaultExtraHeaders() { return mDefaultExtraHeaders; }
  public void setDefaultExtraHeaders (String[] pExtraHeaders) { 
    mDefaultExtraHeaders = pExtraHeaders; 
  }
  //-------------------------------------
  // property: DefaultBody
  public String getDefaultBody() { return mDefaultBody; }
  public void setDefaultBody(final String pBody) {
    mDefaultBody = pBody; 
  }
  //-------------------------------------
  /** 
   * Method getBodyContent -- content for body of an email.
   * This is called to return a message string for event or
   * to assemble a scheduled email.
   */
  String getBodyContent(String pBody) {
    // With no default body the event text is sent alone; otherwise the default body comes first,
    // then a newline. For example, default "Alert" and body "x" give "Alert\nx".
    if (null == getDefaultBody()) return pBody;
    StringBuffer bodyBuf = new StringBuffer ();
    bodyBuf.append(getDefaultBody()).
      append("\n").
      append(pBody);
    return bodyBuf.toString();
  }

  //-------------------------------------
  // Property: LogEventThreshold
  // If this value is > 1 when logEvent is called,
  // all LogEvent objects are queued as strings.
  // When size of this queue (mQueuedLogEvents)
  // is >= threshold, the queue is flushed
  // as an email message. Otherwise each event
  // is sent as its own email message.

  int mLogEventThreshold = 0;
  /**
   * A threshold of 0 or 1 sends every event as its own email. Above 1, events are queued until
   * that many are waiting.
   */
  public int getLogEventThreshold()        { 
    return mLogEventThreshold;
  }
  public void setLogEventThreshold(int pNum) { 
    mLogEventThreshold = pNum;
  }

  /**
   * add an event listener
   */
  public synchronized void addEmailListener(EmailListener pListener)
  {
    if (null == mEmailListeners)
      mEmailListeners = new Vector ();
    mEmailListeners.addElement (pListener);
  }

  /**
   * remove an event listener
   */
  public synchronized void removeEmailListener(EmailListener pListener)
  {
    if (null != mEmailListeners)
      mEmailListeners.removeElement (pListener);
  }

  /** returns the number of email listeners */
  public int getEmailListenerCount() {
    return (null == mEmailListeners) ? 0 : mEmailListeners.size();
  }

  /** 
   * Distributes an email event
   */
  synchronized void sendEmailEvent(final EmailEvent pEmailEvent)
  {
    try {
      if (null != mEmailListeners){
        // The catch sits outside the loop, so an EmailException from one listener ends delivery to
        // the listeners after it. The failure is only logged.
        for (int i = 0, len = mEmailListeners.size(); i < len; i++) {
          ((EmailListener)mEmailListeners.elementAt (i)).sendEmailEvent (pEmailEvent);
        }
      }
    }
    catch (EmailException exc) {
        if (isLoggingError())
          logError(exc.toString(), exc);
      }
  }
    
  //-------------------------------------
  // Constructor

  public EmailLogger() {
    // A missing bundle is swallowed here and leaves mResources null. doStartService then refuses
    // to start.
    try {
      mResources =  ResourceBundle.getBundle(MY_RESOURCES, 
                                             LangLicense.getLicensedDefault());
    }
    catch (MissingResourceException exc) {}
  }

  //-------------------------------------
  // Method: doStartService()
  /**
   * Start up Scheduled Job if there is one.
   */
  public void doStartService() throws ServiceException {
    // Job names and every debug message read from mResources, so the service cannot run without
    // it.
    if (null == mResources)
      throw new ServiceException (MISSING_RESOURCE_ERROR);

    startScheduledJob();
  }
    
    
  //****************************************************
  /**
   * This stops the service from running.
   * Only used when there is a schedule.
   */
  public void doStopService() throws ServiceException {
    stopScheduledJob();
  }
  
  // Methods to start and stop the scheduled job
  // if there is one.
  protected void startScheduledJob() {
    // A job is submitted only when a schedule is set and none is held yet, so restarting never
    // submits a second job. A scheduler must be set whenever a schedule is.
    if (null != getSchedule() &&
        mJobId < 0) {
      if (isLoggingDebug())
        logDebug (mResources.getString (JOB_START_KEY));
      ScheduledJob job = new ScheduledJob(mResources.getString (JOB_NAME_KEY),
                                          mResources.getString (JOB_DESCRIPTION_KEY),
                                          getAbsoluteName(), getSchedule(), this, true);
      mJobId = getScheduler().addScheduledJob(job);
    }
  }
  

  protected void stopScheduledJob() {
    // A job id of -1 means no job is held. Resetting it lets a later start submit again.
    if (mJobId >= 0) {
      if (isLoggingDebug()) 
        logDebug(mResources.getString (JOB_STOP_KEY));
      getScheduler().removeScheduledJob(mJobId);
      mJobId = -1;
    }
  }

  /** run this scheduled task
   * we get a buffer of all the queued data
   * and send the buffer as an email message
   */
  public void performScheduledTask (Scheduler pScheduler,
                                    ScheduledJob pJob)
  {
    // Conditionalize on the job id
    if (pJob.getJobId() == mJobId) {
      // Only runs for the job this logger submitted. Runs for other jobs are ignored.
      if (isLoggingDebug()) 
        logDebug (mResources.getString (JOB_RUN_KEY));
      flushLogEventQueue();
    }
  }

  /** 
   * This is called when the logger is using a threshold
   * above one: the event is queued as a string.
   */
  void updateLogEventQueue(final LogEvent pLogEvent) {
    // The event is turned into text now, so the mail shows its fields as they were when queued.
    mQueuedLogEvents.addElement (pLogEvent.toString ());
    if (isLoggingDebug())
      logDebug (mResources.getString (QUEUE_EVENT_KEY)+mQueuedLogEvents.size ());
  }
  /**
   * check to see if log event queue should be flushed.
   */
  synchronized void checkLogEventQueueSize() {
    // For example, with a threshold of 3, the third queued event sends one mail of three lines.
    if (mQueuedLogEvents.size () >= mLogEventThreshold) {
      if (isLoggingDebug()) 
        logDebug(mResources.getString(THRESHOLD_EXCEEDED_KEY));
      flushLogEventQueue ();
    }
  }

  /**
   * copies vector to buffer and clears the vector
   */
  public synchronized void flushLogEventQueue() {
    // An empty queue sends nothing, so a scheduled run with no events sends no mail.
    if (0 < mQueuedLogEvents.size()) {
      mBodyBuffer.setLength (0);
      for (int c = 0; c < mQueuedLogEvents.size(); c++)
        mBodyBuffer.append (mQueuedLogEvents.elementAt(c)).append ("\n");
      // The queue is cleared before sending. Sending failures are only logged, so those events are
      // not retried.
      mQueuedLogEvents.removeAllElements();
      // Something's in the body - send the mail.
      constructEmailMessage(mBodyBuffer.toString());
    }
  }

  /**
   * Constructs EmailEvent from the data available
   * and instance defaults for this logger.
   */
  void constructEmailMessage(final String pBody) {
    // Every field comes from the defaults, and null defaults are passed through unchanged.
    EmailEvent emailEvent = new EmailEvent();
    emailEvent.setFrom(getDefaultFrom());
    emailEvent.setRecipientList(getDefaultRecipients());
    emailEvent.setSubject(getDefaultSubject());
    emailEvent.setBody(getBodyContent(pBody));
    emailEvent.setExtraHeaders(getDefaultExtraHeaders());
    sendEmailEvent (emailEvent);
    if (isLoggingDebug())
      logDebug (mResources.getString (EMAIL_SENT_KEY));
  }

  /**
   * Log an event
   */
  public void logEvent (final LogEvent pLogEvent) {
    // With a schedule and a threshold above 1, mail goes out at the threshold or at the scheduled
    // time, whichever comes first.
    if (mLogEventThreshold > 1) { // queue events until the threshold is reached
      updateLogEventQueue(pLogEvent);
      checkLogEventQueueSize();
    }
    else constructEmailMessage(pLogEvent.toString());
  }

}
