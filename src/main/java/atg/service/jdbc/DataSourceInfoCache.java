package atg.service.jdbc;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.WeakIdentityHashMap;
import atg.nucleus.GenericService;
import atg.service.configuration.LocalHostConfiguration;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * This service is used to cache some information about the underlying
 * DataSource (on the first request for a DataSource connection info is
 * retrieved and cached and returned for future requests).  This service
 * also helps retrieve the user-name associated with a DataSource.
 * <P>Property: CacheDataSourceInfoMillis (long) is the amount of time in
 * milliseconds that the DataSource information should be cached.  If this
 * value is negative then the DataSourceInfo will not be cached.
 **/
public class DataSourceInfoCache extends GenericService {
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/DataSourceInfoCache.java#2 $$Change: 651448 $";  

  /**
   * This is a map indexed by the data source where the value is the
   * url and user.
   **/
  Map<DataSource,DataSourceUrlAndUser> mPathToDataSourceUrlAndUser =
      new WeakIdentityHashMap<DataSource,DataSourceUrlAndUser>();

  /**
   * The amount of time in milliseconds to cache the DataSource information.
   * If &lt; 0 then the DataSource is never cached.
   */
  long mCacheDataSourceInfoMillis = 300000; // five minutes

  /**
   * The amount of time in milliseconds to cache the DataSource information.
   * If &lt; 0 then the DataSource is never cached.
   */
  public void setCacheDataSourceInfoMillis(long pCacheDataSourceInfoMillis) {
    mCacheDataSourceInfoMillis = pCacheDataSourceInfoMillis;
  }
  /**
   * The amount of time in milliseconds to cache the DataSource information.
   * If &lt; 0 then the DataSource is never cached.
   */
  public long getCacheDataSourceInfoMillis() {
    return mCacheDataSourceInfoMillis;
  }

  /**
   * The Nucleus path of the local host configuration that helps
   * to get the hostname rather than 127.0.0.1 or localhost.
   **/
  String mLocalHostConfigurationPath =
      "/atg/dynamo/service/LocalHostConfiguration";

  /**
   * The Nucleus path of the local host configuration that helps
   * to get the hostname rather than 127.0.0.1 or localhost.
   **/
  public void setLocalHostConfigurationPath(String pLocalHostConfigurationPath)
  {
    mLocalHostConfigurationPath = pLocalHostConfigurationPath;
  }

  /**
   * The Nucleus path of the local host configuration that helps
   * to get the hostname rather than 127.0.0.1 or localhost.
   **/
  public String getLocalHostConfigurationPath() {
    return mLocalHostConfigurationPath;
  }

  /**
   * The local host configuration that helps
   * to get the hostname rather than 127.0.0.1 or localhost.
   **/
  LocalHostConfiguration mLocalHostConfiguration;

  /**
   * The local host configuration that helps
   * to get the hostname rather than 127.0.0.1 or localhost.
   **/
  public synchronized LocalHostConfiguration getLocalHostConfiguration() {
    // Resolved on first use. If resolveName returns null, it is tried again on the next call.
    if (mLocalHostConfiguration == null) {
      mLocalHostConfiguration = (LocalHostConfiguration)
            resolveName(getLocalHostConfigurationPath());
    }
    return mLocalHostConfiguration;
  }

  /**
   * Return the user name associated with the data source.
   *
   * @param pDataSource  A data-source
   **/
  public String getDataSourceUser(DataSource pDataSource) {
    return getUrlAndUserForDataSource(pDataSource).getUser();
  }

  /**
   * Return the url associated with this data source.
   **/
  public String getDataSourceURL(DataSource pDataSource) {
    return getUrlAndUserForDataSource(pDataSource).getUrl();
  }

  /**
   * Return the url associated with this data source.
   * If the url contains localhost or 127.0.0.1 replace it with the
   * hostname from a running LocalHostConfiguration 
   * (see property setLocalHostConfigurationPath()).
   **/
  public String getDataSourceNonLocalhostURL(DataSource pDataSource) {
    return getUrlAndUserForDataSource(pDataSource).getNonLocalhostUrl();
  }

  /**
   * Return the connection info associated with a particular datasource
   * (the user name and URL).
   *
   * @param pDataSource  A DataSource instance
   * @return the connection info
   **/
  public String getDataSourceConnectionInfo(DataSource pDataSource) {
    return getUrlAndUserForDataSource(pDataSource).toString();
  }

  /**
   * Return the url and user associated with this data source.
   * If the url contains localhost or 127.0.0.1 replace it with the
   * hostname from a running LocalHostConfiguration 
   * (see property setLocalHostConfigurationPath()).
   **/
  public DataSourceUrlAndUser getUrlAndUserForDataSource(DataSource pDataSource) {
    // If this is a SwitchingDataSource, get the current data source
    DataSource ds = pDataSource;
    // Unwrapped first so the cached info belongs to the DataSource that is currently active.
    if (ds instanceof SwitchingDataSource)
      ds = ((SwitchingDataSource)ds).getCurrentDataSource();
    
    DataSourceUrlAndUser dsInfo = getCachedDataSourceUrlAndUser(ds);
    String strUrl = null;
    String strUserName = null;
    // Two threads that both miss can each query the database; the last save wins.
    if (dsInfo != null)
      return dsInfo;

    // Get an open connection.
    Connection conn = null;
    try {
      conn = ds.getConnection();
      DatabaseMetaData metaData = conn.getMetaData();
      strUrl = metaData.getURL();
      strUserName = metaData.getUserName();
    }
    catch (SQLException e) {
      if (isLoggingError())
        logError(e);
      return new DataSourceUrlAndUser(null, null, null);
    }
    finally {
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException e) {
        if (isLoggingError())
          logError(e);
      }
    }

    // Get the hostname and localhost.  Replace localhost in the URL.
    String strNonLocalHostUrl = strUrl;
    if (strNonLocalHostUrl != null) {
      if (-1 != strNonLocalHostUrl.indexOf("localhost")) {
        LocalHostConfiguration lhc = getLocalHostConfiguration();
        if (lhc != null && lhc.getHostName() != null) {
          strNonLocalHostUrl = strNonLocalHostUrl.replace("localhost",
              lhc.getHostName());
        }
      }
      if (-1 != strNonLocalHostUrl.indexOf("127.0.0.1")) {
        LocalHostConfiguration lhc = getLocalHostConfiguration();
        if (lhc != null && lhc.getHostName() != null) {
          strNonLocalHostUrl = strNonLocalHostUrl.replace("127.0.0.1",
              lhc.getHostName());
        }
      }
      if (-1 != strNonLocalHostUrl.indexOf("::1")) {
        LocalHostConfiguration lhc = getLocalHostConfiguration();
        if (lhc != null && lhc.getHostName() != null) {
          strNonLocalHostUrl = strNonLocalHostUrl.replace("::1",
              lhc.getHostName());
        }
      }
    }
    return saveDataSourceUrlAndUser(ds, strUrl, strNonLocalHostUrl, strUserName);
  }

  /**
   * Return a DataSourceUrlAndUser object corresponding to the specified
   * DataSource if it is already cached and is not considered to be stale,
   * or null if not found in the cache or if stale.
   *
   * @param pDataSource the DataSource to look up in the cache.
   * @return the cached object, or null.
   */
  DataSourceUrlAndUser getCachedDataSourceUrlAndUser(DataSource pDataSource) {
    // First see if we already have a mapping.  If a mapping exists, return it.
    DataSourceUrlAndUser result;
    synchronized (mPathToDataSourceUrlAndUser) {
      result = mPathToDataSourceUrlAndUser.get(pDataSource);
    }
    if (result != null) {
      // An entry whose age equals the limit still counts as fresh. Stale entries are not removed
      // here; the next save overwrites them.
      if ((System.currentTimeMillis()-result.mLastUpdated) >
           getCacheDataSourceInfoMillis()) {
        return null;
      }
      return result;
    }
    return null;
  }

  /**
   * Save info about the data source, and return a DataSourceUrlAndUser
   * object representing the data source
   *
   * @param pDataSource  A data-source
   * @param pUrl  the URL of this data source
   * @param pNonLocalHostUrl  the URL with localhost replaced
   * @param pUserName acquired for this data source.
   * @return the cached data source interface
   */
  DataSourceUrlAndUser saveDataSourceUrlAndUser(DataSource pDataSource,
      String pUrl, String pNonLocalHostUrl, String pUserName) {
    DataSourceUrlAndUser info = new DataSourceUrlAndUser(pUrl, pNonLocalHostUrl, pUserName);
    synchronized (mPathToDataSourceUrlAndUser) {
      mPathToDataSourceUrlAndUser.put(pDataSource, info);
    }
    return info;
  }

  /**
   * Helper which gets a user name from a data source, looking through
   * wrapped inner data sources.
   *
   * @param pDataSource  A data-source such as the JBoss data source
   * @return the user name corresponding to the data source, or null.
   **/
  public String getUserNameFromUnderlyingDataSource(DataSource pDataSource) {
    // Tries in order: a "userName" property, then an inner "dataSource" property, then the JBoss
    // "mcf" field, then recurses into the inner source.
    if (isLoggingDebug())
      logDebug("pDataSource = " + pDataSource);
    DataSource dsInner = null;

    // First try the property "userName".
    try {
      // If the property exists but holds null, null is returned at once and inner sources are not
      // searched.
      return (String)DynamicBeans.getSubPropertyValue(pDataSource, "userName");
    }
    catch (PropertyNotFoundException e) {
      // Ignore this
      if (isLoggingDebug())
        logDebug(e);
    }
    catch (ClassCastException e) {
      // Ignore this
      if (isLoggingDebug())
        logDebug(e);
    }

    // Try the property dataSource, which gives the inner data source.
    try {
      dsInner = (DataSource)DynamicBeans.getSubPropertyValue(pDataSource,
          "dataSource");
    }
    catch (PropertyNotFoundException e) {
      // Ignore this
      if (isLoggingDebug())
        logDebug(e);
    }
    catch (ClassCastException e) {
      // Ignore this
      if (isLoggingDebug())
        logDebug(e);
    }

    if (isLoggingDebug())
      logDebug("dsInner = " + dsInner);
    // A source that returns itself as its inner source would otherwise recurse forever.
    if (pDataSource == dsInner)
      dsInner = null;

    // The JBoss WrapperDataSource keeps the user name in the object held by
    // its "mcf" field; read it reflectively.
    if (dsInner == null && "org.jboss.resource.adapter.jdbc.WrapperDataSource".equals(pDataSource.getClass().getName())) {
      try {
        // Only fields declared by that exact class are seen, not inherited ones.
        Field fieldMcf = getDeclaredField(pDataSource.getClass(), "mcf");
        if (fieldMcf != null) {
          fieldMcf.setAccessible(true);
          Object mcf = fieldMcf.get(pDataSource);
          if (isLoggingDebug())
            logDebug("mcf = " + mcf);
          if (mcf != null) {
            Field fieldUserName = getDeclaredField(mcf.getClass(), "userName");
            // With no declared field, the bean property is read instead. A declared field holding
            // null falls through and ends with null.
            if (fieldUserName == null) {
              String strUserName = (String) DynamicBeans.getSubPropertyValue(
                  mcf, "userName");
              return strUserName;
            } else {
              fieldUserName.setAccessible(true);
              Object objUserName = fieldUserName.get(mcf);
              if (objUserName != null)
                return (String) objUserName;
            }
          }
        }
      } catch (PropertyNotFoundException e) {
        if (isLoggingDebug()) {
          logDebug(e);
        }
      }
      catch (IllegalAccessException e) {
        if (isLoggingDebug())
          logDebug(e);
      }
      catch (ClassCastException e) {
        if (isLoggingDebug())
          logDebug(e);
      }
    }

    // Might have more than one inner DataSource.
    if (dsInner != null)
      return getUserNameFromUnderlyingDataSource(dsInner);
    else
      return null;
  }

  /**
   * Helper to get a field given the name (returns null if it does not exist).
   */
  public Field getDeclaredField(Class pClass, String pFieldName) {
    // Unlike Class.getDeclaredField, a missing field gives null instead of a NoSuchFieldException.
    Field[] fields = pClass.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      if (pFieldName.equals(fields[i].getName()))
        return fields[i];
    }
    return null;
  }

  /**
   * This class represents URL/username info related to a particular
   * DataSource.
   */
  public static class DataSourceUrlAndUser {
    /** The URL component */
    String mUrl;
    /** The non-localhost URL component */
    String mNonLocalHostUrl;
    /** The username component */
    String mUser;
    /** The last time this object was updated. */
    long mLastUpdated;

    /**
     * Construct a new DataSourceUrlAndUser object
     *
     * @param pUrl the URL of the database.
     * @param pNonLocalHostUrl  the URL with localhost replaced
     * @param pUser the username used for this connection pool.
     */
    DataSourceUrlAndUser(String pUrl, String pNonLocalHostUrl, String pUser) {
      mUser = pUser;
      mUrl = pUrl;
      mNonLocalHostUrl = pNonLocalHostUrl;
      // Age is measured from when the entry is built, after the metadata query has finished.
      mLastUpdated = System.currentTimeMillis();
    }

    public String getUrl() {
      return mUrl;
    }

    /** Return the URL, with localhost replaced if appropriate */
    public String getNonLocalhostUrl() {
      return mNonLocalHostUrl;
    }

    public String getUser() {
      return mUser;
    }

    @Override
    public String toString() {
      // Formats as "user@url", or just the url when there is no user.
      if (getUser() == null)
        return getUrl();
      return getUser() + "@" + getUrl();
    }
  }
}
