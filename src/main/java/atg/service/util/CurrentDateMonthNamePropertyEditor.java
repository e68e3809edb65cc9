/*
 * Property editor whose choices are the twelve month names from CurrentDate.MONTH_NAMES, passed as
 * string tags without separate int values.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

public class CurrentDateMonthNamePropertyEditor extends TaggedPropertyEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDateMonthNamePropertyEditor.java#2 $$Change: 651448 $";
  /**
   * Reads indices 1 through 12, so index 0 of the source array is never offered as a choice.
   */
  static final String[] tagStrings = { CurrentDate.MONTH_NAMES[1], CurrentDate.MONTH_NAMES[2], CurrentDate.MONTH_NAMES[3], CurrentDate.MONTH_NAMES[4], CurrentDate.MONTH_NAMES[5], CurrentDate.MONTH_NAMES[6], CurrentDate.MONTH_NAMES[7], CurrentDate.MONTH_NAMES[8], CurrentDate.MONTH_NAMES[9], CurrentDate.MONTH_NAMES[10], CurrentDate.MONTH_NAMES[11], CurrentDate.MONTH_NAMES[12] };

  public CurrentDateMonthNamePropertyEditor() {
    super(tagStrings);
  }
}
