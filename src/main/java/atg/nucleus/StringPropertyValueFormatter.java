package atg.nucleus;

import atg.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * This PropertyValueFormatter changes simple property values to strings.
 **/
public class StringPropertyValueFormatter implements PropertyValueFormatter {
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/StringPropertyValueFormatter.java#2 $$Change: 651448 $";

  //-------------------------------------
  //-------------------------------------
  // PropertyValueFormatter Interface
  //-------------------------------------
  //-------------------------------------

  /**
   * Formats the non-array property value into a viewable string, we always escape the
   * string and wrap it in a span with the white-space:pre style, so that white spaces
   * would be retained once rendered.
   **/
  public String formatPropertyValue(Object pValue, HttpServletRequest pRequest, 
                                        PropertyValueFormatter pFormatter) {
      return "<span style='white-space:pre'>"+StringUtils.escapeHtmlString(pValue.toString())+"</span>";
  }

  /**
   * This implementation just calls formatPropertyValue() - it's up to the 
   * client to handle long strings nicely.
   **/
  public String formatLongPropertyValue(Object pValue, HttpServletRequest pRequest, 
                                        PropertyValueFormatter pFormatter) {
    return formatPropertyValue(pValue, pRequest, pFormatter);
  }

}
