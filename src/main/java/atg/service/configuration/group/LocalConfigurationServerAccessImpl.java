package atg.service.configuration.group;

import atg.core.io.FileUtils;
import atg.nucleus.GenericService;
import atg.service.configuration.group.servlet.ConfigurationGroupServlet;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Implements ConfigurationServerAccess for the configuration server in this same process: each
 * call invokes one of the configured servlets directly and tags the result with the LOCAL access
 * type.
 */
public class LocalConfigurationServerAccessImpl 
  extends GenericService 
  implements ConfigurationServerAccess 
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/LocalConfigurationServerAccessImpl.java#2 $$Change: 651448 $";


  //---------------------------------------
  // member variables
  //---------------------------------------

  // Component properties.
  ConfigurationServer mConfigurationServer;
  ConfigurationGroupServlet mServerStateServlet;
  ConfigurationGroupServlet mAddAsBackupServerServlet;
  ConfigurationGroupServlet mRelinquishMasterServerServlet;
  ConfigurationGroupServlet mBecomeMasterServerServlet;
  ConfigurationGroupServlet mSubmitValidationPropertiesServlet;


  //---------------------------------------
  // properties
  //---------------------------------------

  /**
   * Sets the configuration server this component works with.
   **/
  public void setConfigurationServer(ConfigurationServer pConfigurationServer)
  {
    mConfigurationServer = pConfigurationServer;
  }

  /**
   * Returns the configuration server this component works with.
   **/
  public ConfigurationServer getConfigurationServer()
  {
    return mConfigurationServer;
  }

  /**
   * Sets the servlet to be invoked to retrieve server state.
   **/
  public void setServerStateServlet(ConfigurationGroupServlet pServerStateServlet)
  {
    mServerStateServlet = pServerStateServlet;
  }

  /**
   * Returns the servlet to be invoked to retrieve server state.
   **/
  public ConfigurationGroupServlet getServerStateServlet()
  {
    return mServerStateServlet;
  }

  /**
   * Sets the servlet to be invoked to add a backup server.
   **/
  public void setAddAsBackupServerServlet(ConfigurationGroupServlet pAddAsBackupServerServlet)
  {
    mAddAsBackupServerServlet = pAddAsBackupServerServlet;
  }

  /**
   * Returns  the servlet to be invoked to add a backup server.
   **/
  public ConfigurationGroupServlet getAddAsBackupServerServlet()
  {
    return mAddAsBackupServerServlet;
  }

  /**
   * Sets the servlet to be invoked to relinquish server mastery.
   **/
  public void setRelinquishMasterServerServlet(ConfigurationGroupServlet pRelinquishMasterServerServlet)
  {
    mRelinquishMasterServerServlet = pRelinquishMasterServerServlet;
  }

  /**
   * Returns the servlet to be invoked to relinquish server mastery.
   **/
  public ConfigurationGroupServlet getRelinquishMasterServerServlet()
  {
    return mRelinquishMasterServerServlet;
  }

  /**
   * Sets the servlet to be invoked to possess server mastery.
   **/
  public void setBecomeMasterServerServlet(ConfigurationGroupServlet pBecomeMasterServerServlet)
  {
    mBecomeMasterServerServlet = pBecomeMasterServerServlet;
  }

  /**
   * Returns the servlet to be invoked to possess server mastery.
   **/
  public ConfigurationGroupServlet getBecomeMasterServerServlet()
  {
    return mBecomeMasterServerServlet;
  }

  /**
   * Sets the servlet to be invoked to submit client validation properties back to
   * the master configuration server.
   **/
  public void setSubmitValidationPropertiesServlet(ConfigurationGroupServlet pSubmitValidationPropertiesServlet)
  {
    mSubmitValidationPropertiesServlet = pSubmitValidationPropertiesServlet;
  }

  /**
   * Returns the servlet to be invoked to submit client validation properties back
   * to the master configuration server.
   **/
  public ConfigurationGroupServlet getSubmitValidationPropertiesServlet()
  {
    return mSubmitValidationPropertiesServlet;
  }


  //---------------------------------------
  /**
   * Return the ServerAtgInstance info about the local configuration
   * server, or null if it is not enabled.
   * <P>
   * Throws an IOException if the configuration server is not running
   * while Nucleus is running.
   **/
  public ServerAtgInstance getServerAtgInstance
    (ServerContactInfo pContactInfo,
     AtgInstance pThisCaller)
    throws IOException
  {
    // Running state is checked before enabled state. If the server is stopped and Nucleus is
    // running, the caller gets an exception even when the server is disabled. If Nucleus is absent
    // or stopped, the caller gets null instead.
    if ((!isRunning()) || (getConfigurationServer() == null) ||
        (!getConfigurationServer().isRunning())) {
      if ((getNucleus() != null) &&
          (getNucleus().isRunning())) {
        throw new IOException("Configuration server not running.");
      }
      return null;
    }

    // A disabled server gives null here, while every other method in this class throws when the
    // server is disabled.
    if ((getConfigurationServer() == null) ||
        (!getConfigurationServer().isEnabled())) {
      return null;
    }

    // The caller's own description goes under its caller prefix. A null caller sends an empty
    // property set.
    Properties propsCaller = new Properties();
    if (pThisCaller != null) {
      pThisCaller.saveToProperties(pThisCaller.getInstanceAsCallerPrefix(),
                                   propsCaller,
                                   false);
    }

    try {
      // The state servlet is called in-process, so no network is involved. Its response properties
      // are the only source for the returned instance.
      Properties propsResponse = getServerStateServlet().
        getResponseProperties(propsCaller);
        
      ServerAtgInstance server = new ServerAtgInstance("this", propsResponse);
      // Each returned instance is marked LOCAL and stamped with the current time as its last
      // contact.
      server.setAccessType(AccessTypeEnum.LOCAL);
      server.setLastContact(System.currentTimeMillis());
      return server;

    } catch (ServletException e) {
      // attach original exeption as nested cause
      IOException ioe = new IOException(e.getMessage());
      // IOException is the only checked exception this interface allows. The servlet exception is
      // kept as the cause so its detail is not lost.
      ioe.initCause(e);
      throw ioe;
    }
  }


  //---------------------------------------
  /**
   * Submit validation properties for this client to the configuration server.
   * Return an updated ServerAtgInstance describing the server state as its
   * current configuration.
   * <P>
   * Throws an IOException if the local configuration server is not
   * enabled or not running.
   **/
  public ServerAtgInstance submitClientValidationProperties
    (ServerContactInfo pContactInfo,
     AtgInstance pThisCaller,
     Properties pValidationProperties)
    throws IOException
  {
    // A missing or disabled server throws here rather than returning null. The running check
    // applies only once the server is known to be enabled.
    if ((getConfigurationServer() != null) &&
        (getConfigurationServer().isEnabled())) {
      if (!getConfigurationServer().isRunning()) {
        throw new IOException("Configuration server not running.");
      }
      
      Properties propsCaller = new Properties();
      if (pThisCaller != null) {
        pThisCaller.saveToProperties(pThisCaller.getInstanceAsCallerPrefix(),
                                     propsCaller, false);
      }
      // All validation properties are flattened into one string under the key
      // "validationProperties". When the argument is null, that key is left out.
      if (pValidationProperties != null) {
        propsCaller.put("validationProperties",
                        AtgInstance.propertiesToString(pValidationProperties));
      }

      try {
        // The reply from the submit servlet describes the server state after the submitted
        // properties are taken into account.
        Properties propsResponse = getSubmitValidationPropertiesServlet().
          getResponseProperties(propsCaller);
        
        ServerAtgInstance server = new ServerAtgInstance("this", propsResponse);
        server.setAccessType(AccessTypeEnum.LOCAL);
        server.setLastContact(System.currentTimeMillis());
        return server;

      } catch (ServletException e) {
        // attach original exeption as nested cause
        IOException ioe = new IOException(e.getMessage());
        ioe.initCause(e);
        throw ioe;
      }
    } else {
      throw new IOException("Local configuration server is not enabled.");
    }
  }


  //---------------------------------------
  /**
   * Download a temporary copy of the current configuration jar file.
   * Return null if there is no configuration jar.
   * <P>
   * The returned file is owned by the caller.
   * <P>
   * This may throw an IOException if the local configuration server is
   * not enabled or not running, or the copy fails for some reason.
   **/
  public File downloadConfigJar
    (ServerContactInfo pContactInfo,
     AtgInstance pThisCaller)
    throws IOException
  {
    if ((getConfigurationServer() != null) &&
        (getConfigurationServer().isEnabled())) {
      if (!getConfigurationServer().isRunning()) {
        throw new IOException("Configuration server not running.");
      }

      // When there is no current jar, the method returns null before any temp file is created.
      File fileConfigJar = getConfigurationServer().getCurrentConfigJar();
      if (fileConfigJar == null) {
        return null;
      }

      // The copy goes to a new file in the default temp directory. The original jar is never
      // handed out, and the caller must delete the copy.
      File fileTemp = File.createTempFile("clientconf-", ".jar");
      // The flag stays false if the copy throws. The finally block then removes the partial temp
      // file, and the exception still propagates.
      boolean bFinishedCopy = false;
      try {
        FileUtils.copyFile(fileConfigJar.getAbsolutePath(),
                           fileTemp.getAbsolutePath());
        bFinishedCopy = true;
      } finally {
        if (!bFinishedCopy) {
          fileTemp.delete();
        }
      }
      // From here on, the caller owns the file and must delete it.
      return fileTemp;
    } else {
      throw new IOException("Local configuration server is not enabled.");
    }
  }


  //---------------------------------------
  /**
   * Add a new server to the backup list.
   * <P>
   * @throws IOException if the local configuration server is not enabled
   * or not running, or something goes wrong during registration
   **/
  public ServerAtgInstance addAsBackupServer
    (ServerContactInfo pContactInfo,
     ServerAtgInstance pThisCaller)
    throws IOException
  {
    if ((getConfigurationServer() != null) &&
        (getConfigurationServer().isEnabled())) {
      if (!getConfigurationServer().isRunning()) {
        throw new IOException("Configuration server not running.");
      }
      
      // The backup candidate describes itself under its caller prefix so the add-backup servlet
      // can record it.
      Properties propsCaller = new Properties();
      if (pThisCaller != null) {
        pThisCaller.saveToProperties(pThisCaller.getInstanceAsCallerPrefix(),
                                     propsCaller, false);
      }
      
      try {
        Properties propsResponse = getAddAsBackupServerServlet().
          getResponseProperties(propsCaller);
        
        ServerAtgInstance server = new ServerAtgInstance("this", propsResponse);
        server.setAccessType(AccessTypeEnum.LOCAL);
        server.setLastContact(System.currentTimeMillis());
        return server;

      } catch (ServletException e) {
        // attach original exeption as nested cause
        IOException ioe = new IOException(e.getMessage());
        ioe.initCause(e);
        throw ioe;
      }
    } else {
      throw new IOException("Local configuration server is not enabled.");
    }
  }


  //---------------------------------------
  /**
   * Relinquish the current master server.
   * <P>
   * Throws an IOException if the local configuration server is not
   * enabled or not running.
   **/
  public ServerAtgInstance relinquishMasterServer
    (ServerContactInfo pContactInfo,
     ServerAtgInstance pThisCaller)
    throws IOException
  {
    if ((getConfigurationServer() != null) &&
        (getConfigurationServer().isEnabled())) {
      if (!getConfigurationServer().isRunning()) {
        throw new IOException("Configuration server not running.");
      }
      
      Properties propsCaller = new Properties();
      if (pThisCaller != null) {
        pThisCaller.saveToProperties(pThisCaller.getInstanceAsCallerPrefix(),
                                     propsCaller, false);
      }
      
      try {
        // The relinquish servlet's reply gives the server state after mastery is given up.
        Properties propsResponse = getRelinquishMasterServerServlet().
          getResponseProperties(propsCaller);
        
        ServerAtgInstance server = new ServerAtgInstance("this", propsResponse);
        server.setAccessType(AccessTypeEnum.LOCAL);
        server.setLastContact(System.currentTimeMillis());
        return server;

      } catch (ServletException e) {
        // attach original exeption as nested cause
        IOException ioe = new IOException(e.getMessage());
        ioe.initCause(e);
        throw ioe;
      }
    } else {
      throw new IOException("Local configuration server is not enabled.");
    }
  }


  //---------------------------------------
  /**
   * "steal" mastership from the current master server; set the
   * configuration server as the new master.
   * <P>
   * Throws an IOException if the local configuration server is not
   * enabled or not running.
   **/
  public ServerAtgInstance becomeMasterServer
    (ServerContactInfo pContactInfo,
     ServerAtgInstance pThisCaller)
    throws IOException
  {
    if ((getConfigurationServer() != null) &&
        (getConfigurationServer().isEnabled())) {
      if (!getConfigurationServer().isRunning()) {
        throw new IOException("Configuration server not running.");
      }
      
      Properties propsCaller = new Properties();
      if (pThisCaller != null) {
        pThisCaller.saveToProperties(pThisCaller.getInstanceAsCallerPrefix(),
                                     propsCaller, false);
      }
      
      try {
        // The become-master servlet's reply gives the server state after this server takes
        // mastery.
        Properties propsResponse = getBecomeMasterServerServlet().
          getResponseProperties(propsCaller);
        
        ServerAtgInstance server = new ServerAtgInstance("this", propsResponse);
        server.setAccessType(AccessTypeEnum.LOCAL);
        server.setLastContact(System.currentTimeMillis());
        return server;

      } catch (ServletException e) {
        // attach original exeption as nested cause
        IOException ioe = new IOException(e.getMessage());
        ioe.initCause(e);
        throw ioe;
      }
    } else {
      throw new IOException("Local configuration server is not enabled.");
    }
  }

}
