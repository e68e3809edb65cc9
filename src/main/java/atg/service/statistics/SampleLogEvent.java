package atg.service.statistics;

import atg.nucleus.logging.LogEvent;

/**
 * Represents a sample that was gathered using a sampler.  This class
 * embeds a Sample and sends the data from that sample in event-log format.
 * <P>
 * If the sampler listener has any registered logging listeners, each sample is
 * packaged into an SampleLogEvent and sent to all listeners.
 * 
 * @see Sampler
 * @see Sample
 * @see SampleToLogEvent
 */

public class SampleLogEvent
  extends LogEvent
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/SampleLogEvent.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // constants
  //-----------------------------------------

  static final String SAMPLE_LOG_ID = "**** sample";

  //-----------------------------------------
  // member variables
  //-----------------------------------------
            
  Sample mSample;
    
  //-----------------------------------------
  /**
   * construct a LogEvent from a sample
   * @param pSample the sample to use
   */
  public SampleLogEvent (Sample pSample)
  {
    // The super constructor gets no message. getMessage builds it on demand from the sample.
    super (null);
    mSample = pSample;
  }

  /**
   * construct a LogEvent from a sample, explicitly setting
   * the event originator.
   * @param pSample the sample to use
   * @param pOriginator the name of the event originator
   */
  public SampleLogEvent (Sample pSample, String pOriginator)
  {
    // The originator names the sending component. SampleToLogEvent passes its absolute name.
    super (null, pOriginator);
    mSample = pSample;
  }

  //-----------------------------------------
  /**
   * returns the sample used by this log event
   */
  public Sample getSample ()
  {
    return mSample;
  }
    
  //-----------------------------------------
  /**
   * Create log message from the sample data
   * @return the multiline log message for this sample log event
   */
  public String getMessage ()
  {
    if (mSample != null)
      return mSample.toString ();
    // A null sample produces a null message.
    return null;
  }

  //-----------------------------------------
  /**
   * Get me a String identifier
   * @return a String identifying the event
   */
  public String getIdentifier ()
  {
    // Every sample log event shares this identifier, which lets loggers tell samples apart from
    // other events.
    return SAMPLE_LOG_ID;
  }
  
}

// EOF
