package atg.service.perfmonitor;

import atg.beans.BeanPropertyMapper;
import atg.beans.DynamicBeans;

import java.util.Enumeration;
import java.util.Hashtable;

//--------------------------------------------------------------------
// PerformanceHashtable
//--------------------------------------------------------------------
/**
 *
 * This is a Hashtable which keeps up to-date totals of the PerformanceData inside
 * the hashtable.  This is used to keep totals of the data inside a PerformableHashtable.
 **/
public class PerformanceHashtable extends Hashtable {

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformanceHashtable.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // Constructors
  //-----------------------------------------

  //-----------------------------------------
  /**
   * Constructs a new, empty hashtable with a default capacity and
   * load factor.
   **/
  public PerformanceHashtable() {
    super();
  }

  //-----------------------------------------
  /**
   * Constructs a new, empty hashtable with the specified initial
   * capacity and default load factor.
   *
   * @param   initialCapacity   the initial capacity of the hashtable.
   * @exception IllegalArgumentException if the initial capacity is less
   *              than zero.
   **/
  public PerformanceHashtable(int initialCapacity) {
    super(initialCapacity);
  }

  //-----------------------------------------
  /**
   * Constructs a new, empty hashtable with the specified initial
   * capacity and the specified load factor.
   *
   * @param   initialCapacity   the initial capacity of the hashtable.
   * @param   loadFactor        the load factor of the hashtable.
   * @exception IllegalArgumentException if the initial capacity is less
   *              than zero, or if the load factor is non-positive.
   **/
  public PerformanceHashtable(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /** Updates the statistics **/
  public void increaseTotalExecutionTime (long pTime) {
    // Only the table-wide totals change. The per-key PerformanceData values in the table are left
    // untouched, so callers update those themselves.
    mTotals.increaseTotalExecutionTime(pTime);
  }

  /** Updates the statistics **/
  public void increaseTotalMemoryRequired (double pMemory) {
    // Like increaseTotalExecutionTime, this touches only the totals and not the entries.
    mTotals.increaseTotalMemoryRequired(pMemory);
  }


  /**
   * Resets the performance data
   *
   * @beaninfo
   *   hidden: true
   **/
  public void reset() {
    // The totals are cleared first, then each value. Every value must be a PerformanceData, or the
    // cast throws ClassCastException partway through, leaving only the earlier entries reset.
    mTotals.reset();
    PerformanceData perfData = null;
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      perfData = (PerformanceData)e.nextElement();
      perfData.reset();
    }
  }

  /**
   * Resets the performance Memory data
   *
   * @beaninfo
   *   hidden: true
   **/
  public void resetMemoryData() {
    // Clears only memory statistics in the totals and every entry. Execution-time figures are
    // kept.
    mTotals.resetMemoryData();
    PerformanceData perfData = null;
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      perfData = (PerformanceData)e.nextElement();
      perfData.resetMemoryData();
    }
  }

  static {
    // Runs once when the class loads. It registers a BeanPropertyMapper for this class, so dynamic
    // bean access resolves properties through that mapper rather than a map mapper.
    DynamicBeans.registerPropertyMapper(PerformanceHashtable.class, new BeanPropertyMapper(PerformanceHashtable.class));
  }

  //-----------------------------------------
  // Properties
  //-----------------------------------------

  //---------------------------------------------------------------------------
  // property: PerformanceTotals
  PerformanceData mTotals = new PerformanceData();

  /**
   * Get the PerformanceTotals property.
   **/
  public PerformanceData getPerformanceTotals() {
    // Returns the live totals object, not a snapshot. Later updates and resets show through it.
    return mTotals;
  }


}
