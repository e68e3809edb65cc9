package atg.service.cache.persistent;

/**
 * A basic formatter for building the options for a chart.
 * 
 */
class DefaultChartFormatter
  implements ChartFormatter
{
  // ---------------------------------------
  /**
   * Returns the options for the chart.
   * 
   * @return A string containing the options for the chart.
   */
  public String getOptions()
  {
    StringBuilder sb = new StringBuilder();

    // Options always appear in this fixed order. Null options are left out, and commas go only
    // between entries. The default result is three lines: xaxis: { mode: "time" }, yaxis: { min:
    // 0, labelWidth: 100 }, legend: { position: 'nw' }, each indented eight spaces.
    appendIf(sb, "xaxis", getXaxis());
    appendIf(sb, "yaxis", getYaxis());
    appendIf(sb, "xaxis2", getXaxis2());
    appendIf(sb, "yaxis2", getYaxis2());
    appendIf(sb, "legend", getLegend());
    
    return sb.toString();
  }

  // ---------------------------------------
  /**
   * Helper method that adds options that are not {@code null} to the provided {@code StringBuilder}.
   * 
   * @param pSB The {@code StringBuilder} that will be appended to.
   * @param pLabel The label for the option.
   * @param pS The value of the option.
   */
  public void appendIf(StringBuilder pSB, String pLabel, String pS)
  {
    if (pS != null)
    {
      // No separator goes before the first option, so skipped options never leave a stray comma.
      if (pSB.length() > 0)
        pSB.append(",\n");
      pSB.append("        ");
      pSB.append(pLabel);
      pSB.append(": { ");
      pSB.append(pS);
      pSB.append(" }");
    }
  }

  // ---------------------------------------
  /**
   * Returns the options for the chart's xaxis.
   * 
   * @return The xaxis options.
   */
  public String getXaxis()
  {
    return "mode: \"time\"";
  }

  // ---------------------------------------
  /**
   * Returns the options for the chart's yaxis.
   * 
   * @return The yaxis options.
   */
  public String getYaxis()
  {
    return "min: 0, labelWidth: 100";
  }

  // ---------------------------------------
  /**
   * Returns the options for the chart's xaxis2.
   * 
   * @return The xaxis2 options.
   */
  public String getXaxis2()
  {
    return null;
  }

  // ---------------------------------------
  /**
   * Returns the options for the chart's yaxis2.
   * 
   * @return The yaxis2 options.
   */
  public String getYaxis2()
  {
    return null;
  }

  // ---------------------------------------
  /**
   * Returns the options for the chart's legend.
   * 
   * @return The legend options.
   */
  public String getLegend()
  {
    return "position: 'nw'";
  }
}
