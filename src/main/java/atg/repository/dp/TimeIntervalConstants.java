/*
 * Holds the name under which TimeInterval registers, its display texts, and the keys of the
 * descriptor attributes it reads: the interval unit, the start and end date property names, and
 * the start and end date constants.
 */
package atg.repository.dp;

public interface TimeIntervalConstants
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/TimeIntervalConstants.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  static final String DERIVATION_NAME = "timeInterval";
  static final String DISPLAY_NAME = "Time Interval";
  static final String SHORT_DESCRIPTION = "This property computed the time interval between two timstamps.";

  /**
   * Its value selects the unit, from "year" down to "millisecond".
   */
  static final String ATTR_TIMSTAMPINTERVAL = "timeStampInterval";
  static final String ATTR_DATEPROPERTYNAME1 = "datePropertyName1";
  static final String ATTR_DATEPROPERTYNAME2 = "datePropertyName2";
  static final String ATTR_DATECONSTANT1 = "dateConstant1";
  static final String ATTR_DATECONSTANT2 = "dateConstant2";

}
