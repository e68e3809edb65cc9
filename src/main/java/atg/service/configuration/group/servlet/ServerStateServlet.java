/*
 * Answers a state request from a configuration group member. When the caller's "thisClient"
 * properties are present, they are registered as a client with a fresh last-contact time. The
 * node's state is then written into the response, and when this node is master the validator
 * registry adds its requests under the "validator#" prefix. Every response that returns carries
 * resultValue "true". Subclasses such as AddAsBackupServerServlet override
 * registerCallingAtgInstance to register other kinds of callers while keeping this response.
 */
package atg.service.configuration.group.servlet;

import atg.service.configuration.group.AtgInstance;
import atg.service.configuration.group.ClientAtgInstance;
import atg.service.configuration.group.validation.ValidatorRegistry;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Returns the state of this configuration group node and registers the calling client.
 */
public class ServerStateServlet extends ConfigurationGroupServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/ServerStateServlet.java#2 $$Change: 651448 $";
  /**
   * Manages validator registration.
   */
  ValidatorRegistry mValidatorRegistry;
  public void setValidatorRegistry(ValidatorRegistry pValidatorRegistry) { mValidatorRegistry = pValidatorRegistry; }
  public ValidatorRegistry getValidatorRegistry() { return mValidatorRegistry; }
  
  /**
   * Sends back everything known about this configuration group.
   */
  @Override
  public Properties getResponseProperties(Properties pCallerProperties) throws ServletException
  {
    // The inherited call returns an empty Properties, after registering the caller when
    // pCallerProperties is non-null. An IOException there or below reaches the servlet as
    // ServletException.
    Properties props = super.getResponseProperties(pCallerProperties);
    
    try
    {
      registerCallingAtgInstance(pCallerProperties);
    }
    catch (IOException exc)
    {
      throw new ServletException(exc);
    }
    
    getConfigurationServer().writeNodeToProperties(props);
    
    // If we are the master server, add the validator requests from the validator registry.
    if (getConfigurationServer().isMasterServer())
      getValidatorRegistry().addValidatorRequestProperties(
            "validator#", props);
    
    props.setProperty(ConfigurationGroupServlet.PROP_RESULT, "true");
    return props;
  }
  
  @Override
  protected AtgInstance registerCallingAtgInstance(Properties pProperties) throws ServletException, IOException
  {
    if (AtgInstance.instanceExists("thisClient", pProperties))
    {
      ClientAtgInstance client = new ClientAtgInstance("thisClient", pProperties);
      if (isLoggingDebug()) logDebug("Found client... adding.");
      getConfigurationServer().addClient(client);
      // The last-contact time is stamped after addClient, on the same instance that was handed to
      // the configuration server.
      client.setLastContact(System.currentTimeMillis());
      
      return client;
    }
    else if (isLoggingDebug())
      logDebug("No client found");
    
    return null;
  }
}
