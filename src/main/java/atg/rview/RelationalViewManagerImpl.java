package atg.rview;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.rview.definitionfile.DefinitionFile;
import atg.rview.definitionfile.RelationalViewDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Reads relational view definition files and hands out the views they define, all working
 * through one JDBC connection (set directly, or taken from a DataSource) and one set of caches.
 * <p>
 * Views are read-through cached: results of selects are kept until a write through any view of
 * this manager changes one of the tables they were read from, or invalidateCaches is called.
 */
public class RelationalViewManagerImpl extends RelationalViewManager
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewManagerImpl.java#2 $$Change: 651448 $";

  /** logging and the service life cycle */
  final GenericService mService = new GenericService();

  //-------------------------------------
  // Properties
  //-------------------------------------

  File[] mDefinitionFiles;
  /** the definition files read at start */
  public void setDefinitionFiles(File[] pDefinitionFiles) { mDefinitionFiles = pDefinitionFiles; }
  public File[] getDefinitionFiles() { return mDefinitionFiles; }

  DataSource mDataSource;
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  public DataSource getDataSource() { return mDataSource; }

  Connection mConnection;
  /** the connection all views use; without one, a connection is taken from the data source */
  public void setJDBCConnection(Connection pConnection) { mConnection = pConnection; }
  public Connection getJDBCConnection() { return mConnection; }

  int mCacheSize = 1000000;
  /** the bytes the caches of all views may take together; 0 turns caching off */
  public void setCacheSize(int pCacheSize) {
    mCacheSize = pCacheSize;
    if (mCacheManager != null)
      mCacheManager.setCacheSize(pCacheSize);
  }
  public int getCacheSize() { return mCacheSize; }

  DefinitionFile mDefinitionFile = new DefinitionFile();
  public DefinitionFile getDefinitionFile() { return mDefinitionFile; }

  CacheManager mCacheManager = new CacheManager(mCacheSize);
  CacheManager getCacheManager() { return mCacheManager; }

  Map mViews = new HashMap();

  //-------------------------------------
  // Logging
  //-------------------------------------

  public void setLoggingError(boolean p) { mService.setLoggingError(p); }
  public boolean isLoggingError() { return mService.isLoggingError(); }
  public void setLoggingWarning(boolean p) { mService.setLoggingWarning(p); }
  public boolean isLoggingWarning() { return mService.isLoggingWarning(); }
  public void setLoggingInfo(boolean p) { mService.setLoggingInfo(p); }
  public boolean isLoggingInfo() { return mService.isLoggingInfo(); }
  public void setLoggingDebug(boolean p) { mService.setLoggingDebug(p); }
  public boolean isLoggingDebug() { return mService.isLoggingDebug(); }
  public void addLogListener(atg.nucleus.logging.LogListener pListener) { mService.addLogListener(pListener); }
  public void removeLogListener(atg.nucleus.logging.LogListener pListener) { mService.removeLogListener(pListener); }
  public void logError(String pMessage) { mService.logError(pMessage); }
  public void logDebug(String pMessage) { mService.logDebug(pMessage); }

  //-------------------------------------
  // Start
  //-------------------------------------

  /** reads the definition files */
  public void initialize(File[] pDefinitionFiles) throws RelationalViewException {
    mDefinitionFiles = pDefinitionFiles;
    for (int i = 0; pDefinitionFiles != null && i < pDefinitionFiles.length; i++) {
      try {
        InputStream in = new FileInputStream(pDefinitionFiles[i]);
        try {
          addDefinitions(in);
        }
        finally {
          in.close();
        }
      }
      catch (IOException exc) {
        throw new RelationalViewException("cannot read " + pDefinitionFiles[i] + ": " + exc);
      }
    }
  }

  /** adds the views of a definition file */
  public synchronized void addDefinitions(InputStream pIn) throws RelationalViewException {
    DefinitionFile f = DefinitionFileHandler.parseDefinitionFile(pIn);
    RelationalViewDefinition[] defs = f.getRelationalViewDefinitions();
    for (int i = 0; i < defs.length; i++) {
      mDefinitionFile.addRelationalViewDefinition(defs[i]);
      mViews.remove(defs[i].getName());
    }
  }

  public void doStartService() throws ServiceException {
    try {
      if (mDefinitionFiles != null)
        initialize(mDefinitionFiles);
    }
    catch (Exception exc) {
      throw new ServiceException(exc);
    }
  }

  //-------------------------------------
  // RelationalViewManager
  //-------------------------------------

  public synchronized RelationalView getRelationalView(String pRViewName) {
    RelationalView v = (RelationalView)mViews.get(pRViewName);
    if (v == null) {
      RelationalViewDefinition def = mDefinitionFile.getRelationalViewDefinition(pRViewName);
      if (def == null)
        return null;
      try {
        v = new RelationalViewImpl(this, def);
      }
      catch (RelationalViewException exc) {
        if (isLoggingError()) mService.logError(exc);
        return null;
      }
      mViews.put(pRViewName, v);
    }
    return v;
  }

  /** result set processors are not defined by the definition files read here */
  public ResultSetProcessor getResultSetProcessor(String pResultSetProcessorName) {
    return null;
  }

  public synchronized Connection getConnection() throws SQLException {
    if (mConnection == null) {
      if (mDataSource == null)
        throw new SQLException("RelationalViewManager has neither a connection nor a data source");
      mConnection = mDataSource.getConnection();
    }
    return mConnection;
  }

  public void commit() throws SQLException {
    Connection c = getConnection();
    if (!c.getAutoCommit())
      c.commit();
  }

  public void rollback() throws SQLException {
    Connection c = getConnection();
    if (!c.getAutoCommit())
      c.rollback();
    // what was read or written since the last commit may be gone
    invalidateAllCaches();
  }

  public CacheInfo getCacheInfo() {
    return new CacheInfoImpl(mCacheManager);
  }

  //-------------------------------------
  // CacheInvalidationListener
  //-------------------------------------

  public void invalidateCaches(String[] pTableNames) {
    mCacheManager.invalidateCaches(pTableNames);
  }

  public void invalidateAllCaches() {
    mCacheManager.invalidateAllCaches();
  }
}
