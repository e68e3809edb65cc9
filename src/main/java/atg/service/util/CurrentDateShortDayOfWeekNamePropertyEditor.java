/*
 * Property editor whose choices are the seven abbreviated weekday names from
 * CurrentDate.SHORT_WEEKDAY_NAMES, given as string tags with no int values.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

public class CurrentDateShortDayOfWeekNamePropertyEditor extends TaggedPropertyEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDateShortDayOfWeekNamePropertyEditor.java#2 $$Change: 651448 $";
  /**
   * Uses indices 1 through 7 in order; index 0 of the source array is left out.
   */
  static final String[] tagStrings = { CurrentDate.SHORT_WEEKDAY_NAMES[1], CurrentDate.SHORT_WEEKDAY_NAMES[2], CurrentDate.SHORT_WEEKDAY_NAMES[3], CurrentDate.SHORT_WEEKDAY_NAMES[4], CurrentDate.SHORT_WEEKDAY_NAMES[5], CurrentDate.SHORT_WEEKDAY_NAMES[6], CurrentDate.SHORT_WEEKDAY_NAMES[7] };

  public CurrentDateShortDayOfWeekNamePropertyEditor() {
    super(tagStrings);
  }
}
