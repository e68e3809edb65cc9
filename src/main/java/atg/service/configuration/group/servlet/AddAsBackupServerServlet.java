/*
 * Registers a calling server as a backup server of this configuration group node. It overrides
 * only the client registration step of ServerStateServlet, so the response is still built there:
 * node state, validator requests when master, and resultValue "true".
 */
package atg.service.configuration.group.servlet;

import atg.service.configuration.group.AccessTypeEnum;
import atg.service.configuration.group.AtgInstance;
import atg.service.configuration.group.ServerAtgInstance;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

public class AddAsBackupServerServlet extends ServerStateServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/AddAsBackupServerServlet.java#2 $$Change: 651448 $";
  
  
  @Override
  protected AtgInstance registerCallingAtgInstance(Properties pProperties) throws ServletException, IOException
  {
    if (AtgInstance.instanceExists("thisServer", pProperties))
    {
      ServerAtgInstance server = new ServerAtgInstance("thisServer", pProperties);
      server.setAccessType(AccessTypeEnum.HTTP_HTTPS);
      // A caller from another group makes verifyInstanceIsGroupMember throw ServletException, so
      // addAsBackupServer is never reached for it.
      verifyInstanceIsGroupMember(server);
      server.setLastContact(System.currentTimeMillis());
      
      getConfigurationServer().addAsBackupServer(server);
      
      return server;
    }
    else
    {
      if (isLoggingWarning())
        logWarning("No server found in caller.");
    }
    
    return null;
  }
}
