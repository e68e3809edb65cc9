/*
 * Binds one value, with an optional SqlType, into a prepared statement through a
 * PreparedStatementPutter; as a ParameterSource it always supplies exactly one parameter and
 * ignores the source object it is handed.
 */
package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SqlTypedValue implements ParameterSource {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SqlTypedValue.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The SQL type.
   **/
  public SqlType getType() { return mType; }
  SqlType mType;

  //---------------------------------------
  /**
   * The actual value.
   **/
  public Object getValue() { return mValue; }
  Object mValue;

  //---------------------------------------
  /**
   * The putter used to put the value into a prepared statement.
   **/
  PreparedStatementPutter mPutter;

  //-------------------------------------
  // Constructors
  //-------------------------------------

public SqlTypedValue(PreparedStatementPutter pPutter, SqlType pType, Object pValue) {
    mPutter=pPutter;
    this.mType=pType;
    this.mValue=pValue;
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource) throws SQLException {
    // With no SqlType the putter is called without a SQL type code; otherwise the java.sql.Types
    // code held by the SqlType is passed along.
    if (getType()==null) mPutter.setObject(pStatement, pIndex, getValue());
    else mPutter.setObject(pStatement, pIndex, getValue(), getType().getSqlType());
    // Returning 1 tells the caller one placeholder was filled, so the next parameter goes at
    // pIndex + 1.
    return 1;
  }

  public SqlTypedValue[] getPreparedStatementParameters(Object pSource) throws SQLException {
    // Expanding this source yields just itself, which lets SqlStatement.addParameterSource with a
    // source object add these entries one by one.
    return new SqlTypedValue[] {this};
  }
}
