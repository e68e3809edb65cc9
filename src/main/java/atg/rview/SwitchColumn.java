/*
 * Maps case strings to classes and back through two Hashtables filled by addSwitchCase. When
 * binding, the case value of the source object's runtime class is written as one string parameter,
 * either directly with setString or wrapped as a VARCHAR SqlTypedValue that carries the putter.
 */
package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;
import atg.service.dynamo.LangLicense;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

class SwitchColumn implements ParameterSource {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SwitchColumn.java#2 $$Change: 651448 $";

  static ResourceBundle sResources = ResourceBundle.getBundle("atg.rview.RelationalViewResources", LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  //-------------------------------------
  PreparedStatementPutter mPutter;

  Class mBaseClass=null;
  Dictionary mCaseValueToClass = new Hashtable();
  Dictionary mClassToCaseValue = new Hashtable();
  static SqlType sStringSqlType = new SqlType(Types.VARCHAR);

  public boolean isReadOnly() { return mReadOnly; }
  boolean mReadOnly;
  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SwitchColumn(PreparedStatementPutter pPutter, Class pBaseClass, boolean pReadOnly) {
    this.mPutter=pPutter;
    this.mBaseClass=pBaseClass;
    this.mReadOnly=pReadOnly;
  }


  //-------------------------------------
  // Operations
  //-------------------------------------

  public void addSwitchCase(String pCaseValue, Class pClass) {
    mCaseValueToClass.put(pCaseValue, pClass);
    // Registering the same string for a second class overwrites the forward entry but leaves the
    // first class's reverse entry in place, so both classes then write that string.
    mClassToCaseValue.put(pClass, pCaseValue);
  }

  public Class getClassFromCaseValue(String pValue) {
    if (pValue==null) return null;
    Class ret=(Class) mCaseValueToClass.get(pValue);
    // An unregistered non-null value falls back to mBaseClass, so a string with no case gives the
    // base class, while a null value gives null.
    if (ret==null) ret=mBaseClass;
    return ret;
  }

  public String getCaseValueFromClass(Class pClass) {
    if (pClass==null) return null;
    // Lookup is by exact class, so a subclass of a registered class that was not itself registered
    // yields null.
    return (String) mClassToCaseValue.get(pClass);
  }

  String getCaseValue(Object pSource) throws SQLException {
    // A null source throws NullPointerException here.
    return getCaseValueFromClass(pSource.getClass());
  }

  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource) throws SQLException {
    pStatement.setString(pIndex, getCaseValue(pSource));
    return 1;
  }

  public SqlTypedValue[] getPreparedStatementParameters(Object pSource) throws SQLException {
    String caseValue=getCaseValue(pSource);
    SqlTypedValue val = new SqlTypedValue(mPutter, sStringSqlType, caseValue);
    return new SqlTypedValue[] {val};
  }
}
