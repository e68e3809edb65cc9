package atg.service.dynamo;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

//--------------------------------------------------------------------------

/** This component starts several server services.
 *  Each server is enabled via a "xxxEnabled" property
 *  of the Configuration component.
 */
public class StartServers extends GenericService {

  //-------------------------------------
  // Class Constants
  //-------------------------------------

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/StartServers.java#2 $$Change: 651448 $";

  /**
   * Nucleus component paths. Resolving a path is what creates and starts that server, and nothing
   * is resolved unless its flag is set.
   */
  static final String ADMIN_PATH             = "/atg/dynamo/server/AdminServer";
  static final String HTTP_PATH              = "/atg/dynamo/server/HttpServer";
  static final String DRP_PATH               = "/atg/dynamo/server/DrpServer";
  static final String RMI_PATH               = "/atg/dynamo/server/RmiServer";
  static final String IIOP_PATH              = "/atg/dynamo/server/IIOPServer";
  static final String HTTPS_PATH             = "/atg/dynamo/server/HttpsServer";

  static final String LOAD_MANAGER_PATH             = "/atg/dynamo/server/snmp/LoadManager";
  static final String LOAD_PACKET_SERVER_PATH       = "/atg/dynamo/server/snmp/LoadPacketServer";
  static final String CM_AGENT_PATH                 = "/atg/dynamo/server/snmp/CmAgent";
  static final String SNMP_AGENT_PACKET_SERVER_PATH = "/atg/dynamo/server/snmp/SnmpAgentPacketServer";
  static final String SNMP_AGENT_PATH               = "/atg/dynamo/server/snmp/SnmpAgent";
  static final String DYNAMO_MIB_PATH               = "/atg/dynamo/server/snmp/DynamoMib";

  static final String SESSION_BACKUP_SERVER_PATH    = "/atg/dynamo/server/SessionBackupServer";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  
  Configuration mConfiguration = null;

  //-------------------------------------
  // property: Configuration

  /**
   * A set of boolean flags for enabling/disabling servers.
   * @beaninfo description: A set of boolean flags for enabling
   *    disabling servers 
   */
  public void setConfiguration(Configuration pConfig) 
    { mConfiguration = pConfig;  }

  public Configuration getConfiguration() 
    { return mConfiguration; }


  //-------------------------------------
  // constructor 
  //-------------------------------------
  public StartServers() {}

  //-------------------------------------
  // GenericService methods 
  //-------------------------------------

  /** start all servers enabled in the Configuration */
  @Override
  public void doStartService() throws ServiceException { 

    if(isLoggingDebug())
      logDebug("starting up");

    // With no Configuration, an error is logged and no server starts. No exception is thrown, so
    // this service itself still starts.
    if(mConfiguration == null) {
      if(isLoggingError())
	logError("no value for Configuration property");
      return;
    }
    
    // Servers are resolved in this order: session backup, admin, HTTP, DRP, RMI, IIOP, HTTPS, then
    // the SNMP group.
    Nucleus nucleus = getNucleus();
    if(mConfiguration.getSessionBackupServerEnabled()) 
      nucleus.resolveName(SESSION_BACKUP_SERVER_PATH);
    if(mConfiguration.isAdminEnabled()) 
      nucleus.resolveName(ADMIN_PATH);
    if(mConfiguration.getHttpEnabled())
      nucleus.resolveName(HTTP_PATH);
    if(mConfiguration.getDrpEnabled())
      nucleus.resolveName(DRP_PATH);
    if(mConfiguration.getRmiEnabled())
      nucleus.resolveName(RMI_PATH);
    if(mConfiguration.getIiopEnabled())
      nucleus.resolveName(IIOP_PATH);
    if (mConfiguration.isHttpsEnabled())
      nucleus.resolveName(HTTPS_PATH);

    // The LoadManager group and the SNMP agent pair are mutually exclusive. The agent pair starts
    // only when the LoadManager is off and DRP is on. For example, LoadManager on and DRP off
    // starts LoadManager, CmAgent and DynamoMib, but no packet server.
    if(mConfiguration.getLoadManagerEnabled()) {
        // the LoadPacketServer is only started along with the DrpServer
        if(mConfiguration.getDrpEnabled()) {
            nucleus.resolveName(LOAD_PACKET_SERVER_PATH);
        }
        nucleus.resolveName(LOAD_MANAGER_PATH);
        nucleus.resolveName(CM_AGENT_PATH);
        nucleus.resolveName(DYNAMO_MIB_PATH);
    }
    // without the LoadManager, start the SNMP agent when the DrpServer is enabled
    else if(mConfiguration.getDrpEnabled()) {
        nucleus.resolveName(SNMP_AGENT_PACKET_SERVER_PATH);
        nucleus.resolveName(SNMP_AGENT_PATH);
    }

  }

  //---------------------------------------------------------------------------

} // end of StartServers class
