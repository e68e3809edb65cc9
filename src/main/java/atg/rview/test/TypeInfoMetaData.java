/*
 * Holds one type description as bean properties, each with a getter and a setter, so a row can be
 * filled field by field: type name, JDBC type code, precision, literal prefix and suffix, creation
 * parameters, nullability and case sensitivity.
 */
package atg.rview.test;

/** a row of DatabaseMetaData.getTypeInfo, read through a result set processor */
public class TypeInfoMetaData {
  String mTypeName;
  /**
   * An int code that compares directly with the java.sql.Types constants.
   */
  int mDataType;
  int mPrecision;
  String mLiteralPrefix;
  String mLiteralSuffix;
  String mCreateParams;
  boolean mNullable;
  boolean mCaseSensitive;
  public String getTypeName() { return mTypeName; }
  public void setTypeName(String p) { mTypeName = p; }
  public int getDataType() { return mDataType; }
  public void setDataType(int p) { mDataType = p; }
  public int getPrecision() { return mPrecision; }
  public void setPrecision(int p) { mPrecision = p; }
  public String getLiteralPrefix() { return mLiteralPrefix; }
  public void setLiteralPrefix(String p) { mLiteralPrefix = p; }
  public String getLiteralSuffix() { return mLiteralSuffix; }
  public void setLiteralSuffix(String p) { mLiteralSuffix = p; }
  public String getCreateParams() { return mCreateParams; }
  public void setCreateParams(String p) { mCreateParams = p; }
  public boolean isNullable() { return mNullable; }
  public void setNullable(boolean p) { mNullable = p; }
  public boolean isCaseSensitive() { return mCaseSensitive; }
  public void setCaseSensitive(boolean p) { mCaseSensitive = p; }
  /**
   * Shows only the name and code, for example TypeInfoMetaData(VARCHAR 12), leaving out the other
   * properties.
   */
  public String toString() { return "TypeInfoMetaData(" + mTypeName + " " + mDataType + ")"; }
}
