package atg.nucleus;

import javax.servlet.http.HttpServletRequest;

/**
 * Classes implementing this interface make it possible to format
 * Nucleus component property values.
 */

public interface PropertyValueFormatter
{
  /**
   * Implicitly public static final, like every interface field. Both methods take a delegate
   * formatter alongside the value.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyValueFormatter.java#2 $$Change: 651448 $";

  /**
   * Returns a formatted string for the specified value, in the context
   * of the given request, with the given delegate formatter.
   */
  String formatPropertyValue(Object pValue, HttpServletRequest pRequest,
                             PropertyValueFormatter pDelegate);

  /**
   * Returns a formatted long string for the specified value, in the
   * context of the given request, with the given delegate formatter.
   */
  String formatLongPropertyValue(Object pValue, HttpServletRequest pRequest,
                                 PropertyValueFormatter pDelegate);
}
