package atg.service.statistics;

import java.util.EventListener;

/**
 * Interface for objects that need to get samples from a
 * {@link Sampler}.  Listeners are triggered whenever a sampler has gathered
 * data and that is recorded as a Sample.
 * <P>
 * Registration of listeners with the Sampler is done using the
 * {@link Sampler#addSampleListener(SampleListener)} method.
 * 
 * @see SampleEvent
 * @see Sampler
 */

public interface SampleListener extends EventListener
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/SampleListener.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // methods
  //-----------------------------------------
  
  /**
   * This method is called when a sampler has gathered data.
   * Accepts a SampleEvent containing all of the samples 
   * that were gathered.
   * @param pSampleEvent the event holding the samples
   */
  public void acceptSample (SampleEvent pSampleEvent);
}

// EOF
