/*
 * Holds a calendar date and time as separate public integer fields, with a full year and a 1-based
 * month, plus a long fraction of a second. It converts to and from java.util.Date, which counts
 * years from 1900 and months from 0, so the constructor and toDate shift by 1900 and by 1.
 * compareTo orders two dates field by field. flatten and unflatten write and read the seven fields
 * in one fixed order for the Flattenable interface.
 */
package atg.common.access;

import atg.core.io.Flatten;
import atg.core.io.Flattenable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * Simple class to hold complete date information.
*/

public class
AccessDate
  implements Serializable, Flattenable

{
  /**
   * Pins the serialization id instead of letting Java compute it from the class shape.
   */
  static final long serialVersionUID = 8219331544276699304L;

    //-----------------------------------
    // CLASS VERSION
    //-----------------------------------

    public static final String  CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessDate.java#2 $$Change: 651448 $";

  // -------------------------------------
  //  member variables
  // -------------------------------------

  public int  mYear;
  public int  mMonth;
  public int  mDay;
  public int  mHour;
  public int  mMinute;
  public int  mSecond;
  public long mFraction;

  // -------------------------------------
  //  constructors
  // -------------------------------------

  public
  AccessDate ()
  {
    mYear     = 0;
    mMonth    = 0;
    mDay      = 0;
    mHour     = 0;
    mMinute   = 0;
    mSecond   = 0;
    mFraction = 0L;
  }

  //-------------------------------------
  public
  AccessDate (Date pDate)
  {
    // getYear is years since 1900 and getMonth is 0-based; a Date for 5 March 2001 gives 101 and
    // 2, stored as 2001 and 3.
    mYear   = 1900 + pDate.getYear();
    mMonth  = pDate.getMonth() + 1;
    mDay    = pDate.getDate();
    // A java.sql.Date throws IllegalArgumentException from its time getters, so such dates fall
    // back to midnight; the fraction is 0 in both paths.
    try {
      mHour   = pDate.getHours();
      mMinute = pDate.getMinutes();
      mSecond = pDate.getSeconds();
      mFraction = 0L;
    }

    catch ( IllegalArgumentException exc ) {
      mHour   = 0;
      mMinute = 0;
      mSecond = 0;
      mFraction = 0L;
    }
  }

  //-------------------------------------
  public
  AccessDate (int pYear, int pMonth, int pDay,
          int pHour, int pMinute, int pSecond, long pFraction)
  {
    mYear     = pYear;
    mMonth    = pMonth;
    mDay      = pDay;
    mHour     = pHour;
    mMinute   = pMinute;
    mSecond   = pSecond;
    mFraction = pFraction;
  }

  // -------------------------------------
  //  methods
  // -------------------------------------

  public String
  toString ()
  {
    String outString;
    // No zero padding is applied, and the fraction is divided by 1,000,000; 5 March 2001 09:07:00
    // with fraction 250000000 prints "3/5/2001 9:7:0:250".
    outString = mMonth + "/" + mDay + "/" + mYear + " " + mHour
        + ":" + mMinute + ":" + mSecond + ":" + mFraction / 1000000L;
    return outString;
  }

  //-------------------------------------
  public Date
  toDate ()
  {
    // mFraction is dropped, and the deprecated Date constructor interprets the fields in the
    // default time zone.
    return new Date (mYear - 1900, mMonth - 1, mDay,
              mHour, mMinute, mSecond);
  }

  //-------------------------------------
  public Date
  toDate (Date pDate)
  {
      // Mutates and returns the caller's Date instead of allocating one; the fraction is not
      // carried over.
      pDate.setYear (mYear - 1900);
      pDate.setMonth (mMonth - 1);
      pDate.setDate (mDay);
      pDate.setHours (mHour);
      pDate.setMinutes (mMinute);
      pDate.setSeconds (mSecond);
      return pDate;
  }

  //------------------------------------------
  public int
  compareTo (AccessDate iDate)
  {
    // The most significant field decides first, so 2001-12-31 orders before 2002-01-01 whatever
    // the later fields hold; 0 means all seven fields are equal.
    if (mYear < iDate.mYear) return -1;
    if (mYear > iDate.mYear) return 1;
    if (mMonth < iDate.mMonth) return -1;
    if (mMonth > iDate.mMonth) return 1;
    if (mDay < iDate.mDay) return -1;
    if (mDay > iDate.mDay) return 1;
    if (mHour < iDate.mHour) return -1;
    if (mHour > iDate.mHour) return 1;
    if (mMinute < iDate.mMinute) return -1;
    if (mMinute > iDate.mMinute) return 1;
    if (mSecond < iDate.mSecond) return -1;
    if (mSecond > iDate.mSecond) return 1;
    if (mFraction < iDate.mFraction) return -1;
    if (mFraction > iDate.mFraction) return 1;

    return 0;
  }
  // -------------------------------------
  //  Flattenable interface
  // -------------------------------------

 public void
  flatten ( DataOutput out )
    throws IOException
  {
    // The write order here must match the read order in unflatten exactly.
    Flatten.flatten( mYear, out );
    Flatten.flatten( mMonth, out );
    Flatten.flatten( mDay, out );
    Flatten.flatten( mHour, out );
    Flatten.flatten( mMinute, out );
    Flatten.flatten( mSecond, out );
    Flatten.flatten( mFraction, out );
  }

  // -------------------------------------

  public void
  unflatten ( DataInput in )
    throws IOException
  {
    // Expects Flatten.unflatten to return an Integer for each int field and a Long for the
    // fraction, in the order flatten wrote them; any other type throws ClassCastException.
    mYear = ((Integer)Flatten.unflatten(in)).intValue();
    mMonth = ((Integer)Flatten.unflatten(in)).intValue();
    mDay = ((Integer)Flatten.unflatten(in)).intValue();
    mHour = ((Integer)Flatten.unflatten(in)).intValue();
    mMinute = ((Integer)Flatten.unflatten(in)).intValue();
    mSecond = ((Integer)Flatten.unflatten(in)).intValue();
    mFraction = ((Long)Flatten.unflatten(in)).longValue();
  }

    public static void
  main (String pArgs[])
  {
    // With -v as the first argument it prints a blank line and the version string, then exits with
    // status 1; otherwise it does nothing.
    if (pArgs.length > 0 && pArgs[0].equals("-v")) {
      System.out.println("");
      System.out.println(CLASS_VERSION);

      System.exit(1);
    }
  }
} // AccessDate
