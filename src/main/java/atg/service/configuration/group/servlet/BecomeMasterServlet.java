/*
 * Answers a calling server's request that this node take the master role. The reply carries
 * resultValue "true" when the node switched and "false" when it already was master. When the
 * request lacks the caller's "thisServer" properties, it carries only errorMessage. A caller that
 * gets "true" is tracked as a backup server.
 */
package atg.service.configuration.group.servlet;

import atg.service.configuration.group.AccessTypeEnum;
import atg.service.configuration.group.AtgInstance;
import atg.service.configuration.group.ServerAtgInstance;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Makes this server the master server at the request of a calling server.
 */
public class BecomeMasterServlet extends ConfigurationGroupServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/BecomeMasterServlet.java#2 $$Change: 651448 $";
  
  /**
   * Checks to see if we are not the master. If so, we mark ourselves as the master.
   */
  @Override
  public synchronized Properties getResponseProperties(Properties pCallerProperties) throws ServletException
  {
    // The inherited step calls registerCallingAtgInstance, which here returns null, so the caller
    // is not registered before the checks below.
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
    else if (getConfigurationServer().isCurrentlyMasterServer())
    {
      props.setProperty(ConfigurationGroupServlet.PROP_RESULT, "false");
    }
    else
    {
      try
      {
        // Becoming master comes before adding the caller as backup. An IOException from either
        // leaves resultValue unset and is rethrown as ServletException.
        getConfigurationServer().becomeMasterServer();
        
        getConfigurationServer().addAsBackupServer(server);
        server.setLastContact(System.currentTimeMillis());
        props.setProperty(ConfigurationGroupServlet.PROP_RESULT, "true");
      }
      catch (IOException exc)
      {
        throw new ServletException(exc);
      }
    }
    
    if (strError != null)
      props.setProperty(ConfigurationGroupServlet.PROP_ERROR_MESSAGE, strError);
    
    return props;
  }
  
  /**
   * Registration happens inside getResponseProperties, after the group-membership check, rather
   * than in this hook.
   */
  @Override
  protected AtgInstance registerCallingAtgInstance(Properties pPropsCaller) throws ServletException, IOException
  {
    return null;
  }
}
