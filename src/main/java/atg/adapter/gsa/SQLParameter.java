package atg.adapter.gsa;

import atg.repository.CompositeKey;
import atg.repository.RepositoryItem;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A parameter of a GSA SQL statement: a value, and the property it stands for (which gives its
 * SQL type). For a value that fills several columns (a composite id) the index says which part
 * the parameter is.
 */
public class SQLParameter
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SQLParameter.java#2 $$Change: 651448 $";

  Object mValue;
  GSAPropertyDescriptor mPropertyDescriptor;
  int mIndex = -1;
  boolean mReversed;

  public SQLParameter(Object pValue) {
    mValue = pValue;
  }

  public SQLParameter(Boolean pValue) {
    mValue = pValue;
  }

  public SQLParameter(String pValue) {
    mValue = pValue;
  }

  public SQLParameter(java.sql.Timestamp pValue) {
    mValue = pValue;
  }

  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue) {
    mPropertyDescriptor = pPropertyDescriptor;
    mValue = pValue;
  }

  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue, int pIndex) {
    this(pPropertyDescriptor, pValue);
    mIndex = pIndex;
  }

  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue, boolean pReversed) {
    this(pPropertyDescriptor, pValue);
    mReversed = pReversed;
  }

  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue, int pIndex, boolean pReversed) {
    this(pPropertyDescriptor, pValue, pIndex);
    mReversed = pReversed;
  }

  /** the value bound: for a composite value, its part at the index */
  public Object getValue() {
    Object v = mValue;
    if (v instanceof GSAItem)
      v = ((GSAItem)v).getRawRepositoryId();
    else if (v instanceof RepositoryItem)
      v = ((RepositoryItem)v).getRepositoryId();
    if (v instanceof CompositeKey) {
      Object[] parts = ((CompositeKey)v).getValues();
      v = (parts.length == 1) ? parts[0] : parts[Math.max(0, mIndex)];
    }
    else if (v instanceof Object[]) {
      v = ((Object[])v)[Math.max(0, mIndex)];
    }
    if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp)
        && !(v instanceof java.sql.Time))
      v = new java.sql.Timestamp(((java.util.Date)v).getTime());
    return v;
  }

  public GSAPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** binds the parameter at an index of a statement */
  public void set(PreparedStatement pStatement, int pIndex) throws SQLException {
    Object v = getValue();
    if (v == null) {
      int type = java.sql.Types.VARCHAR;
      if (mPropertyDescriptor != null && mPropertyDescriptor.getJDBCTypes() != null)
        type = mPropertyDescriptor.getJDBCTypes()[Math.max(0, Math.min(mIndex, mPropertyDescriptor.getJDBCTypes().length - 1))];
      pStatement.setNull(pIndex, type);
    }
    else {
      pStatement.setObject(pIndex, v);
    }
  }

  public String toString() {
    return String.valueOf(getValue());
  }
}
