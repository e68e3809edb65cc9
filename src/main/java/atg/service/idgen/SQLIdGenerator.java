/*
 * Hands out ids from named id spaces whose persistent state is kept in one database table, one row
 * per space with its name, next seed, batch size, prefix and suffix. initializeIdSpaces reads
 * every row into the shared map of spaces and picks the default space. addPersistentIdSpace stores
 * a new space. reserveSeeds claims a batch by bumping the row's seed by its batch size and reading
 * the row back to set the in-memory range. setHighWaterMark moves a space past a given id, either
 * through reserveSeeds or by writing a higher seed directly; writes run inside a
 * TransactionDemarcation, and failures caught there set the error state before the exception is
 * thrown.
 */
package atg.service.idgen;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionManagerImpl;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceEvent;
import atg.nucleus.logging.PrintStreamLogger;
import atg.service.jdbc.FakeXADataSource;
import atg.service.jdbc.MonitoredDataSource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class SQLIdGenerator
  extends PersistentIdGenerator
{
  //
  // Constants
  //
  
  public static String
    CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/SQLIdGenerator.java#3 $$Change: 657677 $";

  // error messages
  protected static String ERR_HWM_BAD_STATE = "ERR_HWM_BAD_STATE";
  /**
   * Message keys passed to format(); ERR_HWM_FAIL is given the space name and the requested mark
   * as arguments.
   */
  protected static String ERR_HWM_FAIL = "ERR_HWM_FAIL";
  protected static String ERR_NULL_DS = "ERR_NULL_DS";
  protected static String ERR_QUERY_TABLE = "ERR_QUERY_TABLE";
  protected static String ERR_RESERVE_BAD_STATE = "ERR_RESERVE_BAD_STATE";
    
  /**
   * This property specifies the name of the table
   * that contains the persistent id space information.
   *
   * Default is das_id_generator.
   */
  String mTableName = "das_id_generator";
  /**
   * Each table or column name setter calls dirty(), so the cached SQL strings are rebuilt with the
   * new name the next time a getter runs.
   */
  public void setTableName(String pTableName) {
    mTableName = pTableName; dirty(); }
  public String getTableName() { return mTableName; }

  /**
   * This property specifies the name of the column
   * that contains the id space name of a record in the id generator table.
   *
   * Default is id_space_name.
   */
  String mNameColumn = "id_space_name";
  public void setNameColumn(String pNameColumn) {
    mNameColumn = pNameColumn; dirty(); }
  public String getNameColumn() { return mNameColumn; }

  /**
   * This property specifies the name of the column
   * that contains the id space seed value of a record in the id generator
   * table.
   *
   * Default is seed.
   */
  String mSeedColumn = "seed";
  public void setSeedColumn(String pSeedColumn) {
    mSeedColumn = pSeedColumn; dirty(); }
  public String getSeedColumn() { return mSeedColumn; }
  
  /**
   * This property specifies the name of the column
   * that contains the batch size value of a record in the id generator table.
   *
   * Default is batch_size.
   */
  String mBatchSizeColumn = "batch_size";
  public void setBatchSizeColumn(String pBatchSizeColumn) {
    mBatchSizeColumn = pBatchSizeColumn; dirty(); }
  public String getBatchSizeColumn() { return mBatchSizeColumn; }

  /**
   * This property specifies the name of the column
   * that contains the id space prefix value of a record in the id generator table.
   *
   * Default is prefix.
   */
  String mPrefixColumn = "prefix";
  public void setPrefixColumn(String pPrefixColumn) {
    mPrefixColumn = pPrefixColumn; dirty(); }
  public String getPrefixColumn() { return mPrefixColumn; }

  /**
   * This property specifies the name of the column
   * that contains the id space suffix value of a record in the id generator table.
   *
   * Default is suffix.
   */
  String mSuffixColumn = "suffix";
  public void setSuffixColumn(String pSuffixColumn) {
    mSuffixColumn = pSuffixColumn; dirty(); }
  public String getSuffixColumn() { return mSuffixColumn; }
  
  /**
   * The data source used to access the table containing the
   * persistent id space information.
   */
  DataSource mDataSource;
  /**
   * Unlike the name setters, this does not clear the cached SQL, because the statements hold no
   * data source details.
   */
  public void setDataSource(DataSource pDataSource) {
    mDataSource = pDataSource; }
  public DataSource getDataSource() { return mDataSource; }

  //
  // SQL
  //
  
  transient String mSelectSQL;
  /**
   * Built once and cached until dirty() clears it. The order seed, batch size, prefix, suffix is
   * the order in which reserveSeeds and addPersistentIdSpace read columns 1 to 4, so the two must
   * change together.
   */
  public String getSelectSQL() { 
    if (mSelectSQL == null) {
      StringBuffer buf = new StringBuffer(300);
      buf.append("SELECT ");
      buf.append(getSeedColumn()).append(',');
      buf.append(getBatchSizeColumn()).append(',');
      buf.append(getPrefixColumn()).append(',');
      buf.append(getSuffixColumn());
      buf.append("  FROM "); buf.append(getTableName());
      buf.append(" WHERE "); buf.append(getNameColumn()).append(" = ?");
      mSelectSQL = buf.toString();
    }
    
    return (mSelectSQL);
  }
  
  transient String mInsertSQL;
  /**
   * Parameter order is name, seed, batch size, prefix, suffix, matching the setters in the insert
   * branch of addPersistentIdSpace.
   */
  public String getInsertSQL() {
    if (mInsertSQL == null) {
      StringBuffer buf = new StringBuffer(300);
      buf.append("INSERT INTO "); 
      buf.append(getTableName()); buf.append('(');
      buf.append(getNameColumn()).append(',');
      buf.append(getSeedColumn()).append(','); 
      buf.append(getBatchSizeColumn()).append(',');
      buf.append(getPrefixColumn()).append(',');
      buf.append(getSuffixColumn()); buf.append(')').append('\n');
      buf.append("VALUES (?, ?, ?, ?, ?)\n");
      mInsertSQL = buf.toString();
    }
    return (mInsertSQL);
  }

  transient String mUpdateSQL;
  /**
   * The increment is done in the database as seed = seed + batch_size, so no read of the old value
   * is needed before the write; a row with seed 101 and batch 100 becomes 201.
   */
  public String getUpdateSQL() {
    if (mUpdateSQL == null) {
      StringBuffer buf = new StringBuffer(300);
      buf.append("UPDATE ");
      buf.append(getTableName());
      buf.append(" SET ");
      buf.append(getSeedColumn()).append('=');
      buf.append(getSeedColumn()).append('+');
      buf.append(getBatchSizeColumn());
      buf.append(" WHERE ");
      buf.append(getNameColumn()).append(" = ?");
      mUpdateSQL = buf.toString();
    }
    return (mUpdateSQL);
  }

  /**
   * Consulted only by reserveSeeds, and only when the space's batch size is 1.
   */
  private boolean mUseRequiredTransactionMode = false;
  /**
   * When true the batch anticipated check should use REQUIRED transction mode
   * when the batchSize is 1.  This allows the using and existing transaction
   * rather then create a new transaction.  If an existing transaction is 
   * rolledback the id generator value will be decremented.
   * 
   */
  public void setUseRequiredTransactionMode(boolean pUseRequiredTransactionMode) {
    this.mUseRequiredTransactionMode = pUseRequiredTransactionMode;
  }
  public boolean getUseRequiredTransactionMode() {
    return mUseRequiredTransactionMode;
  }

  /**
   * Runs the same update-then-select as reserveSeeds. If the row exists, the space takes the row's
   * values and a batch from the bumped seed: row seed 101 with batch 100 gives seed 201 and
   * lastSeed 300. If no row exists, the update changes nothing and the space's own values are
   * inserted, with lastSeed left as it was. Both paths return true; failures arrive only as
   * exceptions.
   */
  @Override
  protected boolean addPersistentIdSpace(IdSpace pSpace)
    throws IdGeneratorException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    IdGeneratorException error = null;
    boolean status = false;

    try {
      // REQUIRES_NEW keeps the insert or bump out of any caller transaction, so it commits or
      // rolls back on its own.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      Connection c = null;
      PreparedStatement psu = null;
      PreparedStatement pss = null;
      PreparedStatement psi = null;
      ResultSet rs = null;
      
      try {
        c = getConnection();
        // first update query 
        psu = c.prepareStatement(getUpdateSQL());
        psu.setString(1, pSpace.getName());
        psu.executeUpdate();
        // then the select query 
        pss = c.prepareStatement(getSelectSQL());
        pss.setString(1, pSpace.getName());
        rs = pss.executeQuery();
        if (rs.next()) {
          // select succeeded: update idspace from return values.
          int col = 1;
          pSpace.setSeed(rs.getLong(col++));
          pSpace.setBatchSize(rs.getInt(col++));
          pSpace.setPrefix(rs.getString(col++));
          pSpace.setSuffix(rs.getString(col++));         
          pSpace.setLastSeed(pSpace.getSeed() + pSpace.getBatchSize() - 1);
          status = true;
        } else {
          // select found nothing: do the insert.
          psi = c.prepareStatement(getInsertSQL());
          String prefix = pSpace.getPrefix();
          // An empty prefix or suffix is written as SQL NULL, so loadIdSpaces later reads it back
          // as null rather than as an empty string.
          if (prefix != null && prefix.length() <= 0) prefix = null;
          String suffix = pSpace.getSuffix();
          if (suffix != null && suffix.length() <= 0) suffix = null;
          int col = 1;
          psi.setString(col++, pSpace.getName());
          psi.setLong(col++, pSpace.getSeed());
          psi.setInt(col++, pSpace.getBatchSize());
          psi.setString(col++, prefix); 
          psi.setString(col++, suffix); 
          psi.executeUpdate();
          status = true;
        }
      } catch (SQLException sqle) {
        error = new IdGeneratorException(sqle);
      } finally {
        // Each close tolerates null and logs instead of throwing, so every resource is still
        // released when an earlier close fails.
        close(psu);
        close(rs);
        close(pss);
        close(psi);
        close(c);
      }      
    } catch (TransactionDemarcationException e1) {
      // The first failure is the one thrown; a transaction failure that follows an SQL error is
      // only logged.
      if (error == null) {
        error = new IdGeneratorException(e1);
      } else {
        if (isLoggingError()) { logError(e1); }
      }
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e2) {
        if (error == null) {
          error = new IdGeneratorException(e2);
        } else {
          if (isLoggingError()) { logError(e2); }
        }
      }
    }
       
    if (error != null) {
      setState(STATE_ERROR);
      throw(error);
    }
    
    return (status);
  }
  
  protected void removePersistentIdSpaces()
    throws IdGeneratorException
  {
   // Removing spaces from the table is not supported here, so callers always get an exception.
   throw(new IdGeneratorException(format(ERR_UNSUPPORTED)));
  }
    
  /**
   * Clears the three cached statements so their getters rebuild them lazily. loadIdSpaces and
   * setHighWaterMark build their SQL on every call and need no clearing.
   */
  void dirty() {
    mSelectSQL = null;
    mInsertSQL = null;
    mUpdateSQL = null;
  }
  
  /**
   * Returns a new connection that the caller owns and must close; every caller here closes it in a
   * finally block.
   */
  Connection getConnection()
    throws IdGeneratorException
  {
    try {
      DataSource ds = getDataSource();
      if (ds == null) {
        throw(new IdGeneratorException(format(ERR_NULL_DS)));
      }
      return (ds.getConnection());
    } catch (SQLException sqle) {
      if (isLoggingDebug()) {
        SQLException next = sqle;
        // SQLException chains further errors through getNextException; walking the chain logs
        // every driver error, not only the first.
        while (next != null) { logDebug(next); next = next.getNextException(); }
      }
      setState(STATE_ERROR);
      throw(new IdGeneratorException(sqle));
    }
  }
  
  /**
   * The three close overloads share one rule: skip null, and log any SQLException rather than
   * propagate it.
   */
  void close(Connection pConnection)
  {
    if (pConnection != null) { 
      try { pConnection.close(); } catch (SQLException sqle) { if (isLoggingError()) { logError(sqle); } }
    }
  }
  
  void close(ResultSet pResultSet)
  {
    if (pResultSet != null) {
      try { pResultSet.close(); } catch (SQLException sqle) { if (isLoggingError()) { logError(sqle); } }
    }
  }
  
  void close(Statement pStatement)
  {
    if (pStatement != null) {
      try { pStatement.close(); } catch (SQLException sqle) { if (isLoggingError()) { logError(sqle); } }
    }
  }
  
  /**
   * Load in the list of previously persisted id spaces.
   */
  boolean loadIdSpaces(Connection pConnection)
    throws SQLException
  {
    // Unlike the select statement, this query also reads the name and so returns five columns; the
    // reads below therefore start with the name.
    StringBuffer buf = new StringBuffer();
    buf.append("SELECT ");
    buf.append(getNameColumn()).append(',');
    buf.append(getSeedColumn()).append(',');
    buf.append(getBatchSizeColumn()).append(',');
    buf.append(getPrefixColumn()).append(',');
    buf.append(getSuffixColumn());
    buf.append("  FROM ");
    buf.append(getTableName());
    
    if (isLoggingDebug()) {
      logDebug("loadIdSpaces():" + buf.toString());
    }
    
    Statement s = null;
    ResultSet rs = null;
    
    try {
      s = pConnection.createStatement();
      rs = s.executeQuery(buf.toString());
      boolean success = false;
      // The map is cleared only after the query has run, so a query that fails leaves the spaces
      // already held untouched.
      mSpaces.clear();
      String name;
      long seed, lastSeed;
      int batchSize;
      String prefix;
      String suffix;
      IdSpace space;
      while (rs.next()) {
        int col = 1;
        name = rs.getString(col++);
        seed = rs.getLong(col++);
        batchSize = rs.getInt(col++);
        prefix = rs.getString(col++); 
        suffix = rs.getString(col++); 
        // A lastSeed one below seed makes the in-memory range empty: seed 101 gives 101..100,
        // which holds no ids until a batch is reserved.
        lastSeed = seed-1;
        space = new IdSpace(name, seed, lastSeed, batchSize, prefix, suffix);
        mSpaces.put(name, space);
        // A row with a null name becomes the default only when no default name is configured; a
        // named row becomes the default when it matches the configured name. If several rows
        // qualify, the last one read wins.
        if (name == null) {
          if (getDefaultIdSpaceName() == null) setDefaultIdSpace(space);
        } else if (name.equals(getDefaultIdSpaceName())) {
          setDefaultIdSpace(space);
        }
        if (isLoggingDebug()) {
          logDebug("loaded space: " + space);
        }
        success = true;
      }
      // True only if at least one row was read; initializeIdSpaces ignores the result, so an empty
      // table is not treated as an error.
      return (success);
    } finally {
      close(rs);
      close(s);
    }
  }
  
  /**
   * Loads all rows over one connection. An SQL failure sets the error state and names the table in
   * the message, and the connection is closed either way.
   */
  @Override
  protected void initializeIdSpaces()
    throws IdGeneratorException
  {
    Connection c = null;
    
    try {
      c = getConnection();
      
      loadIdSpaces(c);
    } catch (SQLException sqle) {
      setState(STATE_ERROR);
      throw(new IdGeneratorException(format(ERR_QUERY_TABLE, mTableName), sqle));
    } finally {
      close(c);
    }
  }
  
  /**
   * Claims the next batch for pSpace. The update raises the row's seed by its batch size, and the
   * select reads back the new seed, which becomes the space's seed, with lastSeed = seed +
   * batchSize - 1. For example, row seed 101 with batch 100 becomes 201, giving the range
   * 201..300.
   */
  @Override
  protected void reserveSeeds(IdSpace pSpace)
    throws IdGeneratorException
  {
    // initialize() runs first, and the reservation is refused unless the state is running
    // afterwards.
    initialize();
    
    if (getState() != STATE_RUNNING) {
      throw(new IdGeneratorException(format(ERR_RESERVE_BAD_STATE, getStateString())));
    }
    
    // The clone is taken before any change, and every failure path below copies it back into
    // pSpace.
    IdSpace originalSpace = (IdSpace)pSpace.clone();
    
    TransactionDemarcation td = new TransactionDemarcation();
    IdGeneratorException error = null;   
    
    try {
      // transaction demarcation mode REQUIRES_NEW, or REQUIRED for single-id batches when enabled
      int mode = TransactionDemarcation.REQUIRES_NEW;
      // REQUIRED lets a single-id reservation join the caller's transaction; larger batches, or
      // any batch with the flag off, always get their own transaction.
      if ((pSpace.getBatchSize() == 1) && (getUseRequiredTransactionMode()))
        mode = TransactionDemarcation.REQUIRED;
      td.begin(getTransactionManager(), mode);
      Connection c = null;
      PreparedStatement us = null;
      PreparedStatement ss = null;
      ResultSet rs = null;
      
      try {
        c = getConnection();
        // first update query 
        us = c.prepareStatement(getUpdateSQL());
        us.setString(1, pSpace.getName());
        us.executeUpdate();
        // then the select query 
        ss = c.prepareStatement(getSelectSQL());
        ss.setString(1, pSpace.getName());
        rs = ss.executeQuery();
        if (rs.next()) {
          // select succeeded: update idspace from return values.
          int col = 1;
          pSpace.setSeed(rs.getLong(col++));
          pSpace.setBatchSize(rs.getInt(col++));
          pSpace.setPrefix(rs.getString(col++));
          pSpace.setSuffix(rs.getString(col++));         
          pSpace.setLastSeed(pSpace.getSeed() + pSpace.getBatchSize() - 1);
        } else {
          // select found nothing: That is bad.
          error = new IdGeneratorException(format(ERR_BAD_SPACE, pSpace.getName()));
        }
      } catch (SQLException sqle) {
        pSpace.copyFrom(originalSpace);
        error = new IdGeneratorException(sqle);
      } finally {
        close(us);
        close(rs);
        close(ss);
        close(c);
      }      
    } catch (TransactionDemarcationException e1) {
      pSpace.copyFrom(originalSpace);
      if (error == null) {
        error = new IdGeneratorException(e1);
      } else {
        if (isLoggingError()) { logError(e1); }
      }
    } finally {
      try {
        // status bits reported by end(): bit 1 set and bit 2 clear means failure
        int status = td.end();
        if ((status & 1) != 0) {
          if ((status & 2) == 0) {
            // A rolled-back end means the seed bump did not persist, so the new range is discarded
            // even when no exception was raised, replacing any earlier error.
            pSpace.copyFrom(originalSpace);
            error = new IdGeneratorException(format(ERR_ROLLBACK));
          }
        }
      } catch (TransactionDemarcationException e2) {
        pSpace.copyFrom(originalSpace);
        if (error == null) {
          error = new IdGeneratorException(e2);
        } else {
          if (isLoggingError()) { logError(e2); }
        }
      }
    }
       
    if (error != null) {
      setState(STATE_ERROR);
      // Restores once more so that every error, including the missing-row case that does not
      // restore itself, leaves pSpace as it was before the call.
      pSpace.copyFrom(originalSpace);
      throw(error);
    }
  }
  
  /**
   * Moves the named space so that later ids come after pHighWaterMark, choosing one of three paths
   * according to where the mark falls against the space's seed..lastSeed range.
   */
  @Override
  public void setHighWaterMark(String pIdSpaceName, long pHighWaterMark)
      throws IdGeneratorException
  {
    if (isLoggingDebug())
      logDebug ("Attempting to set high water mark " + pHighWaterMark + " for id space " + pIdSpaceName);
    initialize();
    
    if (getState() != STATE_RUNNING) 
      throw(new IdGeneratorException(format(ERR_HWM_BAD_STATE, getStateString())));
    

    // The space must already be in the shared map loaded from the table; an unknown name is
    // rejected before any database work.
    IdSpace space = (IdSpace)mSpaces.get(pIdSpaceName);
    if (space == null) 
      throw(new IdGeneratorException(format(ERR_BAD_SPACE, pIdSpaceName)));
    
    // A mark below seed lies before every id the space still holds, so nothing is written.
    if (pHighWaterMark < space.getSeed()) {
      // Nothing to do
      if (isLoggingDebug())
        logDebug ("HighWaterMark is below the current seed value, doing nothing. high water mark= " + pHighWaterMark + " idspace=" + space);
    } else if (pHighWaterMark <= space.getLastSeed()) {
      // Fast forward this id space, then call reserve space.  This should make sure the batch
      // is in place.
      
      if (isLoggingDebug())
      logDebug ("Setting high water mark to " + pHighWaterMark + " for idspace " + space);
      // Traced with range 101..200, row seed 101, batch 100 and mark 150: the update moves the row
      // to 201, and the range becomes 201..300, all above the mark.
      reserveSeeds(space);
    } else {
      // The seed needs to be moved up and reserved
      
      TransactionDemarcation td = new TransactionDemarcation();
      IdGeneratorException error = null;   
      
      try {
        // transaction demarcation mode REQUIRES_NEW, or REQUIRED for single-id batches
        int mode = TransactionDemarcation.REQUIRES_NEW;
        // Unlike reserveSeeds, this picks REQUIRED for any single-id batch, whatever
        // useRequiredTransactionMode says.
        if (space.getBatchSize() == 1)
          mode = TransactionDemarcation.REQUIRED;

        td.begin(getTransactionManager(), mode);
        Connection c = null;
        PreparedStatement us = null;
        
        try {
          c = getConnection();
          // Ids must start strictly above the mark. With mark 500 and batch 100, the row is set to
          // 601 and the space holds 501..600, so the row again points just past the in-memory
          // range.
          long mark = pHighWaterMark + 1;
          StringBuffer buf = new StringBuffer(100);
          buf.append("UPDATE ");
          buf.append(getTableName());
          buf.append(" SET ");
          buf.append(getSeedColumn()).append(" = ?");
          buf.append(" WHERE ");
          buf.append(getNameColumn()).append(" = ?");
          // The extra seed < ? condition lets the seed only move forward; if the row is missing,
          // or its seed is already at or above mark, no row changes.
          buf.append(" AND ").append(getSeedColumn()).append(" < ?");
          
          if (isLoggingDebug())
            logDebug ("Persisting high water mark, " + buf.toString() + 
                   " p1= " + (mark + space.getBatchSize()) + " p2= " + space.getName() + " p3= " + mark);

          us = c.prepareStatement(buf.toString());
          // Holds the space's monitor while the row and the in-memory bounds change, so code that
          // also locks the space sees both bounds change together.
          synchronized (space) {
            us.setLong(1, mark + space.getBatchSize());
            us.setString(2, space.getName());
            us.setLong(3, mark);
            int count = us.executeUpdate();
            // Zero updated rows throws ERR_HWM_FAIL. It is not an SQLException, so it passes out
            // through the finally blocks, which still close the statement and end the transaction.
            if (count != 1)
              throw(new IdGeneratorException(format(ERR_HWM_FAIL, space.getName(), new Long(pHighWaterMark))));
            space.setSeed(mark);
            space.setLastSeed(mark + space.getBatchSize() - 1);
          }
     
        } catch (SQLException sqle) {
          error = new IdGeneratorException(sqle);
        } finally {
          close(us);
          close(c);
        }      
      } catch (TransactionDemarcationException e1) {
        if (error == null) {
          error = new IdGeneratorException(e1);
        } else {
          if (isLoggingError()) { logError(e1); }
        }
      } finally {
        try {
          td.end();
        } catch (TransactionDemarcationException e2) {
          if (error == null) {
            error = new IdGeneratorException(e2);
          } else {
            if (isLoggingError()) { logError(e2); }
          }
        }
      }
         
      if (error != null) {
        setState(STATE_ERROR);
        throw(error);
      }
    }
  }

  //
  // main method
  //
  
  public static void main(String[] argv)
    throws Exception
  {
    // Reads one byte from license.read in the working directory; only a leading 'y' counts, and a
    // missing or unreadable file is silently ignored.
    boolean haveLicense = false;
    String lic = "license.read";
    InputStream fin = null;
    
    try {
      fin = new FileInputStream(lic);
      int b = fin.read();
      haveLicense = b == 'y';
    } catch (Exception e) {
    } finally {
      if (fin != null) { try { fin.close(); } catch (Exception e2) { } }
    }
    
    // When the flag is absent, it is written, so later runs find it already set.
    if (!haveLicense) {
      OutputStream fout = null;
      
      try {
        fout = new FileOutputStream(lic);
        fout.write('y');
      } catch (Exception e) {
      } finally {
        if (fout != null) { try { fout.close(); } catch (Exception e) { } }
      }
    }
    
    // Services are built and wired by hand, then started in dependency order: transaction manager,
    // raw data source, monitored data source, generator.
    Nucleus nucleus = new Nucleus(".");
    
    PrintStreamLogger printLog = new PrintStreamLogger();
    printLog.setPrintStream(System.out);
    
    TransactionManagerImpl tm = new TransactionManagerImpl();
    tm.addLogListener(printLog);
    tm.setLoggingDebug(false);
    tm.setLoggingInfo(false);
    tm.setLoggingError(true);
        
    FakeXADataSource xds = new FakeXADataSource();
    xds.setDriver("com.mysql.jdbc.Driver");
    xds.setURL("jdbc:mysql://localhost/test");
    xds.setUser("admin");
    xds.setPassword("PASSWORD_PLACEHOLDER");
    
    MonitoredDataSource ds = new MonitoredDataSource();
    ds.setTransactionManager(tm);
    ds.setDataSource(xds);
    ds.addLogListener(printLog);
    ds.setLoggingError(true);
    
    SQLIdGenerator gen = new SQLIdGenerator();
    gen.setTransactionManager(tm);
    gen.setDataSource(ds);
    gen.addLogListener(printLog);
    gen.setLoggingDebug(true);
    gen.setLoggingInfo(true);
    gen.setLoggingError(true);
    
    System.out.println("Initializing ...");
    
    ServiceEvent ev = new ServiceEvent(nucleus, tm, nucleus, null);
    
    tm.startService(ev);
      
    try {
      ev = new ServiceEvent(nucleus, xds, nucleus, null);
      xds.startService(ev);
    } catch (Exception e) {
      System.out.println("exception starting service");
      e.printStackTrace();
    }
    
    try {
      ev = new ServiceEvent(nucleus, ds, nucleus, null);
      ds.startService(ev);
    } catch (Exception e) {
      System.out.println("exception starting service");
      e.printStackTrace();
    }
    
    try {
      ev = new ServiceEvent(nucleus, gen, nucleus, null);
      gen.startService(ev);
    } catch (Exception e) {
      System.out.println("exception starting service");
      e.printStackTrace();
    }
    
    // Arguments are the id count, the seconds to sleep before each id, and then any mix of space
    // names and -create or -nocreate flags; a flag changes autoCreate for the names that follow
    // it.
    int num = Integer.parseInt(argv[0]);
    int delay = Integer.parseInt(argv[1]);
    String name;
    int onePercent;
    long id;
    int pct;

    for (int k = 2; k < argv.length; k++) {
      name = argv[k];
      
      if (name.equals("-create")) {
        gen.setAutoCreate(true);
        System.out.println("autocreate turned on");
      } else if (name.equals("-nocreate")) {
        gen.setAutoCreate(false);
        System.out.println("autocreate turned off");
      } else {
        System.out.println("Generating " + num + " ids for space " + name);
        System.out.print("% done: ");
        // With fewer than 100 ids, onePercent is 0 and no percentages print. With 1000 ids it is
        // 10, so a percentage prints every 10 ids and a line break every 10 percent.
        onePercent = num / 100;
        id = -1;

        for (int i = 0; i < num; i++) {
          if (delay > 0) { 
            // delay is given in seconds, while Thread.sleep takes milliseconds.
            try { Thread.sleep(delay * 1000); } catch (InterruptedException ie) {}
          }
          
          try {
            id = gen.generateLongId(name);
          } catch (IdGeneratorException ie) {
            ie.printStackTrace();
            // A failed id is reported and skipped, so id keeps the last value that succeeded, or
            // -1 if none did.
            continue;
          }
          
          System.out.print("<<<" + id + ">>>");
          
          if (onePercent != 0 && i % onePercent == 0) {
            pct = i / onePercent;
            
            if (pct > 0 && pct % 10 == 0) System.out.println();
            System.out.print(" " + pct);
          }
        }
        
        System.out.println("\nlast id: " + id);
      }
    }
    
    // System.exit ends the process even if the started services have left threads running.
    System.exit(0);
  }
}
