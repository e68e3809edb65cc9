package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;

import java.sql.PreparedStatement;

/**
 * This parameter source returns the elementNumber element from the Object[] passed in.
 *
 * @see ParameterSource
 */

class ArrayElementParameterSource
  implements ParameterSource
{
  //-------------------------------------
  // CLASS VERSION
  //-------------------------------------

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ArrayElementParameterSource.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  int mIndex;
  int mSqlType;
  /**
   * Records which constructor was used: true means use mSqlTypeObj, even when null, and false
   * means use the int mSqlType.
   */
  boolean mSqlTypeObjSpecified;
  SqlType mSqlTypeObj;
  PreparedStatementPutter mPutter;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Construct an ArrayElementParameterSource that returns a single parameter
   * from the Object[] passed in, at index pIndex.  pSqlType identifies the 
   * SQL type that the parameter will be passed with to the resulting
   * PreparedStatement.
   */

  public ArrayElementParameterSource(PreparedStatementPutter pPutter, int pIndex,
                                     int pSqlType)
  {
    mPutter = pPutter;
    mIndex = pIndex;
    mSqlType = pSqlType;
    mSqlTypeObjSpecified = false;    
  }

  /**
   * Construct an ArrayElementParameterSource that returns a single parameter
   * from the Object[] passed in, at index pIndex.  pSqlTypeObj is passed directly
   * to the resulting PreparedStatement.
   */

  public ArrayElementParameterSource(PreparedStatementPutter pPutter, int pIndex,
                                     SqlType pSqlTypeObj)
  {
    mPutter = pPutter;
    mIndex = pIndex;
    mSqlTypeObj = pSqlTypeObj;
    mSqlTypeObjSpecified = true;
  }

  //-------------------------------------
  // ParameterSource interface
  //-------------------------------------

  // ArrayElementParameterSource:ParameterSource
  public int setPreparedStatementParameters(PreparedStatement pStatement,
                                            int pIndex, Object pSource)
    throws java.sql.SQLException
  {
    // pSource must be an Object[] with more than mIndex elements; otherwise this throws
    // ClassCastException or ArrayIndexOutOfBoundsException.
    Object[] array = (Object [])pSource;
    Object val = array[mIndex];

    if (mSqlTypeObjSpecified) {
      // A null SqlType object sets the value with no SQL type, leaving the mapping to the putter.
      if (mSqlTypeObj == null) {
        mPutter.setObject(pStatement, pIndex, val);
      } else {
        mPutter.setObject(pStatement, pIndex, val, mSqlTypeObj.getSqlType());
      }
    } else {
      mPutter.setObject(pStatement, pIndex, val, mSqlType);
    }	    
    // Always fills exactly one placeholder, at pIndex.
    return 1;
  }

  // ArrayElementParameterSource:ParameterSource
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource)
    throws java.sql.SQLException
  {
    Object[] array = (Object [])pSource;
    SqlTypedValue val = null;
    
    // The object form passes mSqlTypeObj as is, even when null; the int form builds a new SqlType
    // on every call.
    if (mSqlTypeObjSpecified) {
      val = new SqlTypedValue(mPutter, mSqlTypeObj, array[mIndex]);
    } else {
      val = new SqlTypedValue(mPutter, new SqlType(mSqlType), array[mIndex]);
    }

    return new SqlTypedValue[] { val };
  }
}
