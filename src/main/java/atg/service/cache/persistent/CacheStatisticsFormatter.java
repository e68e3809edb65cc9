package atg.service.cache.persistent;

import java.util.Date;

/**
 * An interface used to format chart data.
 * 
 */
public interface CacheStatisticsFormatter
{
  /** Class version string */
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheStatisticsFormatter.java#2 $$Change: 651448 $";

  // -------------------------------------
  /**
   * Returns a label to add to the chart data.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return The legend label for the cache data.
   */
  public String getLabel(Cache pCache);

  // -------------------------------------
  /**
   * Returns a key to use for the data.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return A key that represents this dataset.
   */
  public String getSeriesKey(Cache pCache);

  // -------------------------------------
  /**
   * Returns extra info for the data being chart.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return extra info for the data being chart.
   */
  public String getExtraDataInfo(Cache pCache);

  // -------------------------------------
  /**
   * Creates a data item describing a <code>Cache</code>'s state at a particular time.
   * 
   * @param pStringBuilder The data to add the item to.
   * @param pDate The sample's date.
   * @param pValue The sample's value.
   */
  public void getTimeSeriesElement(StringBuilder pStringBuilder, Date pDate, Object pValue);
}
