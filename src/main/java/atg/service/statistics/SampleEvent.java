package atg.service.statistics;

import java.util.EventObject;

/**
 * Event containing entries from a sampler.  This gets sent to each
 * of the registered sample listeners when a sampler has gathered values.
 * <p>
 * The Sampler source member variable (which comes from EventObject),
 * typically contains the sampler
 * that has gathered the samples.  Each element of the array holds
 * that sample that was gathered.
 *
 * @see Sampler
 * @see Sample
 */

public class SampleEvent
  extends EventObject
{
  /**
   * A fixed serialVersionUID keeps serialized events readable across recompiles of this class.
   */
  static final long serialVersionUID = -5132655390604281698L;
  
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/SampleEvent.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // member variables
  //-----------------------------------------

  /**
   * Holds all of the samples
   */
  Sample[] mSamples;
                
  //-----------------------------------------
  /**
   * Create sample event for a sampler
   * @param pSource the sampling object
   * @param pSamples an array of samples
   */
  public SampleEvent (Object pSource, Sample[] pSamples)
  {
    super (pSource);
    // The array is stored without copying, so later changes by the caller are visible through this
    // event.
    mSamples = pSamples;
  }

  // ----------------------------
  /**
   * returns the number of samples
   */
  public int getSampleCount ()
  {
    // The array must be non-null. Entries may be null, and SampleToLogEvent skips those with a
    // warning.
    return mSamples.length;
  }

  /**
   * returns the sample at the specified index
   * @param pIndex the sample index
   */
  public Sample getSample (int pIndex)
  {
    return mSamples[pIndex];
  }

  /**
   * convert a {@link SampleEvent} to a string for debugging.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer("SampleEvent {\n");

    for (int i = 0; i < mSamples.length; i++) {
      buf.append("  ");
      buf.append(mSamples[i]);
      buf.append('\n');
    }

    buf.append("}\n");
    return buf.toString();
  }

}

// EOF
