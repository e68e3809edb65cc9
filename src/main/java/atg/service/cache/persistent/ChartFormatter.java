package atg.service.cache.persistent;

/**
 * Gives the chart options (axes, legend) of the cache statistics charts,
 * as the option text of a javascript chart.
 */
public interface ChartFormatter
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/ChartFormatter.java#2 $$Change: 651448 $";

  /** All the options, separated by commas */
  public String getOptions();

  public String getXaxis();
  public String getYaxis();
  public String getXaxis2();
  public String getYaxis2();
  public String getLegend();
}
