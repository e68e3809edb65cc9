package atg.service.dynamo;

import atg.server.loadmanagement.LoadManagerTester;
import atg.server.snmp.IpEntityList;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

/**
  * Command line utility to check a dynamo load manager.
 */
public class CheckLoadManagerCommand extends Command
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/CheckLoadManagerCommand.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /** the name of the server */
  private String mServerName;

  /** The configpath for this dynamo, used to read the load manager configuration */
  private String mConfigPath;
  
  /** the local port to use for talking to the load manager */
  private int mLocalPort;
  
  /** a timeout for receiving the loadmanager results. */
  private int mTimeout;
  
  /**
   * Exit code when unknown host error occured.
   * @see atg.server.loadmanagement.LoadManagerTester
   */
  public final static int kUNKNOWN_HOST_ERROR = 2;
  
  /**
   * Exit code when error occured in load manager.
   * @see atg.server.loadmanagement.LoadManagerTester
   */
  public final static int kLOAD_MANAGER_ERROR = 3;

  public int checkArguments(String[] pArgs)
  {
    // Requiring two arguments guarantees that pArgs[0] exists for the server-name test.
    if (pArgs.length < 2) {
      usage("Too few arguments"); //$NON-NLS-1$
      return kERROR;
    }

    // Process the server name argument
    if (!pArgs[0].startsWith("-")) { //$NON-NLS-1$
        mServerName = pArgs[0];
    }

    try {
    for (int i = 0; i < pArgs.length; i++)
    {
      if (pArgs[i].startsWith("-")) { //$NON-NLS-1$
        if (i + 1 >= pArgs.length) {
          usage("Missing value or unrecognized option: " + pArgs[i]); //$NON-NLS-1$
          return kERROR;
        }
        if (pArgs[i].equalsIgnoreCase("-configPath")) { //$NON-NLS-1$
          i++;
          mConfigPath = pArgs[i];
        }
        else if (pArgs[i].equalsIgnoreCase("-timeout")) { //$NON-NLS-1$
          i++;
          mTimeout = Integer.parseInt(pArgs[i]);
        }
        else if (pArgs[i].equalsIgnoreCase("-localport")) { //$NON-NLS-1$
          i++;
          mLocalPort = Integer.parseInt(pArgs[i]);
        }
        else {
            usage("Unrecognized option: " + pArgs[i]);  //$NON-NLS-1$
            return kERROR;
        }
      }
    }
    } catch (NumberFormatException nfe) {
      usage("Invalid number: " + nfe.getMessage()); //$NON-NLS-1$
      return kERROR;
    }
    if (mConfigPath == null) {
      usage("-configpath option was missing"); //$NON-NLS-1$
        return kERROR;
    }
    // Zero doubles as "not given", so an explicit -timeout 0 or -localport 0 is reported as
    // missing.
    if (mTimeout == 0) {
      usage("-timeout option was missing"); //$NON-NLS-1$
        return kERROR;
    }
    if (mLocalPort == 0) {
      usage("-localport option was missing"); //$NON-NLS-1$
        return kERROR;
    }
    return kSUCCESS;
  }

  public void usage(String pWhy)
  {
    if (pWhy != null) {
        error(pWhy);
    }
    error("checkLoadManager {[server]} [-timeout timeout] [-localport localport]"); //$NON-NLS-1$
  }

  /**
   * Exit codes are kERROR for bad arguments or configuration, kUNKNOWN_HOST_ERROR for a host
   * lookup failure, and kLOAD_MANAGER_ERROR for failed transmit or receive.
   */
  public synchronized int execute(String[] pArgs)
  {
    int argumentCheck = checkArguments(pArgs);
    if (argumentCheck == kERROR) {
        return kERROR;
    }

    int port;
    boolean useTcp = false;
    try {
      // Enablement is checked first, so a disabled server fails with its own message before the
      // port and protocol are read.
      boolean lmEnabled = findLoadManagerEnabled(mConfigPath);
      if (!lmEnabled) {
        error("LoadManager was not enabled for server: " + mServerName); //$NON-NLS-1$
        return kERROR;
      }
      port = findLoadManagerPort(mConfigPath);
      useTcp = findLoadManagerProtocol(mConfigPath);
    } catch (Exception e) {
			error("Exception when communicating with loadManager:" + e);
     e.printStackTrace();  
      return kERROR;
    }

    try {
      IpEntityList managers = new IpEntityList();
      // A failed addEntry is reported, but the test still goes ahead.
      boolean bAdded = managers.addEntry("localhost", port);
      if(!bAdded)
          error("Could not initialize manager at localhost:" + port);
      LoadManagerTester tester = new LoadManagerTester(managers,
														   mLocalPort,mTimeout,useTcp);
      // try transmission
      try {
        // Send out one command to all the managers
        tester.tx();
      }catch(IOException subioe) {
        error("ERROR: transmit error=" + subioe.toString()); //$NON-NLS-1$
        subioe.printStackTrace();
          return kLOAD_MANAGER_ERROR;
      }//end catch
      
      // try receiving
      try {
          tester.rx();
      }catch (InterruptedIOException iioe) {
          // InterruptedIOException is caught before IOException, its superclass, so a receive
          // timeout reports "no response" rather than a receive error.
          error("ERROR: no response"); //$NON-NLS-1$
          return kLOAD_MANAGER_ERROR;
      }catch (IOException ioe) {
          error("ERROR: receive error=" + ioe.toString()); //$NON-NLS-1$
        ioe.printStackTrace();
          return kLOAD_MANAGER_ERROR;
      }//end catch
      
    }catch (UnknownHostException une) {
      // Only an UnknownHostException thrown outside tx and rx reaches here. One thrown by tx or rx
      // is an IOException and is caught above as a load manager error.
      error("ERROR: " + une.toString()); //$NON-NLS-1$
      return kUNKNOWN_HOST_ERROR;
    } catch (Throwable exc) {
      error("ERROR: " + exc); //$NON-NLS-1$
      exc.printStackTrace();
      return kLOAD_MANAGER_ERROR;
    }
    
    return kSUCCESS;
  }


  /** Read the config-path for the server and return the load manager packet server port.
   */
  protected int findLoadManagerPort(String pConfigPath) throws IOException
  {
    String portProperty = findProperty(pConfigPath, "/atg/dynamo/Configuration", "cmPacketServerPort"); //$NON-NLS-1$ //$NON-NLS-2$
    int port = Integer.parseInt(portProperty);
    return port;
  }

  /** Read the config-path for the server and return whether load manager is enabled
   */
  protected boolean findLoadManagerEnabled(String pConfigPath) throws IOException
  {
    String portProperty = findProperty(pConfigPath, "/atg/dynamo/Configuration", "loadManagerEnabled"); //$NON-NLS-1$ //$NON-NLS-2$
    // Boolean.valueOf is true only for "true", ignoring case. A missing property reads as false,
    // so the load manager is then treated as disabled.
    boolean enabled = Boolean.valueOf(portProperty).booleanValue();
    return enabled;
  }

  /** Read the config-path for the server and return whether load manager uses TCP
   */
  protected boolean findLoadManagerProtocol(String pConfigPath) throws IOException
  {
    String protocolProperty = findProperty(pConfigPath, "/atg/dynamo/Configuration", "dynamoCmUseTcp"); //$NON-NLS-1$ //$NON-NLS-2$
    // A missing or non-"true" value means TCP is not used.
    boolean useTcp = Boolean.valueOf(protocolProperty).booleanValue();
    return useTcp;
  }

}
