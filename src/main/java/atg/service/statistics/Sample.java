package atg.service.statistics;

/**
 * A data point collected by a distributed statistics gathering service.  
 * Each data point has a timestamp showing when it was taken.   In addition,
 * a reference to the original statistics provider's name, property name,
 * and value is stored with the object.   Thus you can determine
 * to what service and property the statistic is referring to.   
 * Finally, a sample that is not the first 
 * one gathered also holds some delta information.   The Delta information
 * is from the previous sample for the same service and property
 * name.   This delta information
 * shows the change in the value over the time between samples as well as
 * the rate.  The rate is the delta divided by the time between
 * samples (converted to seconds).
 * <p>
 * 
 * @see Sampler
 * 
 */

public class Sample 
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/Sample.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // member variables
  //-----------------------------------------

  /**
   * the time that the data point was recorded in milliseconds
   */
  long mTimestamp;
            
  /**
   * the name of the service the statistics was gathered from
   */
  String mServiceName;
    
  /**
   * the name of the property from the service
   */
  String mPropertyName;
    
  /**
   * the value of the property
   */
  Object mValue;
    
  /**
   * the difference (delta) between this value and the last recorded
   * value.
   */
  double mDelta;
    
  /**
   * the time between two samples in milliseconds
   */
  long mDeltaTime;
    
  /**
   * the change in value per second between two samples
   */
  double mDeltaRate;
    
  //-----------------------------------------
  /**
   * Create a sample.
   * @param pTimestamp the time the sample was taken in milliseconds
   * @param pServiceName the name of the service that gathered the data
   * @param pPropertyName the name of the property that was gathered
   * @param pValue the value of the property
   * @param pPreviousSample the last recorded sample or null if none
   */
  public Sample (long pTimestamp, 
                 String pServiceName, String pPropertyName, Object pValue,
                 Sample pPreviousSample)
  {
    mTimestamp = pTimestamp;
    mServiceName = pServiceName;
    mPropertyName = pPropertyName;
    mValue = pValue;
    
    // The first sample of a series keeps delta, deltaTime and deltaRate at 0.
    if (pPreviousSample != null) {
      // Non-numeric values count as 0 here, so a change between two non-numbers shows a delta of
      // 0.
      mDelta = getDoubleValue () - pPreviousSample.getDoubleValue ();
      mDeltaTime = mTimestamp - pPreviousSample.getTimestamp ();
      // The rate is per second. Example: a delta of 50 over 2000 ms gives 25.0. When both
      // timestamps are equal the rate stays 0 instead of dividing by zero. A previous sample with
      // a later timestamp gives a negative rate.
      if (mDeltaTime != 0)
        mDeltaRate = mDelta / (double)mDeltaTime * 1000.0;
    }
  }

  //-----------------------------
  /**
   * return the timestamp that the data was gathered from service
   */
  public long getTimestamp ()
  {
    return mTimestamp;
  }
  
  /**
   * returns the name of the service this sample was gathered from
   */
  public String getServiceName ()
  {
    return mServiceName;
  }

  /**
   * returns the name of the property this sample was gathered from
   */
  public String getPropertyName ()
  {
    return mPropertyName;
  }

  /**
   * returns the value of the sample (property)
   */
  public Object getValue ()
  {
    return mValue;
  }

  /**
   * return value as double floating point to allow easier math.  If
   * the value isn't a number then this will return 0.
   */
  public double getDoubleValue ()
  {
    // Any Number is converted with doubleValue. A long beyond 2^53 loses precision.
    if (mValue instanceof Number) return ((Number)mValue).doubleValue ();
    return 0;
  }

  /**
   * returns the difference (delta) between this sample and the
   * last sample for the same service and property
   */
  public double getDelta ()
  {
    return mDelta;
  }

  /**
   * returns the delta in time between two samples in milliseconds
   */
  public long getDeltaTime ()
  {
    return mDeltaTime;
  }

  /**
   * returns the change in value per second between two samples
   */
  public double getDeltaRate ()
  {
    return mDeltaRate;
  }

  /**
   * converts the sample's data to a string.   For debugging purposes.
   */
  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();

    sb.append ("Timestamp: ").append (getTimestamp ());
    sb.append (" Source: ").append (getServiceName ());
    sb.append ('.') .append (getPropertyName ());
    sb.append (" Value: ").append (getValue ());
    sb.append (" Delta: ").append (getDelta ());
    sb.append (" DeltaRate: ").append (getDeltaRate ());
    return sb.toString ();
  }
  
}

// EOF
