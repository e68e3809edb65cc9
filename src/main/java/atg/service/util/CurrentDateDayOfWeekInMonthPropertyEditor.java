/*
 * Property editor offering the choices "1" through "5", each mapped to the matching int value, for
 * the week-in-month setting of a day of week.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

public class CurrentDateDayOfWeekInMonthPropertyEditor extends TaggedPropertyEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDateDayOfWeekInMonthPropertyEditor.java#2 $$Change: 651448 $";
  static final String[] tagStrings = { "1", "2", "3", "4", "5" };

  static final int[] tagValues = { 1, 2, 3, 4, 5 };

  public CurrentDateDayOfWeekInMonthPropertyEditor() {
    super(tagStrings, tagValues);
  }
}
