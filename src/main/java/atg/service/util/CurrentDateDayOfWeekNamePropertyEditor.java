/*
 * Property editor whose choices are the seven weekday names from CurrentDate.WEEKDAY_NAMES, passed
 * as tags without separate int values.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

public class CurrentDateDayOfWeekNamePropertyEditor extends TaggedPropertyEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDateDayOfWeekNamePropertyEditor.java#2 $$Change: 651448 $";
  /**
   * Takes indices 1 through 7, leaving out index 0 of the source array.
   */
  static final String[] tagStrings = { CurrentDate.WEEKDAY_NAMES[1], CurrentDate.WEEKDAY_NAMES[2], CurrentDate.WEEKDAY_NAMES[3], CurrentDate.WEEKDAY_NAMES[4], CurrentDate.WEEKDAY_NAMES[5], CurrentDate.WEEKDAY_NAMES[6], CurrentDate.WEEKDAY_NAMES[7] };

  public CurrentDateDayOfWeekNamePropertyEditor() {
    super(tagStrings);
  }
}
