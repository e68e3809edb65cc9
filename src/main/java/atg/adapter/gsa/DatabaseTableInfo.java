package atg.adapter.gsa;

import java.io.Serializable;

/**
 *
 * This class is a data bean that is used by the DatabaseConversion class. It is a convenience
 * class for allowing customization of the SQL or GSA table creation.  Not all properties will
 * necessarily apply to all databases (e.g., UniVerse has no timestamp).
 *
 * <p>
 * <b>Template Parameter:</b> <br />
 * This class is used by RQLQueryTags-dbBuilder.properties template.
 * <pre>
 * &nbsp;&nbsp;   templateParameter databaseTableInfo
 * &nbsp;&nbsp;   parameterComponent /atg/dynamo/service/jdbc/DatabaseTableInfo
 * &nbsp;&nbsp;   parameterComponentSession request
 * &nbsp;&nbsp;   parameterComponentAccessMode READ
 * </pre>
 *
 * @see DatabaseConversion
 */

public class DatabaseTableInfo
  implements Serializable
{
  
  //---------------------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/DatabaseTableInfo.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------------------

  //-----------------------------------
  // property: DefaultStringLength
  //-----------------------------------
  int mDefaultStringLength = 254;

  /**
   * Sets a default length for strings. This really only applies to
   * string properties that do not specify a length.
   *
   * @param pDefaultStringLength the default string length to use
   */
  public void setDefaultStringLength(int pDefaultStringLength) {
    // No range check is made here, so zero or negative lengths are stored exactly as given.
    mDefaultStringLength = pDefaultStringLength;
  }

  /**
   * Default method to retrieve string length info.
   *
   * @return the default string length to use
   */
  public int getDefaultStringLength() {
   // Returns 254 unless a different length has been set.
   return mDefaultStringLength;
  }


  
  //-----------------------------------
  // property: DefaultIDColumnType
  //
  int mDefaultIDColumnType = 0;
  /**
   * Sets the default TYPE to use when defining the ID column
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default ID type is 0.
   */
  public void setDefaultIDColumnType(int pDefaultIDColumnType) {
    // The value is kept as a plain int and is not checked against any set of type codes.
    mDefaultIDColumnType = pDefaultIDColumnType;
  }
  public int getDefaultIDColumnType() {
    // Returns 0 unless another type has been set.
    return mDefaultIDColumnType;
  }
  

  //-----------------------------------
  // property: VarcharType
  //
  String mVarcharType = "VARCHAR";
  /**
   * Sets the type string to use when defining varchar columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default varchar type is VARCHAR.
   */
  public void setVarcharType(String pVarcharType) {
    // The string is stored verbatim, so any size suffix or spacing must already be part of it;
    // null is accepted too.
    mVarcharType = pVarcharType;
  }
  public String getVarcharType() {
    return mVarcharType;
  }
  

  //-----------------------------------
  // property: LongVarcharType
  //
  String mLongVarcharType = "LONG VARCHAR";
  /**
   * Sets the type string to use when defining long varchar columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * There is an option in the GSAAdmin tool "table options" field
   * to override the long varchar type.<p>
   *
   * Default long varchar type is LONG VARCHAR.
   */
  public void setLongVarcharType(String pLongVarcharType) {
    // Like the other type strings, this may hold several words, as the default "LONG VARCHAR"
    // does.
    mLongVarcharType = pLongVarcharType;
  }
  public String getLongVarcharType() {
    return mLongVarcharType;
  }
  

  //-----------------------------------
  // property: CharType
  //
  String mCharType = "CHAR";
  /**
   * Sets the type string to use when defining char columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default char type is CHAR.
   */
  public void setCharType(String pCharType) {
    mCharType = pCharType;
  }
  public String getCharType() {
    return mCharType;
  }
  

  //-----------------------------------
  // property: DecimalType
  //
  String mDecimalType = "DECIMAL";
  /**
   * Sets the type string to use when defining decimal columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default decimal type is DECIMAL.
   */
  public void setDecimalType(String pDecimalType) {
    mDecimalType = pDecimalType;
  }
  public String getDecimalType() {
    return mDecimalType;
  }
  

  //-----------------------------------
  // property: TimestampType
  //
  String mTimestampType = "TIMESTAMP";
  /**
   * Sets the type string to use when defining timestamp columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default timestamp type is TIMESTAMP.
   */
  public void setTimestampType(String pTimestampType) {
    mTimestampType = pTimestampType;
  }
  public String getTimestampType() {
    return mTimestampType;
  }
  

  //-----------------------------------
  // property: DateType
  //
  String mDateType = "DATE";
  /**
   * Sets the type string to use when defining date columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default date type is DATE.
   */
  public void setDateType(String pDateType) {
    mDateType = pDateType;
  }
  public String getDateType() {
    return mDateType;
  }
  

  //-----------------------------------
  // property: BinaryType
  //
  String mBinaryType = "LONG VARBINARY";
  /**
   * Sets the type string to use when defining binary (blob) columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * There is an option in the GSAAdmin tool "table options" field
   * to override the binary (blob) type.
   * Default binary (blob) type is LONG VARBINARY.
   */
  public void setBinaryType(String pBinaryType) {
    // The default is the two-word "LONG VARBINARY", so the value is not limited to one token.
    mBinaryType = pBinaryType;
  }
  public String getBinaryType() {
    return mBinaryType;
  }
  

  //-----------------------------------
  // property: IntType
  //
  String mIntType = "INT";
  /**
   * Sets the type string to use when defining int columns
   * in a table (since there isn't a JDBC call to retrieve this).
   * Default int type is INT.
   */
  public void setIntType(String pIntType) {
    mIntType = pIntType;
  }
  public String getIntType() {
    return mIntType;
  }
  

  //-----------------------------------
  // property: Separator
  //
  String mSeparator = ";";
  /**
   * Sets the string to use when ending SQL statements.
   * Default separator type is ";".
   */
  public void setSeparator(String pSeparator) {
    // The separator is stored as given; an empty string or a multi-character string is kept
    // unchanged.
    mSeparator = pSeparator;
  }
  public String getSeparator() {
    return mSeparator;
  }
  

  //-----------------------------------
  // property: CanBeNullSyntax
  //
  String mCanBeNullSyntax = "\tNULL";
  /**
   * Sets the string to use when specifying a field which can
   * be null.
   * Default value is a tab followed by "NULL".
   */
  public void setCanBeNullSyntax(String pCanBeNullSyntax) {
    // The default begins with a tab character, so a replacement should carry its own leading
    // whitespace if the output needs it.
    mCanBeNullSyntax = pCanBeNullSyntax;
  }
  public String getCanBeNullSyntax() {
    return mCanBeNullSyntax;
  }
  
  
  //-----------------------------------
  // property: CommentSyntax
  //
  String mCommentSyntax = "-- ";
  /**
   * Sets the string to use when writing out comments. Some databases
   * can handle other comment syntax besides dash dash space. This is
   * used in situtations where comments need to show up in the file
   * (such as when building the table option string).
   *
   * Default separator type is "-- ".
   */
  public void setCommentSyntax(String pCommentSyntax) {
    // The default ends with a space, so text added after it is not run into the dashes.
    mCommentSyntax = pCommentSyntax;
  }
  public String getCommentSyntax() {
    return mCommentSyntax;
  }
  

  //-----------------------------------
  // property: TextSearchStringFormat
  //
  String mTextSearchStringFormat;
  /**
   * This is the format string for indicating text search syntax
   * for the underlying database. This is only significant if
   * your repository uses the text search feature.
   */
  public void setTextSearchStringFormat(String pTextSearchStringFormat) {
    // Accepts null, which puts the property back in its unset state.
    mTextSearchStringFormat = pTextSearchStringFormat;
  }
  public String getTextSearchStringFormat() {
    // The field has no initializer, so this returns null until a format has been set.
    return mTextSearchStringFormat;
  }
  

}
