package atg.service.datacollection;

import atg.core.util.NumberFormat;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FormatField
  implements Serializable
{
  //-------------------------------------
  /**
   * class version string
   **/
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormatField.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The type of this format field, string or variable. (string constants below)
   **/
  public static final int PROPERTY_TYPE = 1; // property of nucleus
  public static final int STRING_TYPE = 2;  // string, spit back verbatim
  public static final int VARIABLE_TYPE = 3; // "variable", completator specified

  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /** Lazily initialized pointer to the dateFormat that can correspond to 
   * {@link #DEFAULT_DATE_FORMAT}
   **/
  SimpleDateFormat mDateFormat = null;

  /**
   * the name of the field to replace
   **/
  String mName;
  public synchronized void setName(String pName) { mName = pName; }
  public synchronized String getName() { return mName; }

  /** 
   * the type of this format field, string or variable. (values are constants above)
   * @see #PROPERTY_TYPE
   * @see #STRING_TYPE
   * @see #VARIABLE_TYPE
   **/
  int mType;
  public synchronized void setType(int pType) { mType = pType; }
  public synchronized int getType() { return mType; }
  
  //-------------------------------------
  /**
   * The format of the field, if specified
   **/
  String mFormat = null;
  /**
   * The format of the field, if specified (used as a
   * {@link java.text.SimpleDateFormat} pattern)
   **/
  public synchronized void setFormat(String pFormat) { 
    mFormat = pFormat; 
    // Every format change rebuilds mDateFormat. A null format resets the formatter to the default
    // pattern while mFormat stays null.
    setDateFormat(mFormat);
  }
  public synchronized String getFormat() { return mFormat; }

  /** 
   * Set the dateFormat for this field.
   * Only formats for DateFormat are supported.
   **/
  synchronized void setDateFormat(String pFormat) {
    // Null falls back to DEFAULT_DATE_FORMAT. An invalid pattern makes SimpleDateFormat throw
    // IllegalArgumentException.
    if(pFormat==null) {
      pFormat=DEFAULT_DATE_FORMAT;
    }
    mDateFormat = new SimpleDateFormat(pFormat);
    mDateFormat.setCalendar(GregorianCalendar.getInstance());
  }
  /**
   * Format our format field with a particular date.
   **/
  public void appendDate(Date pDate, StringBuffer pBuffer) {
    // An unset format becomes the default pattern on first use, which also builds mDateFormat.
    if (mFormat==null) setFormat(DEFAULT_DATE_FORMAT);
    // The default pattern takes the hand-built path through the formatter's own calendar. Any
    // other pattern goes through SimpleDateFormat.
    if (mFormat.equals(DEFAULT_DATE_FORMAT)) {
      Calendar cal = mDateFormat.getCalendar();
      cal.setTime(pDate);
      appendDefaultDateFormat(pBuffer,cal);
    } else {
      // special DateFormat parsing
      pBuffer.append(mDateFormat.format(pDate));
    }
  }

  /**
   * For debugging and overriding purposes, format the field for configuration 
   * as a FormatLogger FormatField.
   **/
  @Override
  public synchronized String toString() {
    // This rebuilds the text the editor parses: %name for variables, 'name' for strings, a plain
    // name for properties, then :format if one is set.
    StringBuffer s = new StringBuffer();
    if (mType == VARIABLE_TYPE)
      s.append('%');
    if (mType == STRING_TYPE)
      s.append('\'');
    s.append(mName);
    if (mType == STRING_TYPE)
      s.append('\'');
    if (mFormat != null) {
      s.append(':');
      s.append(mFormat); 
    }
    return s.toString();
  }

  /**
   * Do the fastest possible rendering of a date to a String that
   * we can
   **/
  static void appendDefaultDateFormat(StringBuffer pBuffer, Calendar pCalendar) {
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.YEAR), 4);
    pBuffer.append("-");
    // Calendar months start at 0, so January is 0 and prints as 01. Every field is zero-padded to
    // its fixed width.
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.MONTH)+1, 2);
    pBuffer.append("-");
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.DAY_OF_MONTH), 2);
    pBuffer.append(" ");
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.HOUR_OF_DAY), 2);
    pBuffer.append(":");
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.MINUTE), 2);
    pBuffer.append(":");
    NumberFormat.appendFixedWidth(pBuffer, pCalendar.get(Calendar.SECOND), 2);
  }

}
