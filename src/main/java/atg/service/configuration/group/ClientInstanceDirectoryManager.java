package atg.service.configuration.group;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Manages the directory that the configuration group server uses to store
 * information about classes that it has sent to clients.  This directory
 * is the instance directory within the directory in which the configuration
 * group information is stored.
 */
public class ClientInstanceDirectoryManager extends LoggingFormatter {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ClientInstanceDirectoryManager.java#2 $$Change: 651448 $";

  public static final String INSTANCE_PROPERTIES_FILE_NAME = "instance.id.properties";
  public static final String PROP_HOST_NAME = "hostName";
  public static final String PROP_HOST_ADDRESS = "hostAddress";
  public static final String PROP_SERVER_DIRECTORY = "serverDirectory";

  /** Mapping between configuration clients and the directories which store
   * the JAR files for those clients.  These files are stored in the instance
   * directory. */
  private Map<NodeInfo, File> mNodeInfoToDirectory = new HashMap<NodeInfo, File>();

  /**
   * Set the configuration group base directory property.
   */
  public void setGroupBaseDirectory(File pGroupBaseDirectory) {
    mGroupBaseDirectory = pGroupBaseDirectory;
  }

  /**
   * Get the base directory for Configuration Group information.
   */
  public File getGroupBaseDirectory() {
    return mGroupBaseDirectory;
  }

  /** The configuration group base directory. */
  private File mGroupBaseDirectory;

  /** The instance directory which part of the base directory. */
  private File mInstanceDirectory;

  /**
   * Gets the directory within the Configuration Group base directory in
   * which the server stores information about client jars that it has sent
   * to clients.
   */
  public synchronized File getInstanceDirectory() {
    // The first non-null result is cached, so changing the group base directory afterwards does
    // not move the instance directory.
    if (mInstanceDirectory != null) return mInstanceDirectory;

    // With no base directory this stays null, and the next call tries again.
    if (getGroupBaseDirectory() != null) {
      mInstanceDirectory = new File(getGroupBaseDirectory(), "instance");
    }

    return mInstanceDirectory;
  }

  /**
   * Constructs an instance of this class, creating the instance directory
   * and scanning it for existing client information.
   *
   * @param pGroupBaseDirectory the base directory where group information
   *   is stored.
   * @param pLogging the logging object to use for logging messages.
   */
  public ClientInstanceDirectoryManager(File pGroupBaseDirectory,
                                        ApplicationLogging pLogging) {
    // Logging is wired before scanDirectory runs, so errors from unreadable client property files
    // can be reported.
    super(pLogging);

    // Must come before getInstanceDirectory, which derives its path from this value and caches it.
    setGroupBaseDirectory(pGroupBaseDirectory);

    File fileInstance = getInstanceDirectory();

    // A missing instance directory is created here; if it still does not exist, scanDirectory
    // simply leaves the map empty.
    if (fileInstance != null && !fileInstance.exists()) {
      fileInstance.mkdirs();
    }

    scanDirectory();
  }

  /**
   * Create a new directory for the specified client in the instance directory.
   *
   * @return the new directory.  If an error occurs, the method will log the
   *   error and return null.
   * @throws IOException if an error occurs creating the directory
   */
  public synchronized File createDirectoryForClient(NodeInfo pClient)
      throws IOException {

    // Is there already a directory for the specified client?
    File fileExisting = getDirectoryForClient(pClient, false);

    // Reusing the mapped directory keeps one directory per client.
    if (fileExisting != null) return fileExisting;

    // There isn't, so create a new one.
    // Determine the base name for the directory
    String strHost = pClient.getHostName();
    // Only the first host label is kept, e.g. "node1.dc.internal" becomes "node1".
    int idxPeriod = strHost.indexOf( "." );
    if( idxPeriod != -1 ) {
      strHost = (strHost.substring(0, idxPeriod) );
    }

    String strServerDir = pClient.getServerDirectory();
    // Backslashes are normalized first so Windows paths split too, e.g. "C:\servers\prod1" gives
    // "prod1".
    strServerDir = strServerDir.replace('\\', '/');
    int idxLastSlash = strServerDir.lastIndexOf( "/" );
    if( idxLastSlash != -1 ) {
      strServerDir = (strServerDir.substring(idxLastSlash+1));
    }

    // E.g. host "node1.dc.internal" with server directory "/opt/servers/prod1" gives
    // "node1+prod1".
    String strBaseName = strHost + "+" + strServerDir;

    File fileTarget = new File(getInstanceDirectory(), strBaseName);
    // Suffixes start at 2: "node1+prod1", then "node1+prod1-2", "node1+prod1-3". Any existing
    // entry is skipped, including directories that were never mapped.
    int count = 2;
    while (fileTarget.exists()) {
      fileTarget = new File(getInstanceDirectory(), strBaseName + "-" + (count++));
    }

    if (isLoggingDebug()) {
      logDebug("Creating directory " + fileTarget);
    }

    // Create the directory.
    if (!fileTarget.mkdir()) {
      throw new IOException("Could not create directory " + fileTarget.getAbsolutePath());
    }


    // Now create the client directory identifying file, which is a java
    // properties file where we store client identifying information.
    File fileProperties = new File(fileTarget, INSTANCE_PROPERTIES_FILE_NAME);
    Properties propsOut = new Properties();
    // The full original values are stored, not the shortened directory name, so scanDirectory can
    // rebuild the exact key. Properties rejects null values, so all three must be non-null.
    propsOut.put(PROP_SERVER_DIRECTORY, pClient.getServerDirectory());
    propsOut.put(PROP_HOST_NAME, pClient.getHostName());
    propsOut.put(PROP_HOST_ADDRESS, pClient.getHostAddress());

    FileOutputStream fos = null;
    // Lets the finally block tell a close failure after success (rethrown) from one after a failed
    // write (only logged).
    boolean bFinished = false;

    try {

      fos = new FileOutputStream(fileProperties);
      propsOut.store(fos, "Configuration group client identifying properties.");

      // Add a copy of the client to the list of client directories.
      NodeInfo infoCopy = new NodeInfoImpl(pClient.getHostName(),
                                       pClient.getHostAddress(),
                                       pClient.getServerDirectory());
      // The map entry is added only after the properties file is written. If writing fails, the
      // directory stays on disk unmapped, and the next attempt picks a suffixed name.
      mNodeInfoToDirectory.put(infoCopy, fileTarget);
      bFinished = true;
      return fileTarget;

    }
    catch (IOException e) {

      if (isLoggingError()) {
        logError(fileProperties.getAbsolutePath(), e);
      }

      // A write failure yields null, while a mkdir failure throws IOException.
      return null;
    }
    finally {

      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {

          // If we already finished/returned successfully, throw this exception.
          // Otherwise, just log the error.
          if (bFinished)
            throw e;
          else {
            logError(fileProperties.getAbsolutePath(), e);
          }
        }
      }
    }
  }

  /**
   * Gets the instance directory for the specified client, optionally
   * creating a new directory.
   *
   * @param pClient the client to get the directory for.
   * @param pCreate whether to create a new directory if no existing
   *   directory exists.
   *
   * @return the directory, either newly created or existing, or null if an
   *   error occured.
   */
  public synchronized File getDirectoryForClient(NodeInfo pClient,
                                                 boolean pCreate)
      throws IOException {

    // Look up the existing directory, if it exists.
    NodeInfo nodeInfoKey = new NodeInfoImpl(pClient.getHostName(),
                                     pClient.getHostAddress(),
                                     pClient.getServerDirectory());

    // The lookup key is built from the same three values used when the entry was stored.
    File fileExisting = mNodeInfoToDirectory.get(nodeInfoKey);

    // Logs null when nothing is cached for this client.
    if (isLoggingDebug()) {
      logDebug("Found existing directory " + fileExisting);
    }

    if (fileExisting != null) {

      // Yes, there is an existing directory.
      // Validate that the directory still exists.
      // It is possible that it could have been deleted.
      if (fileExisting.exists()) {
        return fileExisting;
      }
      else {

        // Yes, the directory was deleted, so remove it from the map but
        // continue on so that we can recreate the directory if requested.
        mNodeInfoToDirectory.remove(pClient);
        fileExisting = null;
      }
    }

    // Is there no existing directory, but are we to create one?
    // If so, do it.
    if (pCreate) {
      // createDirectoryForClient calls back here with pCreate false, so the two methods cannot
      // recurse indefinitely.
      return createDirectoryForClient(pClient);
    }

    return null;
  }

  /**
   * Scans the instance directory looking for client information which
   * it loads into the directory cache.  This method will skip
   * irrelevant directories without error.
   */
  public synchronized void scanDirectory() {

    // A rescan replaces the whole map; entries created earlier are reloaded from their property
    // files.
    mNodeInfoToDirectory.clear();

    File fileInstances = getInstanceDirectory();

    // Is the instance directory defined? No? Then we're done.
    if (fileInstances == null || !fileInstances.exists()) return;

    File[] fileChildren = fileInstances.listFiles();

    // Go through each file/directory within the instance directory
    NodeInfo infoCur;
    File fileCur;
    // Plain files are ignored, and subdirectories without a readable properties file are skipped.
    for (int i = 0; i < fileChildren.length; i++) {

      fileCur = fileChildren[i];

      // Is the file/directory a directory?
      if (fileCur.isDirectory()) {

        infoCur = createNodeInfoFromDirectory(fileCur);

        if (infoCur != null) {
          // If two directories hold the same identifying values, the one listed later wins.
          // listFiles gives no ordering guarantee.
          mNodeInfoToDirectory.put(infoCur, fileCur);
        }
      }
    }
  }

  /**
   * Constructs a NodeInfo from the instance properties and a directory.
   *
   * @param pDirectory the directory for the configuration client, which
   *   must include an instance properties file.
   * @return a NodeInfo instance.  If the directory does not exist,
   *   or does not include a properties file, or if there was an
   *   I/O error reading the properties file, return null.
   */
  protected NodeInfo createNodeInfoFromDirectory(File pDirectory) {

    // Check the directory itself.
    // If it doesn't exist, return null
    if (!pDirectory.exists()) return null;

    // Does the instance properties file exist?
    File fileProperties = new File(pDirectory, INSTANCE_PROPERTIES_FILE_NAME);
    // A directory without the properties file is skipped silently, with no error logged.
    if (!fileProperties.exists()) return null;

    // Load the instance properties file.
    FileInputStream fis = null;
    Properties props = new Properties();
    try {
      fis = new FileInputStream(fileProperties);
      props.load(fis);
    }
    catch (IOException e) {

      if (isLoggingError()) {
        logError(fileProperties.getAbsolutePath(), e);
      }

      return null;
    }
    catch (IllegalArgumentException e) {

      // The properties file loader throws IllegalArgumentException if
      // the properties file is corrupted.
      if (isLoggingError()) {
        // Unlike an I/O error, this falls through and builds from whatever keys were read before
        // the failure.
        logError(fileProperties.getAbsolutePath(), e);
      }
    }
    finally {

      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {

          if (isLoggingError()) {
            logError(fileProperties.getAbsolutePath(), e);
          }
        }
      }
    }

    // Build the node info instance from the loaded instance properties.
    try {
      return createNodeInfoFromProperties(props);
    }
    catch (IllegalArgumentException e) {
      if (isLoggingError()) {
        logError(fileProperties.getAbsolutePath(), e);
      }
      return null;
    }
  }

  /**
   * Constructs a NodeInfo object from instance properties.
   *
   * @param pProperties the instance properties.
   * @return a valid NodeInfo object
   *
   * @throws IllegalArgumentException if any required argument is missing.
   */
  protected NodeInfo createNodeInfoFromProperties(Properties pProperties)
      throws IllegalArgumentException {

    // The host address may be absent; only the host name and server directory are required.
    NodeInfo infoResult = new NodeInfoImpl(pProperties.getProperty(PROP_HOST_NAME),
                                       pProperties.getProperty(PROP_HOST_ADDRESS),
                                       pProperties.getProperty(PROP_SERVER_DIRECTORY));

    if (infoResult.getHostName() == null)
      throw new IllegalArgumentException("Missing " + PROP_HOST_NAME);

    if (infoResult.getServerDirectory() == null)
      throw new IllegalArgumentException("Missing " + PROP_SERVER_DIRECTORY);

    return infoResult;
  }
}
