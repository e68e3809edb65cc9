package atg.nucleus;

import atg.core.util.StringUtils;
import atg.servlet.ServletUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;

/**
 * Holds the Dynamo environment properties read from the dynamo.env file.
 **/

public class DynamoEnv
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DynamoEnv.java#2 $$Change: 651448 $";
  /** The server name property for a BIGEAR **/
  public static final String BIG_EAR_SERVERNAME_KEY = "atg.dynamo.server.name";

  /** This key holds DYNAMO_SERVER_HOME **/
  public static final String DYNAMO_SERVER_HOME_KEY = "atg.dynamo.server.home";

  /** This key holds DYNAMO_HOME **/
  public static final String DYNAMO_HOME_KEY = "atg.dynamo.home";

  /** This key holds DYNAMO_MODULES **/
  public static final String DYNAMO_MODULES_KEY = "atg.dynamo.modules";

  /** This key holds DYNAMO_LAYERS **/
  public static final String DYNAMO_LAYERS_KEY = "atg.dynamo.layers";

  /** This key holds the condition of live config **/
  public static final String LIVECONFIG_KEY = "atg.dynamo.liveconfig";

  /** This key holds the value of a flag which indicates whether or not the user would like the platform to avoid connecting to the DB */
  public static final String AVOID_DB_ACCESS_KEY = "atg.dynamo.avoiddb";

  public static final String VERSION_INFO_KEY = "atg.dynamo.versioninfo";

  public static final String PLATFORM_VERSION_KEY = "atg.dynamo.platformversion";

  /** Environment variable to specify the TransactionManager to use when running under TOMCAT **/
  public static final String TOMCAT_TRANSACTION_MANAGER = "atg.dynamo.tomcat.TransactionManager";


  /**
   * The default environment file name, resolved against the working directory when no other file
   * is named.
   */
  static final String DYNAMO_ENV_FILE = "dynamo.env";

  public static final String DISABLE_DYNAMO_LOG = "disable.atg.dynamo.log";

  /** The Properties object **/
  private static Properties mProperties = new Properties();

  /** If we should warn when the CLASSPATH set in the dynamo.env file
  is not a subset of the CLASSPATH
  **/
  static boolean mWarningClasspath = false;

  /** The data dir (server) installation **/
  static File mDataDirFile = null;

  /** if we are Big Ear case **/
  static boolean mBigEar = false;

  /** if we are standalone case **/
  static boolean mStandaloneMode = false;

  /** If we are in Big Ear mode, then we will contain the context root of the bootstrap **/
  static String mBigEarBootstrapContextRoot;

  /** copy of Servlet Config.**/
  private static ServletConfig mServletConfig;

  /** If true, then we place our gathered properties from dynamo.env into the System property list
    **/
    private static boolean mSetSystemProperties;



  //-------------------------------------------------------------------------

  /** @return install(data) dir **/
  public static File getDataDir() {
    // An explicitly set data dir wins. Otherwise atg.dynamo.home must be set, since new File(null)
    // throws NullPointerException.
    if (mDataDirFile != null) {
      return mDataDirFile;
    } else  {
      return new File(getProperty(DYNAMO_HOME_KEY));
    }
  }

  /** @return install(data) dir **/
  public static File getBigEarDataDir() {
    return mDataDirFile;
  }

  /** Set install(data) dir **/
  public static void setDataDir(File pDataDir) {
    mDataDirFile=pDataDir;
  }

  /** @return true for BIG EAR Case **/
  public static boolean isBigEar() {
    return mBigEar;
  }

   /** set the BIG EAR case **/
  public static void setBigEar(boolean pBigEar) {
    mBigEar = pBigEar;
  }

 /** @return standoalone mode **/
  public static boolean getStandaloneMode() {
    return mStandaloneMode;
  }

  /** set standalone mode **/
  public static void setStandaloneMode(boolean pStandaloneMode) {
    mStandaloneMode = pStandaloneMode;
  }

  /** Returns the context root of the bootstrap **/
  public static String getBigEarBootstrapContextRoot() {
    return mBigEarBootstrapContextRoot;
  }

  public static void setBigEarBootstrapContextRoot(String pBigEarBootstrapContextRoot) {
    mBigEarBootstrapContextRoot = pBigEarBootstrapContextRoot;
  }

   /** @return servlet config **/
  public static ServletConfig getServletConfig() {
    return mServletConfig;
  }

  /** set servlet config  **/
  public static void setServletConfig(ServletConfig pServletConfig) {
    mServletConfig=pServletConfig;
  }

   /** @return If we will place Properties in System property list **/
  public static boolean getSetSystemProperties() {
    return mSetSystemProperties;
  }

  /** set if we will place Properties in System property list      **/
  public static void setSetSystemProperties(boolean pSetSystemProperties) {
    mSetSystemProperties=pSetSystemProperties;
  }

  /** Returns the server name property for a BIGEAR **/
  public static String getBigEarServerName() {
    return getProperty(BIG_EAR_SERVERNAME_KEY);
  }

  //-------------------------------------------------------------------------
  /** @return true for LiveConfig enabled **/
  public static boolean isLiveconfig() {
    // Only the text "on", in any case, enables live config; "true" does not.
    return "on".equalsIgnoreCase(getProperty(LIVECONFIG_KEY));
  }

  //-------------------------------------------------------------------------
  // Utility methods
  //-------------------------------------------------------------------------

  /**
   * Output a message into servlet context log.
   */
  private static void log(String pMessage) {
    // Before a servlet config is set, messages go to standard output.
    if (mServletConfig != null) {
      mServletConfig.getServletContext().log(pMessage);
    }
    else {
      System.out.println(pMessage);
    }
  }

  //-------------------------------------------------------------------------

  private static String getEnvFileName() {
    // Picks the env file in this order: the WebSphere server's own file under atg.dynamo.home,
    // then the atg.dynamo.environmentfile system property, then "dynamo.env". Only system
    // properties are consulted here.
    String envFile = null;

    // See if this is a Websphere installation
    String dynamoHome = System.getProperty("atg.dynamo.home");
    String websphereName = ServletUtil.getWebsphereServerName();
    if (websphereName != null) {

      // Replace blank in the name
      websphereName = websphereName.replace(' ', '_');

      // The server-specific file is tried only when atg.dynamo.home is set. Blanks in the server
      // name become underscores, so "my server" maps to servers/my_server/dynamo.env under the
      // home.
      if (dynamoHome != null) {
        envFile = dynamoHome + File.separator +
                      "servers" + File.separator +
                      websphereName + File.separator + DYNAMO_ENV_FILE;
        File checkEnvFile = new File(envFile);
        if (!checkEnvFile.exists()) {
          log("Could not find a Dynamo configuration named '" +
              websphereName + "' using default Dynamo configuration instead.");
          envFile = System.getProperty("atg.dynamo.environmentfile");
        }
      }
    }

    // if atg.dynamo.environmentfile is not found, then use the dynamo.env file
    if (envFile == null)
      envFile = System.getProperty("atg.dynamo.environmentfile");

    if (envFile == null)
      envFile = DYNAMO_ENV_FILE;

    return envFile;
  }

  //-------------------------------------------------------------------------
  /** Reads the Dynamo environment from the passed-in stream.  Does not
   *  throw an exception for I/O errors; they are logged instead.
   *  @param pStream the stream to read the environment from
   *  @param pMapReadFiles the files that have been read already
   */

  private static void readDynamoEnvFromStream(InputStream pStream, HashMap pMapReadFiles)
  {
    try {
      Properties props = new Properties();
      // The atg.dynamo.classpath key is only checked, never stored. Every other key goes through
      // setProperty and may also become a system property.
      readDynamoEnvToProperties(pStream, props, pMapReadFiles);
      String key;
      String value;
      for (Enumeration enumKeys=props.keys();enumKeys.hasMoreElements();) {
        key = (String)enumKeys.nextElement();
        value = props.getProperty(key);
        if ("atg.dynamo.classpath".equals(key)) {
          verifyClassPath(value);
        }
        else {
          setProperty(key, value);
        }
      }
    } catch (IOException e) {
      // A read failure is logged, and nothing from this stream is applied.
      log (e.getMessage ());
    }
  }

  //-------------------------------------------------------------------------

  /** Reads the Dynamo environment into the passed-in file.  Does not
   *  throw an exception for I/O errors, since places that call this
   *  sometimes do not want these prorammatically;  they run the risk
   *  of failing because of exceptions recoverable exceptions.  If you
   *  care about errors, set the parameter pLogError appropriately.
   *  @param pLogError Whether to log any I/O exceptions that occur
   */

  private static void readDynamoEnv (boolean pLogError, HashMap pMapReadFiles)
  {
    String filename = getEnvFileName();

    FileInputStream is = null;
    try {
      is = new FileInputStream(filename);
      // The name is recorded before reading, so a chain of env files that leads back here stops
      // instead of rereading it. Names are compared as written, so two spellings of one path count
      // as different files.
      pMapReadFiles.put(filename, Boolean.TRUE);
      readDynamoEnvFromStream(is, pMapReadFiles);
    } catch (IOException e) {
      // This includes a missing file; the error is reported only when pLogError is set.
      if(pLogError) log(e.getMessage());
    }
    finally {
      try {
        if (is != null)
      is.close();
      }
      catch (IOException e) {
	if (pLogError) log(e.getMessage ());
      }
    }
  }

  /**
   * Reads the Dynamo environment file and adds its contents to pProps.
   * Properties present in pProps will get overwritten by the ones from
   * the Dynamo environment file, if necessary.
   **/
  public static void readDynamoEnvToProperties (InputStream pInput,
                                                Properties pProps)
    throws IOException
  {
    readDynamoEnvToProperties (pInput, pProps, new HashMap());
  }

  /**
   * Reads the Dynamo environment file and adds its contents to pProps.
   * Properties present in pProps will get overwritten by the ones from
   * the Dynamo environment file, if necessary.
   * @param pMapReadFiles is used to remember what files have been read already,
   *        preventing endless recursion when environment files include
   *        each other, e.g.:
   *        dynamo.env.prev1 includes dynamo.env.prev2
   *        dynamo.env.prev2 includes dynamo.env.prev1
   **/
  private static void readDynamoEnvToProperties (InputStream pInput,
                                                 Properties pProps,
                                                 HashMap pMapReadFiles)
    throws IOException
  {
    // Load props from file first
    pProps.load (pInput);

    // Check whether a preivous environment file exists.

    String ENV_PROPERTY = "atg.dynamo.environmentfile";
    // The chained file is loaded into the same table after this one, so for a key set in both, the
    // chained file's value wins. It may name a further file, which is followed the same way until
    // a name repeats.
    String anotherDynamoEnv = pProps.getProperty(ENV_PROPERTY);
    if (anotherDynamoEnv != null && null == pMapReadFiles.get(anotherDynamoEnv)) {
     readDynamoEnvToProperties(anotherDynamoEnv, pProps, pMapReadFiles);
    }

  }

  /**
   * Reads the specified Dynamo environment file header and adds its
   * contents to pProps. Properties present in pProps will get
   * overwritten by the ones from the Dynamo environment file, if
   * necessary.
   **/
  public static void readDynamoEnvToProperties (String pFilename,
                                                Properties pProps)
    throws IOException
  {
    readDynamoEnvToProperties(pFilename, pProps, new HashMap());
  }

  private static void readDynamoEnvToProperties (String pFilename,
                                                 Properties pProps, HashMap pMapReadFiles)
    throws IOException
  {
    InputStream is = null;
    try {
      is = new FileInputStream (pFilename);

      // The same guard as for the top-level file: the name is marked as read before it is loaded.
      pMapReadFiles.put(pFilename,Boolean.TRUE);

      readDynamoEnvToProperties (is, pProps,pMapReadFiles);
    } catch (FileNotFoundException e) {
      // A missing chained file is logged and skipped; other I/O errors propagate to the caller.
      log ("Could not locate dynamo.env file." + e.getMessage ());
    } finally {
      if (is != null) is.close();
    }
  }

  //-------------------------------------------------------------------------
  /**
   *  Verify that the platform class path is properly set.
   *  This method checks that each element in pDynamoClassPath is on the
   *  environment's class path.  Missing one can cause very strange failures,
   *  so we try to prevent this as early as possible.
   * @param pDynamoClassPath Path will to check.
   */
  private static void verifyClassPath(String pDynamoClassPath)
  {
    // Checks that each classpath entry from the env file appears in java.class.path. A missing
    // entry only produces a warning, and only when warnings are enabled.
    String[] rgstrDynClassPaths = StringUtils.splitStringAtCharacter(pDynamoClassPath, File.pathSeparatorChar);
    String[] rgstrClassPaths = StringUtils.splitStringAtCharacter(System.getProperty("java.class.path"), File.pathSeparatorChar);

    HashMap mapPaths = new HashMap();

    for (int i = 0; i < rgstrClassPaths.length; i++) {
      mapPaths.put(rgstrClassPaths[i], Boolean.TRUE);

      // Try and accommodate improperly converted paths.
      if (((File.separatorChar != '/' ) &&
           (-1 != rgstrClassPaths[i].indexOf('/')))){
        // On platforms whose separator is not '/', an entry like "C:/lib/a.jar" is also registered
        // as "C:\lib\a.jar", so either spelling matches. Otherwise matching is on the exact text.
        String strFixed =
          rgstrClassPaths[i].replace('/', File.separatorChar);
        mapPaths.put(strFixed, Boolean.TRUE);
      }
    }

    for (int i = 0; i < rgstrDynClassPaths.length; i++) {
      if (null == mapPaths.get(rgstrDynClassPaths[i])) {
        if(isWarningClasspath()) {
          log("Warning: missing CLASSPATH entry " + rgstrDynClassPaths[i]);
        }
      }
    }

  }

  //-------------------------------------------------------------------------
  /** Reads the Dynamo environment into the passed-in file.  Does not
   *  throw an exception for I/O errors, since places that call this
   *  sometimes do not want these prorammatically;  they run the risk
   *  of failing because of exceptions recoverable exceptions.  If you
   *  care about errors, set the parameter pLogError appropriately.
   *  @param pLogError Whether to log any I/O exceptions that occur
   */

   public static void init (boolean pLogError)
   {
     // Each call starts a fresh set of read files, so chains are tracked per call only.
     readDynamoEnv (pLogError, new HashMap());
   }
  //-------------------------------------------------------------------------
  /** Reads the Dynamo environment from the passed-in stream.  Does not
   *  throw an exception for I/O errors; they are logged instead.
   *  @param pServletConfig the servlet config.
   *  @param pStream the stream to read the environment from
   */

   public static void init (ServletConfig pServletConfig, InputStream pStream)
   {
     // Reads the stream without recording a file name and without closing it; the caller keeps
     // ownership of the stream.
     readDynamoEnvFromStream(pStream, new HashMap());
   }

  //-------------------------------------------------------------------------
   /** Reads the Dynamo environment information from the dynamo.env file into
    *  the system property list.
    * @param pServletConfig the servlet config.
    */
  public static void init(ServletConfig pServletConfig) {
    // Always logs I/O errors, unlike init(boolean).
    readDynamoEnv(true,new HashMap());
  }

  //---------------------------------------------------------------------------
  /** Returns the contents represented as a string.
   */
  public static String toReadableString() {
    Set keys = mProperties.keySet();
    Iterator iter = keys.iterator();
    StringBuilder sb = new StringBuilder();

    while(iter.hasNext()) {
      String key = (String) iter.next();
      String value = mProperties.getProperty(key);
      sb.append("\n     " + key + "=" + value);
      // Entries are comma separated, each on its own line. The derived data dir, server name and
      // standalone lines follow them.
      if (iter.hasNext()) sb.append(",");
    }

    sb.append("\n     " + "dataDir=" + getDataDir().getAbsolutePath());
    sb.append("\n     " + "servername=" + getBigEarServerName());
    sb.append("\n     " + "standalone=" + getStandaloneMode());

    sb.append("\n");

    return sb.toString();
  }

  //-------------------------------------------------------------------------
  /** Return the property value associated with the key, first looking in the
   *  standard system list, and next looking in our list.
   *
   *  @param pKey the property name
   *
   *  @return property value
   */
  public static String getProperty(String pKey)
  {
     // A system property always overrides the value read from the env file.
     if (System.getProperty(pKey) != null) {
       return System.getProperty(pKey);
     }
     return mProperties.getProperty(pKey);
  }
  //-------------------------------------------------------------------------
  /** Return the property value associated with the key, first looking in the
   *  standard system list, and next looking in our list.
   *
   *  @param pKey the property name
   *  @param pDefault the value to return if the property is not set
   *
   *  @return property value
   */
  public static String getProperty(String pKey, String pDefault)
  {
     String pResult = getProperty(pKey);
     if (pResult != null) {
       return pResult;
     }
     return pDefault;
  }

  //-------------------------------------------------------------------------
  /**
   * DynamoEnv.getProperty(pPropertyName) A convenience method that gets the
   * boolean value of pPropertyName using the getProperty() method.
   * Returns 'false' if the property value is null or if it is not
   * equal (ignoring case) to 'true'.
   * @param pPropertyName a String that specifies the property name
   * @return a boolean representation of the property value.
   */
  public static boolean getBooleanProperty(String pPropertyName)
  {
    // Only "true", in any case, counts as true; null or any other text is false.
    return "true".equalsIgnoreCase(getProperty(pPropertyName));
  }
  //-------------------------------------------------------------------------
  /** Set the property value to associate with the key
   *
   *  @param pKey the property name
   *  @param pValue the new property
   *
   * @return previous property
   */
  public static Object setProperty(String pKey, String pValue)
  {
    // Values are mirrored into system properties only while the flag is set; values stored earlier
    // are not copied over. A null key or value throws NullPointerException.
    if (mSetSystemProperties) {
      System.setProperty(pKey,pValue);
    }
    // Returns the previous value from this table, not from the system properties.
    return mProperties.setProperty(pKey, pValue);
  }

  //-------------------------------------------------------------------------
  /**
   * If we should warn if the CLASSPATH in the dynamo.env file
   * is not a subset of the CLASSPATH.
   */
  public static boolean isWarningClasspath() {
    return mWarningClasspath;
  }

  /**
   * Set if we should warn if the CLASSPATH in the dynamo.env file
   * is not a subset of the CLASSPATH.
   */
  public static void setWarningClasspath(boolean pWarningClasspath) {
    mWarningClasspath =  pWarningClasspath;
  }

  //-------------------------------------------------------------------------
  /**
   * Service methods for testing if the platform if operating with DB access blocked
   */
  public static boolean isAvoidingDatabaseAccess()
  {
    return getBooleanProperty(AVOID_DB_ACCESS_KEY);
  }
  //-------------------------------------------------------------------------
  /** Return a File object which represents the given filename in the dynamo
   * properties under the dynamos's virtual home directory (either
   * the dataDir or the atg.dynamo.home dynamo system property:
   */

  public static File getDataDirHomeResourceFile(String pResourcePath) {
    //prepend the resource path with the atg.dynamo.home
    if (getDataDir() == null) {
      return new File(DynamoEnv.getProperty(DynamoEnv.DYNAMO_HOME_KEY) +
		      File.separator + pResourcePath);
    } else {
      // The path is resolved relative to getDataDir, which falls back to atg.dynamo.home.
      return new File(DynamoEnv.getDataDir(), pResourcePath);
    }
  }

  /** Return a File object which represents the given filename in the dynamo
   * properties under the dynamos's virtual server home directory
   */

  public static File getDataDirServerHomeResourceFile(String pResourcePath) {
    // In the big EAR case the file is at <dataDir>/servers/<server name>/<path>, e.g.
    // servers/s1/config/x.properties for "config/x.properties". With no server name it sits
    // directly under the data dir.
    if (isBigEar()) {
      if (getDataDir() == null) {
        return new File(getProperty(DYNAMO_SERVER_HOME_KEY) +
          File.separator + pResourcePath);
      }

      if (getBigEarServerName() == null) {
        return new File(getDataDir(), pResourcePath);
      }

      return new File(new File(getDataDir(), "servers" + File.separator +  getBigEarServerName()), pResourcePath);
    }
    //prepend the resource path with the atg.dynamo.home
    if (getProperty(DYNAMO_SERVER_HOME_KEY) == null) {
      // Outside the big EAR case the server home is used when set, else the home; the path is
      // joined as text.
      return new File(getProperty(DYNAMO_HOME_KEY) + File.separator + pResourcePath);
    } else {
      return new File(getProperty(DYNAMO_SERVER_HOME_KEY) + File.separator + pResourcePath);
    }
  }
}
