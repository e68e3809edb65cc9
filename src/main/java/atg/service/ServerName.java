package atg.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * <p>This service determines a server name.
 * If a server name is set explicitly, then its value is used.
 *
 * <p> If a name is not set explicitly
 * then this service defaults it as follows:
 * <pre>
 *    hostname + ":" + DrpPort
 * </pre>
 *
 *************************************************************/

public class ServerName extends GenericService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/ServerName.java#2 $$Change: 651448 $";

    //-------------------------------------
    // property: ServerName
    //-------------------------------------
    String mServerName;
    /** Set the name for the server. **/
    public void setServerName(String pServerName) { mServerName = pServerName; }
    /** Get the name for the server. **/
    public String getServerName() { return mServerName; }

    //-------------------------------------
    // property: DrpPort
    //
    // This needs to be set to the port that the dynamo request port is listening on in order to determine the "default" if the ServerName is not set.
    //-------------------------------------
    int mDrpPort;
    public void setDrpPort(int pDrpPort) { mDrpPort = pDrpPort; }
    public int getDrpPort() { return mDrpPort; }

    //--------------------
    // lifecycle
    //--------------------

    //-------------------------------------
    /**
     * start the service.
     *
     * if not yet set, then set to reasonable default
     **/
    public void doStartService() throws ServiceException {
        //--------------------
        // if not set, then default to hostname:drpport
        //--------------------
        if (mServerName == null) {
            // A name set explicitly is never overwritten. If the local host cannot be resolved,
            // start fails with the cause wrapped.
            try {
                InetAddress addr = InetAddress.getLocalHost();
                String hostname  = addr.getHostName();
                // For example, host "web01" with DrpPort 8860 gives "web01:8860". An unset DrpPort
                // gives port 0 in the name.
                mServerName = hostname + ":" + getDrpPort();
            } catch (UnknownHostException uhe) {
                throw new ServiceException(uhe);
            }
        }
    }

    //---------------------------------------------------------
    // ServerNameEquivalent methods
    //---------------------------------------------------------

    public String serverName() { return mServerName; }

}
