/*
 * Enumerates the rows of an open JDBC ResultSet as hashtables keyed by upper-cased column name.
 * Rows are read in batches into a fixed-size buffer. nextElement hands them out one at a time and
 * refills the buffer when it is used up. When a refill reads fewer rows than the buffer holds, the
 * result set, statement and connection are closed.
 */
package atg.service.util;

import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class SQLQueryResults
  implements Enumeration
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/SQLQueryResults.java#2 $$Change: 651448 $";

  static final int HASH_START_SIZE = 17;
  boolean mUseDataSource;
  Connection mConnection;
  Statement mStatement;
  ResultSet mResultSet;
  ApplicationLogging mLogger;
  int mCurrentRow;
  int mNumCachedRows;
  String[] mColumnNames;
  SQLQueryRow[] mRowCache;

  /**
   * pBufferSize sets how many rows each refill reads; column names are read at once from the
   * result set's metadata.
   */
  public SQLQueryResults(boolean pUseDataSource, Connection pConnection, Statement pStatement, ResultSet pResultSet, ApplicationLogging pLogger, int pBufferSize)
    throws SQLException
  {
    this.mUseDataSource = pUseDataSource;
    this.mConnection = pConnection;
    this.mStatement = pStatement;
    this.mResultSet = pResultSet;
    this.mLogger = pLogger;
    this.mColumnNames = getColumnNames();
    this.mRowCache = new SQLQueryRow[pBufferSize];
    this.mCurrentRow = 0;
    this.mNumCachedRows = 0;
  }

  /**
   * A missing column name becomes "null" plus its zero-based index, so every column has a key.
   */
  String[] getColumnNames()
    throws SQLException
  {
    ResultSetMetaData md = this.mResultSet.getMetaData();
    int size = md.getColumnCount();
    String[] names = new String[size];

    for (int i = 0; i < size; i++) {
      names[i] = md.getColumnName(i + 1);
      if (names[i] == null)
        names[i] = "null" + i;
    }
    return names;
  }

  /**
   * The finally block commits and closes the connection even if closing the result set or the
   * statement throws.
   */
  public synchronized void close()
    throws SQLException
  {
    try
    {
      if (this.mResultSet != null) {
        this.mResultSet.close();
        this.mResultSet = null;
      }
      if (this.mStatement != null) {
        this.mStatement.close();
        this.mStatement = null;
      }
    }
    finally {
      if (this.mConnection != null) {
        commit(this.mConnection);
        this.mConnection.close();
        this.mConnection = null;
      }
    }
  }

  /**
   * Commits only when the connection did not come from a data source, and ignores a failing
   * commit.
   */
  void commit(Connection pConnection) {
    if (!this.mUseDataSource)
      try {
        pConnection.commit();
      }
      catch (SQLException exc)
      {
      }
  }

  public boolean hasMoreElements()
  {
    // The buffer is refilled only once every cached row has been handed out.
    if (this.mCurrentRow == this.mNumCachedRows) {
      populateCache();
    }
    return this.mNumCachedRows > this.mCurrentRow;
  }

  public synchronized Object nextElement()
  {
    if (this.mCurrentRow == this.mNumCachedRows) {
      populateCache();
    }
    if (this.mNumCachedRows <= this.mCurrentRow) {
      throw new NoSuchElementException("no such row");
    }
    return this.mRowCache[(this.mCurrentRow++)];
  }

  /**
   * Returns at once when the results are already closed or unread rows remain in the buffer.
   */
  synchronized void populateCache() {
    if ((this.mResultSet == null) || (this.mCurrentRow < this.mNumCachedRows)) {
      return;
    }
    try
    {
      this.mCurrentRow = 0;
      this.mNumCachedRows = 0;

      // Example with a buffer of 10 and 25 rows: refills read 10, 10, then 5, and the short last
      // batch closes everything.
      while ((this.mNumCachedRows < this.mRowCache.length) && (this.mResultSet.next())) {
        // Each slot gets a new row object, so rows handed out earlier are not overwritten by later
        // refills.
        SQLQueryRow row = this.mRowCache[this.mNumCachedRows] = new SQLQueryRow(17);

        for (int i = 0; i < this.mColumnNames.length; i++) {
          Object val = this.mResultSet.getObject(i + 1);
          // SQL NULL values are left out of the row, because a Hashtable cannot store null values.
          if (val != null) {
            row.put(StringUtils.toUpperCase(this.mColumnNames[i]), val);
          } else {
            row.remove(this.mColumnNames[i]);
          }
        }
        if ((this.mLogger != null) && (this.mLogger.isLoggingDebug()))
          this.mLogger.logDebug("returning row: " + row);
        this.mNumCachedRows += 1;
      }
      // a partly filled buffer means the result set is exhausted
      if (this.mNumCachedRows < this.mRowCache.length)
        close();
    }
    catch (SQLException exc)
    {
      if ((this.mLogger != null) && (this.mLogger.isLoggingError()))
        this.mLogger.logError("SQLException getting row: " + this.mNumCachedRows + ": " + exc);
    }
  }

  static
  {
    // Routes dynamic bean property reads on rows through SQLQueryRowMapper.
    DynamicBeans.registerPropertyMapper(SQLQueryRow.class, new SQLQueryRowMapper());
  }

  /**
   * One row of results; getNames returns the column names of the enclosing results in query order.
   */
  class SQLQueryRow extends Hashtable
  {
    SQLQueryRow(int pInitialSize)
    {
      super(pInitialSize);
    }

    String[] getNames() {
      return SQLQueryResults.this.mColumnNames;
    }
  }
}
