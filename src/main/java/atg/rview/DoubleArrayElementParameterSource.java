package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * DoubleArrayElementParameterSource gets an element in a double array
 * for use as a parameter value.
 */
class DoubleArrayElementParameterSource implements ParameterSource {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/DoubleArrayElementParameterSource.java#2 $$Change: 651448 $";

  int mIndex1, mIndex2; // Indices into extract array
  int mSqlType; // Database type of parameter
  boolean mSqlTypeObjSpecified; // True if mSqlTypeObj should be used
  SqlType mSqlTypeObj; // Object describing database type of parameter
  PreparedStatementPutter mPutter; // Object used to put value

  /**
   * Create a new DoubleArrayElementParameterSource.
   *
   * @param pPutter defines how to put a value into the prepared statement
   * @param pIndex1 is the first index into the array
   * @param pIndex2 is the second index into the array
   * @param pSqlType is the database type of the parameter
   */
  public DoubleArrayElementParameterSource(PreparedStatementPutter pPutter, int pIndex1, int pIndex2, int pSqlType) {
    mPutter = pPutter;
    mIndex1 = pIndex1;
    mIndex2 = pIndex2;
    mSqlType = pSqlType;
    mSqlTypeObjSpecified = false;
  }

  /**
   * Create a new DoubleArrayElementParameterSource.
   *
   * @param pPutter defines how to put a value into the prepared statement
   * @param pIndex1 is the first index into the array
   * @param pIndex2 is the second index into the array
   * @param pSqlTypeObj is null or the SqlType to use
   */
  public DoubleArrayElementParameterSource(PreparedStatementPutter pPutter, int pIndex1, int pIndex2, SqlType pSqlTypeObj) {
    mPutter = pPutter;
    mIndex1 = pIndex1;
    mIndex2 = pIndex2;
    mSqlTypeObj = pSqlTypeObj;
    mSqlTypeObjSpecified = true;
  }

  /**
   * Put the parameter value.  The parameter value comes from the value of an element in a double array.
   *
   * @param pSource is the source object containing the element
   */
  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource)
         throws SQLException
  {
    // pSource must be an Object[][] and both indices must be in range. Otherwise a
    // ClassCastException or ArrayIndexOutOfBoundsException is thrown before anything is set.
    Object[][] array = (Object[][])pSource;
    Object val = array[mIndex1][mIndex2];
    // The flag, not the null check, tells the two constructors apart. A null SqlType from the
    // second constructor means the value is put without an explicit SQL type.
    if (mSqlTypeObjSpecified) {
      if (mSqlTypeObj == null) {
        mPutter.setObject(pStatement, pIndex, val);
      } else {
        mPutter.setObject(pStatement, pIndex, val, mSqlTypeObj.getSqlType());
      } /* endif */
    } else {
      mPutter.setObject(pStatement, pIndex, val, mSqlType);
    } /* endif */
    // Exactly one placeholder is filled, so the caller advances its parameter index by 1.
    return 1;
  }

  /**
   * Get the parameter value.  The parameter value comes from the value of an element in a double array.
   *
   * @param pSource is the source object containing the element
   */
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource)
         throws SQLException
  {
    Object[][] array = (Object[][])pSource;
    Object elem = array[mIndex1][mIndex2];
    SqlTypedValue val = null;
    if (mSqlTypeObjSpecified) {
      // A null mSqlTypeObj is passed through to SqlTypedValue unchanged.
      val = new SqlTypedValue(mPutter, mSqlTypeObj, elem);
    } else {
      val = new SqlTypedValue(mPutter, new SqlType(mSqlType), elem);
    } /* endif */
    return new SqlTypedValue[] { val };
  }
}
