package atg.service.cache.persistent;

import java.util.Date;

/**
 * A default formatter for graphing cache data.
 * 
 */
public class DefaultStatisticsFormatter
  implements CacheStatisticsFormatter
{
  /** Class version string */
  static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/DefaultStatisticsFormatter.java#2 $$Change: 651448 $";
  
  private boolean mUseNullForNullValue = false;
  private String mSeriesKey;
  private String mLabel;  

  // ---------------------------------------
  /**
   * Default constructor.
   */
  public DefaultStatisticsFormatter()
  {
  }

  // ---------------------------------------
  /**
   * Constructor.<br>
   * <br>
   * Both values are defaulted if not set.
   * 
   * @param pLabel the cache label can be <code>null</code>
   * @param pSeriesKey the series key value
   */
  public DefaultStatisticsFormatter(String pLabel, String pSeriesKey)
  {
    // Null arguments are allowed here. The getters with a Cache argument substitute the display
    // name later.
    setLabel(pLabel);
    setSeriesKey(pSeriesKey);
  }


  //---------------------------------------
  /**
   * Sets the cache label.
   * 
   * @param pLabel The cache label.
   */
  public void setLabel(String pLabel)
  {
    mLabel = pLabel;
  }

  //---------------------------------------
  /**
   * Returns the cache label.
   * 
   * @return The cache label.
   */
  public String getLabel()
  {
    return mLabel;
  }
  
  //---------------------------------------
  /**
   * Sets the series key.
   * 
   * @param pSeriesKey The series key.
   */
  public void setSeriesKey(String pSeriesKey)
  {
    mSeriesKey = pSeriesKey;
  }

  //---------------------------------------
  /**
   * Returns the series key.
   * 
   * @return The series key.
   */
  public String getSeriesKey()
  {
    return mSeriesKey;
  }

  // ---------------------------------------
  /**
   * Returns a label to add to the chart data. If no label is set, the display name of the <code>Cache</code> is used.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return The legend label for the cache data.
   */
  public String getLabel(Cache pCache)  
  {
    String label = getLabel();
    // The fallback is checked on each call, so a null label follows the cache's current display
    // name.
    return label == null ? pCache.getDisplayName() : label;    
  }

  // ---------------------------------------
  /**
   * Returns a key to use for the data. If no series key is set, the display name of the <code>Cache</code> is used.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return A key that represents this dataset.
   */
  public String getSeriesKey(Cache pCache)  
  {
    String seriesKey = getSeriesKey();
    // A null series key falls back to the display name in the same way, so two caches with one
    // display name share a key.
    return seriesKey == null ? pCache.getDisplayName() : seriesKey;    
  }

  // ---------------------------------------
  /**
   * Returns extra info for the data being chart.
   * 
   * @param pCache The <code>Cache</code> whose data is being added to a chart.
   * @return Extra info for the data being chart.
   */
  public String getExtraDataInfo(Cache pCache)  
  {
    return null;
  }

  // ---------------------------------------
  /**
   * Creates a data item describing a <code>Cache</code>'s state at a particular time.
   * 
   * @param pStringBuilder The data to add the item to.
   * @param pDate The sample's date.
   * @param pValue The sample's value.
   */
  public void getTimeSeriesElement(StringBuilder pStringBuilder, Date pDate, Object pValue)
  {
    // The element is [epoch milliseconds, value]. For example, a date at 1000 ms with value 5
    // gives [1000, 5]. String concatenation renders a null value as null.
    pStringBuilder.append("[" + pDate.getTime() + ", "+ pValue + "]"); 
  }

}
