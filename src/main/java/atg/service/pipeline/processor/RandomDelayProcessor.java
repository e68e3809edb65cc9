package atg.service.pipeline.processor;

import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Random;

public class RandomDelayProcessor implements PipelineProcessor {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/processor/RandomDelayProcessor.java#2 $$Change: 651448 $";

  //  ---------------------------------------------------------------------------
  /** A return value to be returned by getRetCodes and runProcess */
  int mReturnValue = 1;
  /** This method sets the return value */
  public void setReturnValue(int pValue) { mReturnValue = pValue; }
  /** This method returns the return value */
  public int getReturnValue() { return mReturnValue; }

  //  ---------------------------------------------------------------------------
  /** This is the random sequence generator */
  Random mRandomNumberGenerator = new Random();
  /** This is the method for setting the random number sequence. This should be used
      to set the seed if the test should be replicatable. */
  public void setRandomNumberGenerator(Random pValue) { mRandomNumberGenerator = pValue; }
  /** This is the method for getting the random number sequence. */
  public Random getRandomNumberGenerator() { return mRandomNumberGenerator; }

  //  ---------------------------------------------------------------------------
  /** The lower bound of the random sleep time */
  int mMinSleepMillis = 0;
  /** This method sets the lower bound of the sleep time */
  public void setMinSleepMillis(int pValue) { mMinSleepMillis = pValue; }
  /** This method gets the lower bound of the sleep time */
  public int getMinSleepMillis() { return mMinSleepMillis; }

  /** The exclusive upper bound of the random sleep time */
  int mMaxSleepMillis = Integer.MAX_VALUE;
  /** This method sets the upper bound of the sleep time */
  public void setMaxSleepMillis(int pValue) { mMaxSleepMillis = pValue; }
  /** This method gets the upper bound of the sleep time */
  public int getMaxSleepMillis() { return mMaxSleepMillis; }

  int[] mRetCodes;

  //  ---------------------------------------------------------------------------
  /** This method returns the return codes */
  public int[] getRetCodes() { 
    // The array is built once. Later changes to returnValue do not reach it.
    if(mRetCodes==null) {
      mRetCodes = new int[1];
      mRetCodes[0] = getReturnValue();
    }

    return mRetCodes;
  }
    
  //  ---------------------------------------------------------------------------
  /**
   * This method will get a random delay based on the min and max values
   */
  protected long getRandomDelayMillis() {
    long delay;
    int minSleepMillis = getMinSleepMillis();
    int maxSleepMillis = getMaxSleepMillis();
    // maxSleepMillis must be greater than minSleepMillis. nextInt throws IllegalArgumentException
    // when width is zero or negative, and the subtraction can overflow when min is negative.
    // Example: min 100 and max 500 give width 400, offset 0 to 399 and delay 100 to 499 ms, so max
    // is exclusive.
    int width = maxSleepMillis - minSleepMillis;
    Random rnd = getRandomNumberGenerator();
    int offset = rnd.nextInt(width);
    delay = minSleepMillis + offset;

    return delay;
  }




  //  ---------------------------------------------------------------------------
  /**
   * This pipeline processor sleeps for a random delay between the
   * minSleepMillis and maxSleepMillis properties, then returns a
   * constant value specifiable as a property.
   */
  public int runProcess(Object pParameter,
                        PipelineResult pResult)
    throws Exception
  {
    // With the defaults the delay can reach Integer.MAX_VALUE minus one milliseconds. The thread
    // blocks for the whole delay, and an interrupt ends it with InterruptedException.
    Thread.sleep(getRandomDelayMillis());

    return getReturnValue();
  }

}
