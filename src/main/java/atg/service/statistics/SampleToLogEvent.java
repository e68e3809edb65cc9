package atg.service.statistics;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * This is a sampler listener that
 * takes samples and converts them to log events so that any loggers
 * listening to this component receive the samples. 
 * <P>
 * To have a logger listen for any samples, make the logger listen to
 * this component.
 * <P>
 * With this class, you can use the standard Nucleus loggers to record
 * statistics.  
 *
 * @see Sampler
 * @see MemorySampler
 */
  
public class SampleToLogEvent
  extends GenericService
  implements SampleListener
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/SampleToLogEvent.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // constants
  //-----------------------------------------

  static final String MY_RESOURCE_NAME = "atg.service.ServiceResources";

  //-----------------------------------------
  // statics
  //-----------------------------------------

  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());
    
  //-----------------------------------------
  /**
   * Accept samples and send them to the loggers.
   * @param pSampleEvent the samples to process
   */
  public void acceptSample (SampleEvent pSampleEvent)
  {
    // With no log listeners, no events are created at all.
    if (getLogListenerCount() > 0) {
      int len = pSampleEvent.getSampleCount ();
      for (int c = 0; c < len; c++) {
        Sample sample = pSampleEvent.getSample(c);
        // Each non-null sample becomes its own log event. A null entry only logs a warning, and
        // the remaining samples are still sent.
        if (sample != null)
          sendLogEvent (new SampleLogEvent(sample, getAbsoluteName()));
        else
          if (isLoggingWarning ())
            logWarning
              (ResourceUtils.getMsgResource("statisticsSampleToLogEventObjectNull",
                                            MY_RESOURCE_NAME,
                                            sResourceBundle));
      }
    }
  }
}

// EOF
