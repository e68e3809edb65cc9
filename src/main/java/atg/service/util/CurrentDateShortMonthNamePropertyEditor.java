/*
 * Property editor whose choices are the twelve abbreviated month names from
 * CurrentDate.SHORT_MONTH_NAMES, given as string tags with no separate int values.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

public class CurrentDateShortMonthNamePropertyEditor extends TaggedPropertyEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDateShortMonthNamePropertyEditor.java#2 $$Change: 651448 $";
  /**
   * Uses indices 1 through 12 in calendar order, so the first element of the source array is never
   * offered.
   */
  static final String[] tagStrings = { CurrentDate.SHORT_MONTH_NAMES[1], CurrentDate.SHORT_MONTH_NAMES[2], CurrentDate.SHORT_MONTH_NAMES[3], CurrentDate.SHORT_MONTH_NAMES[4], CurrentDate.SHORT_MONTH_NAMES[5], CurrentDate.SHORT_MONTH_NAMES[6], CurrentDate.SHORT_MONTH_NAMES[7], CurrentDate.SHORT_MONTH_NAMES[8], CurrentDate.SHORT_MONTH_NAMES[9], CurrentDate.SHORT_MONTH_NAMES[10], CurrentDate.SHORT_MONTH_NAMES[11], CurrentDate.SHORT_MONTH_NAMES[12] };

  public CurrentDateShortMonthNamePropertyEditor() {
    super(tagStrings);
  }
}
