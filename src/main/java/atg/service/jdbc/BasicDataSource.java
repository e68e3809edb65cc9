package atg.service.jdbc;

import atg.nucleus.GenericService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A basic implementation of the DataSource interface.  Connections come
 * from a DataSource looked up by its JNDI name if one is configured,
 * otherwise from the DriverManager using the configured driver, URL and
 * connection properties.
 */
public class BasicDataSource extends GenericService implements DataSource {
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/BasicDataSource.java#2 $$Change: 651448 $";  

  /** 
   * The name of the jdbc driver to use.
   **/
  String mDriver;

  public void setDriver(String pDriver) { mDriver = pDriver; }
  public String getDriver() { return mDriver; }

  /**
   * The JDBC URL of the database.
   **/
  String mURL;

  /**
   * Set the url used with the Driver Manager connection.
   * @beaninfo description: The URL for the connection.
   **/
  public void setURL(String pURL) { mURL = pURL; }

  /**
   * Get the url used with the Driver Manager connection.
   * @beaninfo description: The URL for the connection.
   **/
  public String getURL() { return mURL; }

  /** 
   * The server name to pass to the jdbc driver.
   **/
  String mServer;

  public void setServer(String pServer) {
    mServer = pServer;
  }
  public String getServer() { return mServer; }

  /** 
   * The default database name to pass to the jdbc driver.
   **/
  String mDatabase;

  public void setDatabase(String pDatabase) { mDatabase = pDatabase; }
  public String getDatabase() { return mDatabase; }

  /** 
   * The user id to pass to the jdbc driver.
   **/
  String mUser;

  public void setUser(String pUser) { mUser = pUser; }
  public String getUser() { return mUser; }

  /** 
   * The password to pass to the jdbc driver.
   **/
  String mPassword;

  public void setPassword(String pPassword) {
    mPassword = pPassword;
  }
  public String getPassword() { return mPassword; }

  /**
   * The Classloader for loading the database driver.
   **/
  ClassLoader mDriverClassLoader;

  /**
   * Set the Classloader for loading the database driver.
   * @beaninfo description: The Classloader for loading the database driver.
   **/
  public void setDriverClassLoader (ClassLoader pDriverClassLoader) {
    this.mDriverClassLoader = pDriverClassLoader;
  }

  /**
   * Get the Classloader used to load the database driver.
   * @beaninfo description: The Classloader for loading the database driver.
   **/
  public ClassLoader getDriverClassLoader () {
    return mDriverClassLoader;
  }

  /**
   * Optional additional properties to pass to the DriverManager.getConnection
   * method.
   **/
  Properties mAdditionalConnectionProperties;

  /**
   * Set additional properties to pass to the DriverManager.getConnection
   * method.
   * @beaninfo description: Additional properties to pass to the
   * DriverManager.getConnection method.
   **/
  public void setAdditionalConnectionProperties(Properties pAdditionalConnectionProperties) {
    mAdditionalConnectionProperties = pAdditionalConnectionProperties;
  }

  /**
   * Get additional properties to pass to the DriverManager.getConnection
   * method.
   * @beaninfo description: Additional properties to pass to the
   * DriverManager.getConnection method.
   **/
  public Properties getAdditionalConnectionProperties() {
    // Creates an empty Properties on first use so this never returns null. The live object is
    // returned, so entries added through it affect every later DriverManager connection.
    if (mAdditionalConnectionProperties == null)
      mAdditionalConnectionProperties = new Properties();
    
    return mAdditionalConnectionProperties;
  }
  
  /**
   * If true, then the user, and password will be provided to the driver manager
   * in a separate parameters.  If false, they will be provided as part of
   * a Properties object.
   **/
  boolean mNeedsSeparateUserInfo;

  /**
   * If true, then the user, and password will be provided to the driver manager
   * in a separate parameters.  If false, they will be provided as part of
   * a Properties object.
   **/
  public void setNeedsSeparateUserInfo(boolean pNeedsSeparateUserInfo) {
    mNeedsSeparateUserInfo = pNeedsSeparateUserInfo;
  }

  /**
   * If true, then the user, and password will be provided to the driver manager
   * in a separate parameters.  If false, they will be provided as part of
   * a Properties object.
   **/
  public boolean getNeedsSeparateUserInfo() {
    return mNeedsSeparateUserInfo;
  }

  /**
   * If true, Connections obtained from the DriverManager are set read-only.
   **/
  boolean mReadOnly;
  
  /**
   * If true, Connections obtained from the DriverManager are set read-only.
   **/
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly=pReadOnly;
  }
  
  /**
   * If true, Connections obtained from the DriverManager are set read-only.
   **/
  public boolean getReadOnly() {
    return mReadOnly;
  }
  
  /**
   * The jndi name of the the DataSource to be used to do connection
   * acquisition and related tasks.  If this property is set (not null) it
   * overrides other properties.
   **/
  String mDataSourceName;

  /**
   * The jndi name of the the DataSource to be used to do connection
   * acquisition and related tasks.  If this property is set (not null) it
   * overrides other properties.
   **/
  public void setDataSourceName(String pDataSourceName) {
    mDataSourceName = pDataSourceName;
  }
  /**
   * The jndi name of the the DataSource to be used to do connection
   * acquisition and related tasks.  If this property is set (not null) it
   * overrides other properties.
   **/
  public String getDataSourceName() {
    return mDataSourceName;
  }

  /**
   * The DataSource to be used to do connection acquisition and related tasks.
   **/
  DataSource mDataSource;

  /**
   * The DataSource to be used to do connection acquisition and related tasks.
   * It is looked up by the configured jndi name.
   **/
  public DataSource getDataSource() {
    // The lookup runs only until it succeeds, and after that the resolved DataSource is reused. A
    // failed lookup is logged and leaves the field null, so the next call tries JNDI again and
    // connections meanwhile come from the DriverManager.
    if ((mDataSource == null) && (getDataSourceName() != null)) {
      try {
        Context ctx = new InitialContext();
        Object o = ctx.lookup(getDataSourceName());
        if (o instanceof DataSource) 
          mDataSource = (DataSource)o;
        else if (isLoggingError()) 
          logError("The suppplied DataSource JNDI name " + getDataSourceName() + " did not resolve to a DataSource.");
      }
      catch (NamingException ne) {
        if (isLoggingError())
          logError(ne);
      }
    }
    
    return mDataSource;
  }

  /**
   * The login timeout.
   **/
  int mLoginTimeout;

  /**
   * Set the login timeout.
   * @beaninfo description: The login timeout.
   **/
  public void setLoginTimeout(int pLoginTimeout) {
    mLoginTimeout = pLoginTimeout;
  }
  
  /**
   * Get the login timeout.
   * @beaninfo description: The login timeout.
   **/
  public int getLoginTimeout() {
    return mLoginTimeout;
  }
  
  /**
   * The PrintWriter to which log messages should be sent.
   **/
  PrintWriter mLogWriter;

  /**
   * The PrintWriter to which log messages should be sent.
   **/
  public void setLogWriter(PrintWriter pLogWriter) {
    mLogWriter = pLogWriter;
  }
  /**
   * The PrintWriter to which log messages should be sent.
   **/
  public PrintWriter getLogWriter() {
    return mLogWriter;
  }
  

  /**
   * Attempts to establish a connection with the data source that this DataSource object represents.
   *
   * @return A connection.
   * @exception SQLException If a database access error occurs.
   */
  public Connection getConnection()
    throws SQLException
  {
    Connection c = null;
    // A DataSource found through JNDI always takes precedence over the driver, URL and property
    // settings.
    if (getDataSource() != null) {
      c = getDataSource().getConnection();
    }
    else {
      c = getDriverManagerConnection();
    }
    return c;
  }

  /**
   * Attempts to establish a connection with the data source that this DataSource object represents.
   *
   * @return A connection.
   * @param pUsername The username of the user which to log in as.
   * @param pPassword The password of the user which to log in as.
   * @exception SQLException If a database access error occurs.
   */
  public Connection getConnection(String pUsername, String pPassword)
    throws SQLException
  {
    if (getDataSource() != null) {
      return getDataSource().getConnection(pUsername, pPassword);
    }
           
    // These entries are put after the configured ones, so the caller's user and password replace
    // mUser and mPassword.
    Properties props = buildDriverManagerProperties();
    props.put("user", pUsername);
    props.put("password", pPassword);
    return getDriverManagerConnection(props);
  }

  Connection getDriverManagerConnection(Properties pProperties)
    throws SQLException
  {
    try {
      Class clazz = null;
      // Loading with initialize set to true runs the driver's static initializer, which is where
      // JDBC drivers register with DriverManager. Without a configured loader, this class's own
      // loader is used.
      if (getDriverClassLoader() == null)
        clazz = Class.forName(mDriver, true, getClass().getClassLoader());
      else
        clazz = Class.forName(mDriver, true, getDriverClassLoader());
      if (clazz == null)
        throw new SQLException("Class " + mDriver + " not found");

      Connection ret = null;
      try {
        // In this mode only "user" and "password" are passed. Server, database and the additional
        // properties are not sent to the driver.
        if (mNeedsSeparateUserInfo)
          ret = DriverManager.getConnection(mURL, pProperties.getProperty("user"), pProperties.getProperty("password"));
        else 
          ret = DriverManager.getConnection(mURL, pProperties);
      }
      catch (SQLWarning sqlw) {
        // A SQLWarning here is logged and then passed on to the caller, since no connection was
        // obtained.
        if (isLoggingWarning()) 
          logWarning(sqlw);
        throw sqlw;
      }

      // Every DriverManager connection is returned with autocommit off. A failure while setting
      // read-only or autocommit is logged and the connection is still returned.
      try {
        if(getReadOnly())
          ret.setReadOnly(true);
        
        ret.setAutoCommit(false);
      }
      catch (Throwable t) {
        // ThreadDeath is rethrown so that stopping the thread is not swallowed by this catch-all.
        if (t instanceof ThreadDeath)
          throw (ThreadDeath)t;
        
        if (isLoggingWarning())
          logWarning(t);
      }
      return ret;
    }
    catch (ClassNotFoundException cnfe) {
      // Only the string form of the ClassNotFoundException is kept in the SQLException.
      throw new SQLException(cnfe.toString());
    }
  }

  Properties buildDriverManagerProperties() {
    // Works on a copy so that per-connection entries never reach the shared additional properties.
    // A non-null configured field overrides a key of the same name there, and a null field leaves
    // it as is.
    Properties props = (Properties)getAdditionalConnectionProperties().clone();
    if (mServer != null)
      props.put("server", mServer);

    if (mDatabase != null)
      props.put("database", mDatabase);

    if (mUser!= null)
      props.put("user", mUser);

    if (mPassword != null)
      props.put("password", mPassword);  

    return props;
  }

  Connection getDriverManagerConnection() throws SQLException {
    Properties props = buildDriverManagerProperties();

    return getDriverManagerConnection(props);
  }
  
  /**
   * Return true if the pInterface is an instance of this class. The steps in determining if 
   * the pInterface class is an instance of this class are as follows:
   * if(pInterface.isInstance(this))
   *
   * @return true if the pInterface is an instance of this class
   * @exception SQLException If a database access error occurs.
   */
  public boolean isWrapperFor(Class<?> pInterface)
    throws SQLException
  {
      return pInterface.isInstance(this);
  }
  
  /**
   * Returns this if this class implements the interface specified by iface. Otherwise an sql exception is 
   * thrown.
   * Steps followed by this method:
   * if(iface.isInstance(this))
   *
   * @return this object is it implements the specified interface.
   * @exception SQLException If a database access error occurs.
   */
  public <T> T unwrap(Class<T> pInterface)
    throws SQLException
  {
      if(isWrapperFor(pInterface)) {
        // Only this object is ever returned, never the DataSource it delegates to.
        return (T)this;
      } else {
        throw new SQLException("No proxy or receiver found for interface: "+pInterface);
      }
  }
  

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
