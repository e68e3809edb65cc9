/*
 * Holds one database row as an Object array indexed by column position, with typed getters and put
 * overloads that convert between Java values and the stored forms. Columns are located through
 * AccessColumn.mIndex, so each column passed in must carry its position in the row's table; the
 * int overloads take the position directly. The stored forms are fixed: booleans as the strings
 * "T" and "F", int and long as Long, float as Float, double as Double, and dates as AccessDate.
 * The getters cast back on that basis.
 */
package atg.common.access;

import java.util.Date;

/**
 * Represents a row in a database.  This class is often subclassed so the
 * actual data in this row can be accessed via another API (e.g., Java beans).
 * The structure of AccessRow and its subclasses is intended to greatly
 * simplify the work needed to access Door.
 */
public class
AccessRow
  implements AccessConstants
{
  //---------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessRow.java#2 $$Change: 651448 $";

  /**
   * Public, and the array passed to the array constructor is used as is, so the caller and the row
   * share it.
   */
  public Object[]       data;

  //---------------------------------------------------
  public
  AccessRow (Object[] iData)
  {
    data = iData;
  }

  //-----------------------------------------
  public
  AccessRow (AccessTable iTable)
  {
    // Sized by the table's size(); every slot starts null until a put fills it.
    data = new Object[iTable.size()];
  }

    /**
     * doesn't do ANY conversion, just gets the object as stored
     */
  public final Object
  dataAt (int iIndex)
  {
    return data[iIndex];
  }

  //-----------------
  // Object extractors
  //-----------------
  public final Object
  get (AccessColumn iColumn)
  {
    // Throws ArrayIndexOutOfBoundsException when the column's index lies outside the array.
    return data[iColumn.mIndex];
  }

  //-----------------
  // change the data at the column
  //-----------------
  public final void
  put(AccessColumn iColumn, Object iValue)
  {
    data[iColumn.mIndex] = iValue;
  }

  //-----------------
  // change the data at the column
  //-----------------
  public final void
  put(int iIndex, Object iValue)
  {
    data[iIndex] = iValue;
  }

  //-----------------
  // String extractors
  //-----------------
  public final String
  getString (AccessColumn iColumn)
  {
    try {
      // A null slot casts to null and is returned as null; a non-String value such as Long 42
      // falls back to toString and gives "42".
      return (String) data[iColumn.mIndex];
    } catch (ClassCastException e) {
      return data[iColumn.mIndex].toString();
    }
  }

  //-----------------
  public final String
  getString (int iIndex)
  {
    try {
      return (String) data[iIndex];
    } catch (ClassCastException e) {
      return data[iIndex].toString();
    }
  }

  //-----------------
  // Boolean extractors/ insertors
  //-----------------
  public final boolean
  getBooleanValue (AccessColumn iColumn)
  {
    // True only for a stored string equal to "T"; "F" or any other value gives false, and a null
    // slot throws NullPointerException.
    return data[iColumn.mIndex].equals("T");
  }

  //-----------------
  public final boolean
  getBooleanValue (int iIndex)
  {
    return data[iIndex].equals("T");
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, boolean iValue)
  {
    // Stored as "T" or "F" so that getBooleanValue can read it back by string equality.
    data[iColumn.mIndex] = (iValue ? "T" : "F");
  }

  //-----------------
  public final void
  put (int iIndex, boolean iValue)
  {
    data[iIndex] = (iValue ? "T" : "F");
  }

  //-----------------
  // Integer extractors
  //-----------------
  public final int
  getIntValue (AccessColumn iColumn)
  {
    // Any Number is accepted, so values from the int, long, float or double puts all read back; a
    // stored double 3.7 yields 3 by truncation.
    return ((Number)data[iColumn.mIndex]).intValue();
  }

  //-----------------
  public final int
  getIntValue (int iIndex)
  {
    return ((Number)data[iIndex]).intValue();
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, int iValue)
  {
    // The int is widened and boxed as a Long, the same form the long put stores, so both
    // getIntValue and getLongValue read it.
    data[iColumn.mIndex] = new Long(iValue);
  }

  //-----------------
  public final void
  put (int iIndex, int iValue)
  {
    data[iIndex] = new Long(iValue);
  }

  //-----------------
  // Long extractors
  //-----------------
  public final long
  getLongValue (AccessColumn iColumn)
  {
    return ((Number)data[iColumn.mIndex]).longValue();
  }

  //-----------------
  public final long
  getLongValue (int iIndex)
  {
    return ((Number)data[iIndex]).longValue();
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, long iValue)
  {
    data[iColumn.mIndex] = new Long(iValue);
  }

  //-----------------
  public final void
  put (int iIndex, long iValue)
  {
    data[iIndex] = new Long(iValue);
  }

  //-----------------
  // Floatextractors
  //-----------------
  public final float
  getFloatValue (AccessColumn iColumn)
  {
    return ((Number)data[iColumn.mIndex]).floatValue();
  }

  //-----------------
  public final float
  getFloatValue (int iIndex)
  {
    return ((Number)data[iIndex]).floatValue();
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, float iValue)
  {
    data[iColumn.mIndex] = new Float(iValue);
  }

  //-----------------
  public final void
  put (int iIndex, float iValue)
  {
    data[iIndex] = new Float(iValue);
  }

  //-----------------
  // Double extractors
  //-----------------
  public final double
  getDoubleValue (AccessColumn iColumn)
  {
    return ((Number)data[iColumn.mIndex]).doubleValue();
  }

  //-----------------
  public final double
  getDoubleValue (int iIndex)
  {
    return ((Number)data[iIndex]).doubleValue();
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, double iValue)
  {
    data[iColumn.mIndex] = new Double(iValue);
  }

  //-----------------
  public final void
  put (int iIndex, double iValue)
  {
    data[iIndex] = new Double(iValue);
  }

  //-----------------
  // Date extractors
  //-----------------
  public final Date
  getDate (AccessColumn iColumn)
  {
    // The slot must hold an AccessDate, as the Date puts store; a null slot throws
    // NullPointerException, and the fraction is not carried into the Date.
    return ((AccessDate)data[iColumn.mIndex]).toDate();
  }

  //-----------------
  public final Date
  getDate (AccessColumn iColumn, Date oDate)
  {
    // Fills and returns the given Date instead of allocating one.
    return ((AccessDate)data[iColumn.mIndex]).toDate(oDate);
  }

  //-----------------
  public final Date
  getDate (int iIndex)
  {
    return ((AccessDate)data[iIndex]).toDate();
  }

  //-----------------
  public final Date
  getDate (int iIndex, Date oDate)
  {
    return ((AccessDate)data[iIndex]).toDate(oDate);
  }

  //-----------------
  public final void
  put (AccessColumn iColumn, Date iValue)
  {
    // Converts through AccessDate(Date), so the stored fraction is 0, and a java.sql.Date value is
    // stored with time fields of zero.
    data[iColumn.mIndex] = new AccessDate(iValue);
  }

  //-----------------
  public final void
  put (int iIndex, Date iValue)
  {
    data[iIndex] = new AccessDate(iValue);
  }
}
