package atg.service.dynamo;

import java.net.InetAddress;

/**
 * This class is a container class for representing a load manager.
 *
 */
public class LoadManager {

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LoadManager.java#2 $"+
    "$Change: 651448 $";

  /**
   * An enumeration type representing an unconfigured loadmanager.
   **/
  public static final int UNCONFIGURED   = 0;
  /**
   * An enumeration type representing a default loadmanager
   * configuration
   **/
  public static final int DEFAULT        = 1;
  /**
   * An enumeration type representing a server that should be the same IP address
   * as the web server.
   **/
  public static final int SERVER_NAME    = 2;
  /**
   * An enumeration type representing a remote loadmanager
   **/
  public static final int REMOTE         = 3;

  
  /**
   * Name and port are fixed at creation and not validated. For example, ("host1", 8850) gives the
   * full name "host1:8850", the same form ISAPIConfig joins into "Dynamo Managers".
   */
  public LoadManager( String name, int port ) {
    mName = name;
    mPort = port;
  }
    
  /**
   * Determines if this loadManager is on the local server.
   *
   * @return true if it is local, false otherwise.
   **/

  public boolean isLocal() {
    try {
      // Local only when the resolved name equals InetAddress.getLocalHost() exactly; another
      // address of the same machine does not count.
      InetAddress local = InetAddress.getLocalHost();
      InetAddress testcase = InetAddress.getByName( getName() );
      return local.equals( testcase );
    } catch( Exception e ) {
      // Any exception here results in a failure of the test
      return false; 
    }
  }

  /**
   * Returns the name of the server without the port used in the connection to the
   * loadmanger.
   *
   * @return the name of the server.
   **/
  public String getName() { return mName; }
  /**
   * Returns the port number without the name of server of the LoadManager.
   *
   * @return the port
   **/
  public int getPort() { return mPort; }
  /**
   * Returns the server name and the port combined.
   *
   * @return a string representing server:port
   **/
  public String getFullName() { return mName + ":" + mPort; }

  /**
   * Server name and status are separate from name and port. The setter accepts any int, but the
   * status is meant to be one of the four constants above.
   */
  public void setDynamoServerName(String s) { mDynamoServerName = s; }
  public String getDynamoServerName() { return mDynamoServerName; }
  public void setDynamoServerStatus(int s) { mDynamoServerStatus = s; }
  public int getDynamoServerStatus() { return mDynamoServerStatus; }

  private String mDynamoServerName = "";
  /**
   * A new manager starts with an empty server name and UNCONFIGURED status.
   */
  private int    mDynamoServerStatus = UNCONFIGURED;

  /**
   * The name, given at creation, on which the loadmanager is operating.
   **/
  private String mName;
  /**
   * The port, given at creation, on which the loadmanager is operating.
   **/
  private int mPort;
  
}
