package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A query given as a complete SQL statement (or stored procedure call) that returns the ids of
 * the items and, after them, the columns of the returned properties. Its parameters are the
 * parameter values the query is run with.
 */
public class DirectSqlQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/DirectSqlQuery.java#2 $$Change: 651448 $";

  RepositoryPropertyDescriptor[] mReturnedProperties;
  RepositoryPropertyDescriptor[] mDependentProperties;
  String mSqlString;
  Class[] mInputParameterClasses;
  boolean mStoredProcedure;

  public DirectSqlQuery(Builder pBuilder, RepositoryPropertyDescriptor[] pReturnedProps,
                        RepositoryPropertyDescriptor[] pDependentProps, String pSqlString,
                        Class[] pInputParameterClasses) {
    this(pBuilder, pReturnedProps, pDependentProps, pSqlString, pInputParameterClasses, false);
  }

  public DirectSqlQuery(Builder pBuilder, RepositoryPropertyDescriptor[] pReturnedProps,
                        RepositoryPropertyDescriptor[] pDependentProps, String pSqlString,
                        Class[] pInputParameterClasses, boolean pStoredProcedure) {
    super(pBuilder);
    mReturnedProperties = (pReturnedProps == null) ? new RepositoryPropertyDescriptor[0] : pReturnedProps;
    mDependentProperties = pDependentProps;
    mSqlString = pSqlString;
    mInputParameterClasses = pInputParameterClasses;
    mStoredProcedure = pStoredProcedure;
  }

  public String getSqlString() { return mSqlString; }

  public RepositoryPropertyDescriptor[] getReturnedProperties() { return mReturnedProperties; }

  public RepositoryPropertyDescriptor[] getDependentProperties() { return mDependentProperties; }

  public Class[] getInputParameterClasses() { return mInputParameterClasses; }

  /** true if the SQL is a procedure call "{call ...}" */
  public boolean isStoredProcedure() { return mStoredProcedure; }

  /** true if the SQL is a function call "{? = call ...}" */
  public boolean isStoredFunction() {
    return mStoredProcedure && mSqlString.trim().startsWith("{?");
  }

  /** true if the id property is among the returned properties */
  public boolean isContainsIdProperty() {
    for (int i = 0; i < mReturnedProperties.length; i++) {
      if (mReturnedProperties[i] != null && mReturnedProperties[i].isIdProperty())
        return true;
    }
    return false;
  }

  /** the statement is the whole query: nothing to write */
  public void generate(SQLQuery pSQLQuery, int pPhase) {
  }

  int countParameters() {
    return (mInputParameterClasses == null) ? 0 : mInputParameterClasses.length;
  }

  public String computeStringValue() {
    return "DIRECT SQL(" + mSqlString + ")";
  }
}
