/*
 * Sets one parameter of a PreparedStatement by choosing a setter from the value's runtime class
 * and, when given, its java.sql.Types type. Both public setObject forms lead into put. put handles
 * null first, then the setObject-for-everything flag, then a chain of instanceof tests that ends
 * in setObject for any other class. The five flags are fixed at construction and only read
 * afterwards; the stream flags matter only when the caller passes a long text or binary type.
 */
package atg.core.jdbc;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Puts Java values on a PreparedStatement with the typed setter that fits
 * the value's class (setString, setInt, setTimestamp...), as drivers
 * handle those better than setObject.  Flags choose whether setObject is
 * used for everything, and whether long text and binary values (of type
 * LONGVARCHAR, CLOB, LONGVARBINARY, BLOB) are passed as streams.
 *
 * @version $Id: //product/DAS/Java/atg/core/jdbc/PreparedStatementPutter.java $
 */
public class PreparedStatementPutter
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/jdbc/PreparedStatementPutter.java $";

  /**
   * When true, put hands every non-null value to setObject, so the typed setters and stream flags
   * below are skipped.
   */
  boolean mUseSetObject;
  boolean mUseSetBinaryStream;
  boolean mUseSetAsciiStream;
  boolean mUseSetUnicodeStream;
  boolean mUseSetCharacterStream;

  //-------------------------------------
  /** Typed setters, binary and ASCII streams for long values. */
  public PreparedStatementPutter() {
    // In order the flags are setObject, binary, ASCII, unicode and character, so long byte arrays
    // go as binary streams, long all-ASCII strings go as ASCII streams, and other strings use
    // setString.
    this(false, true, true, false, false);
  }

  //-------------------------------------
  public PreparedStatementPutter(boolean pUseSetObject, boolean pUseSetBinaryStream,
                                 boolean pUseSetAsciiStream, boolean pUseSetUnicodeStream,
                                 boolean pUseSetCharacterStream) {
    mUseSetObject = pUseSetObject;
    mUseSetBinaryStream = pUseSetBinaryStream;
    mUseSetAsciiStream = pUseSetAsciiStream;
    mUseSetUnicodeStream = pUseSetUnicodeStream;
    mUseSetCharacterStream = pUseSetCharacterStream;
  }

  //-------------------------------------
  /** Puts the value, its SQL type taken from its class. */
  public void setObject(PreparedStatement pStatement, int pIndex, Object pValue) throws SQLException {
    // Types.OTHER is only a placeholder: with pTypeKnown false, put never reads pSqlType.
    put(pStatement, pIndex, pValue, false, Types.OTHER);
  }

  //-------------------------------------
  /** Puts the value as the given java.sql.Types type. */
  public void setObject(PreparedStatement pStatement, int pIndex, Object pValue, int pSqlType)
    throws SQLException
  {
    put(pStatement, pIndex, pValue, true, pSqlType);
  }

  //-------------------------------------
  void put(PreparedStatement pStatement, int pIndex, Object pValue, boolean pTypeKnown, int pSqlType)
    throws SQLException
  {
    if (pValue == null) {
      // Without a type the null is left to the driver's setObject; with one, setNull tells it the
      // column type.
      if (pTypeKnown) pStatement.setNull(pIndex, pSqlType);
      else pStatement.setObject(pIndex, null);
      return;
    }
    if (mUseSetObject) {
      if (pTypeKnown) pStatement.setObject(pIndex, pValue, pSqlType);
      else pStatement.setObject(pIndex, pValue);
      return;
    }
    // Streams are considered only for these four types and only when the caller gave a type, so
    // the three-argument setObject never streams.
    boolean longType = pTypeKnown && (pSqlType == Types.LONGVARCHAR || pSqlType == Types.CLOB ||
                                      pSqlType == Types.LONGVARBINARY || pSqlType == Types.BLOB);
    if (pValue instanceof String) {
      String s = (String) pValue;
      // The unicode flag also selects setCharacterStream; the length passed is the string's char
      // count.
      if (longType && (mUseSetCharacterStream || mUseSetUnicodeStream))
        pStatement.setCharacterStream(pIndex, new StringReader(s), s.length());
      else if (longType && mUseSetAsciiStream && isAscii(s))
        pStatement.setAsciiStream(pIndex, new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII)), s.length());
      else
        pStatement.setString(pIndex, s);
    }
    else if (pValue instanceof byte[]) {
      byte[] b = (byte[]) pValue;
      if (longType && mUseSetBinaryStream)
        pStatement.setBinaryStream(pIndex, new ByteArrayInputStream(b), b.length);
      else
        pStatement.setBytes(pIndex, b);
    }
    else if (pValue instanceof Integer) pStatement.setInt(pIndex, ((Integer) pValue).intValue());
    else if (pValue instanceof Long) pStatement.setLong(pIndex, ((Long) pValue).longValue());
    else if (pValue instanceof Short) pStatement.setShort(pIndex, ((Short) pValue).shortValue());
    else if (pValue instanceof Byte) pStatement.setByte(pIndex, ((Byte) pValue).byteValue());
    else if (pValue instanceof Double) pStatement.setDouble(pIndex, ((Double) pValue).doubleValue());
    else if (pValue instanceof Float) pStatement.setFloat(pIndex, ((Float) pValue).floatValue());
    else if (pValue instanceof BigDecimal) pStatement.setBigDecimal(pIndex, (BigDecimal) pValue);
    else if (pValue instanceof Boolean) {
      // A Boolean aimed at a column of another known type, e.g. Types.INTEGER, is stored as 1 or
      // 0; with no type, or with BOOLEAN or BIT, it goes through setBoolean.
      if (pTypeKnown && pSqlType != Types.BOOLEAN && pSqlType != Types.BIT)
        pStatement.setInt(pIndex, ((Boolean) pValue).booleanValue() ? 1 : 0);
      else
        pStatement.setBoolean(pIndex, ((Boolean) pValue).booleanValue());
    }
    else if (pValue instanceof Timestamp) pStatement.setTimestamp(pIndex, (Timestamp) pValue);
    else if (pValue instanceof java.sql.Date) pStatement.setDate(pIndex, (java.sql.Date) pValue);
    else if (pValue instanceof java.sql.Time) pStatement.setTime(pIndex, (java.sql.Time) pValue);
    else if (pValue instanceof java.util.Date) {
      // Timestamp, java.sql.Date and java.sql.Time extend java.util.Date, so they must be tested
      // above; anything else reaching here is rebuilt from its millisecond time as the type asked
      // for, Timestamp by default.
      long time = ((java.util.Date) pValue).getTime();
      if (pTypeKnown && pSqlType == Types.DATE) pStatement.setDate(pIndex, new java.sql.Date(time));
      else if (pTypeKnown && pSqlType == Types.TIME) pStatement.setTime(pIndex, new java.sql.Time(time));
      else pStatement.setTimestamp(pIndex, new Timestamp(time));
    }
    else if (pTypeKnown) pStatement.setObject(pIndex, pValue, pSqlType);
    else pStatement.setObject(pIndex, pValue);
  }

  //-------------------------------------
  static boolean isAscii(String pStr) {
    // An empty string counts as ASCII.
    for (int i = 0; i < pStr.length(); i++)
      if (pStr.charAt(i) > 127) return false;
    return true;
  }
}
