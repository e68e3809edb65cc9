package atg.service.configuration.group.servlet;

import atg.service.configuration.group.AccessTypeEnum;
import atg.service.configuration.group.AtgInstance;
import atg.service.configuration.group.ServerAtgInstance;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Hands the master server role to a calling server.
 */
public class RelinquishMasterServlet extends ConfigurationGroupServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/RelinquishMasterServlet.java#2 $$Change: 651448 $";
  
  /**
   * Checks to see if we are the master. If so, we relinquish the master role to the caller
   * and add the caller to this server's known servers. The node state is written to the response.
   */
  @Override
  public synchronized Properties getResponseProperties(Properties pCallerProperties) throws ServletException
  {
    Properties props = super.getResponseProperties(pCallerProperties);
    
    String strError = null;
    ServerAtgInstance server = null;
    if (AtgInstance.instanceExists("thisServer", pCallerProperties))
    {
      server = new ServerAtgInstance("thisServer", pCallerProperties);
      server.setAccessType(AccessTypeEnum.HTTP_HTTPS);
      verifyInstanceIsGroupMember(server);
    }
    
    if (server == null)
    {
      strError = "Could not find calling server information in request.";
    }
    else if ( !getConfigurationServer().isCurrentlyMasterServer())
    {
      props.setProperty(ConfigurationGroupServlet.PROP_RESULT, "false");
    }
    else
    {
      getConfigurationServer().relinquishMasterServer(server);
      
      props.setProperty(ConfigurationGroupServlet.PROP_RESULT, "true");
      
      getConfigurationServer().getThisServer().addServer(server);
      server.setLastContact(System.currentTimeMillis());
    }
    
    if (strError != null)
      props.setProperty(ConfigurationGroupServlet.PROP_ERROR_MESSAGE, strError);
    
    getConfigurationServer().writeNodeToProperties(props);
    
    return props;
  }
  
  @Override
  protected AtgInstance registerCallingAtgInstance(Properties pPropsCaller) throws ServletException, IOException
  {
    return null;
  }
}
