package atg.core.util;

import java.util.Date;

/**
 * Thrown by a date property editor when the text gives only two digits
 * of the year. The editor still calculates a date, which the exception
 * carries.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/TwoDigitYearException.java $
 */
public class TwoDigitYearException extends IllegalArgumentException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/TwoDigitYearException.java $";

  static final long serialVersionUID = 1L;

  Date mCalculatedDate;

  //-------------------------------------
  public TwoDigitYearException(String pMessage, Date pCalculatedDate) {
    super(pMessage);
    mCalculatedDate = pCalculatedDate;
  }

  //-------------------------------------
  /** Returns the date calculated from the two-digit year. */
  public Date getCalculatedDate() {
    return mCalculatedDate;
  }
}
