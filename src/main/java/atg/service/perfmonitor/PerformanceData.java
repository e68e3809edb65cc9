package atg.service.perfmonitor;

//--------------------------------------------------------------------
// PerformanceData
//--------------------------------------------------------------------
/**
 *
 * This is the collection of data which specifies performance data
 * for a given operation
 **/
public class PerformanceData implements Resetable {

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformanceData.java#2 $$Change: 651448 $";

  /** Updates the statistics **/
  public synchronized void increaseTotalExecutionTime (long pTime) {

    // Plain long addition, so the running total wraps if it passes Long.MAX_VALUE. Times are
    // accepted as given, including negative values.
    mTotalExecutionTime += pTime;
    ++mTotalNumberOfExecutions;
    
    // The first sample after construction or reset seeds both min and max. Without this, min would
    // stay at its initial 0 and never rise. Samples 5, 3, 9 give min 3, max 9, total 17, count 3.
    if (mTotalNumberOfExecutions <= 1) {
      mMinimumExecutionTime = pTime;
      mMaximumExecutionTime = pTime;
    }
    else {
      if (pTime < mMinimumExecutionTime)
        mMinimumExecutionTime = pTime;

      if (pTime > mMaximumExecutionTime)
        mMaximumExecutionTime = pTime;
    }

  }

  /** Updates the statistics **/
  public synchronized void increaseTotalMemoryRequired (double pMem) {

    // Memory uses its own counter, so time and memory samples are counted separately and can be
    // reset separately.
    mTotalMemoryRequired += pMem;
    ++mMemTotalNumberOfExecutions;
    
    // Same seeding rule as execution time. The first memory sample sets both min and max.
    if (mMemTotalNumberOfExecutions <= 1) {
      mMinimumMemoryRequired = pMem;
      mMaximumMemoryRequired = pMem;
    }
    else {
      if (pMem < mMinimumMemoryRequired)
        mMinimumMemoryRequired = pMem;

      if (pMem > mMaximumMemoryRequired)
	mMaximumMemoryRequired = pMem;
    }
  }

  /**
   * Resets the performance data
   *
   * @beaninfo
   *   hidden: true
   **/
  public synchronized void reset() {

    // Clears both the time and the memory statistics. resetMemoryData clears only the memory half.
    mMinimumExecutionTime = 0l;
    mMaximumExecutionTime = 0l;
    mTotalNumberOfExecutions = 0l;
    mTotalExecutionTime = 0l;
    mMinimumMemoryRequired = 0.0;
    mMaximumMemoryRequired = 0.0;
    mMemTotalNumberOfExecutions = 0l;
    mTotalMemoryRequired = 0.0;
  }


  /**
   * Resets the performance Memory data
   *
   * @beaninfo
   *   hidden: true
   **/
  public synchronized void resetMemoryData() {

    mMinimumMemoryRequired = 0.0;
    mMaximumMemoryRequired = 0.0;
    mMemTotalNumberOfExecutions = 0l;
    mTotalMemoryRequired = 0.0;
  }

  //-----------------------------------------
  // Properties
  //-----------------------------------------

  //---------------------------------------------------------------------------
  // property: MinimumExecutionTime

  long mMinimumExecutionTime = 0l;

  /**
   * Get the MinimumExecutionTime property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public long getMinimumExecutionTime() {
    return mMinimumExecutionTime;
  }

  //---------------------------------------------------------------------------
  // property: MaximumExecutionTime

  long mMaximumExecutionTime = 0l;

  /**
   * Get the MaximumExecutionTime property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public long getMaximumExecutionTime() {
    return mMaximumExecutionTime;
  }

  //---------------------------------------------------------------------------
  // property: TotalNumberOfExecutions

  long mTotalNumberOfExecutions = 0l;

  /**
   * Get the TotalNumberOfExecutions property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public long getTotalNumberOfExecutions() {
    return mTotalNumberOfExecutions;
  }

  //---------------------------------------------------------------------------
  // property: TotalExecutionTime

  long mTotalExecutionTime = 0l;

  /**
   * Get the TotalExecutionTime property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public long getTotalExecutionTime() {
    return mTotalExecutionTime;
  }

  //---------------------------------------------------------------------------
  // property: AverageExecutionTime

  /**
   * Get the AverageExecutionTime property.
   **/
  public long getAverageExecutionTime() {
    // Returns 0 before any sample instead of dividing by zero.
    if (mTotalNumberOfExecutions == 0l) {
      return 0l;
    }
    else {
      // Integer division truncates. A total of 17 over 3 runs gives 5.
      return mTotalExecutionTime / mTotalNumberOfExecutions;
    }
  }

  //---------------------------------------------------------------------------
  // property: MemTotalNumberOfExecutions

  long mMemTotalNumberOfExecutions = 0l;

  /**
   * Get the MemTotalNumberOfExecutions property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public long getMemTotalNumberOfExecutions() {
    return mMemTotalNumberOfExecutions;
  }


  //---------------------------------------------------------------------------
  // property: MinimumMemoryRequired

  double mMinimumMemoryRequired = 0.0;

  /**
   * Get the MinimumMemoryRequired property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public double getMinimumMemoryRequired() {
    return mMinimumMemoryRequired;
  }

  //---------------------------------------------------------------------------
  // property: MaximumMemoryRequired

  double mMaximumMemoryRequired = 0.0;

  /**
   * Get the MaximumMemoryRequired property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public double getMaximumMemoryRequired() {
    return mMaximumMemoryRequired;
  }

  //---------------------------------------------------------------------------
  // property: TotalMemoryRequired

  double mTotalMemoryRequired = 0.0;

  /**
   * Get the TotalMemoryRequired property.
   *
   * @beaninfo
   *  hidden: true
   **/
  public double getTotalMemoryRequired() {
    return mTotalMemoryRequired;
  }

  //---------------------------------------------------------------------------
  // property: AverageMemoryRequired

  /**
   * Get the AverageMemoryRequired property.
   **/
  public double getAverageMemoryRequired() {
    // Returns 0.0 before any memory sample instead of dividing by zero.
    if (mMemTotalNumberOfExecutions == 0l) {
      return 0.0;
    }
    else {
      // Floating-point division. A total of 10.0 over 4 samples gives 2.5.
      return mTotalMemoryRequired / mMemTotalNumberOfExecutions;
    }
  }

}
