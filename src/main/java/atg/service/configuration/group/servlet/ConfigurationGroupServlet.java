package atg.service.configuration.group.servlet;

import atg.service.configuration.group.AtgInstance;
import atg.service.configuration.group.ConfigurationServer;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletException;

public abstract class ConfigurationGroupServlet extends DynamoServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/ConfigurationGroupServlet.java#2 $$Change: 651448 $";
  
  public static final String PROP_RESULT = "resultValue";
  public static final String PROP_ERROR_MESSAGE = "errorMessage";
  
  private ConfigurationServer mConfigurationServer;
  /**
   * The broker between the group communication system and the local configuration system.
   */
  public void setConfigurationServer(ConfigurationServer pConfigurationServer) { mConfigurationServer = pConfigurationServer; }
  public ConfigurationServer getConfigurationServer() { return mConfigurationServer; }
  
  /**
   * Writes out the properties for the caller as well as the responder. This is a get request...
   */
  @Override
  protected void doGet( DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse )
    throws ServletException, IOException
  {
    Properties props = getResponseProperties(pRequest);
    
    pResponse.setContentType( "text/plain;charset=ISO-8859-1" );
    
    OutputStream ostrm = pResponse.getOutputStream();
    props.store(ostrm, "");
    ostrm.close();
  }
  
  @Override
  protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException
  {
    Properties props = getResponseProperties(pRequest);
    
    pResponse.setContentType( "text/plain;charset=ISO-8859-1" );
    
    OutputStream ostrm = pResponse.getOutputStream();
    props.store(ostrm, "");
    ostrm.close();
  }
  
  /**
   * Retrieves the properties for the caller and passes it along to the getResponseProperties
   */
  public Properties getResponseProperties(DynamoHttpServletRequest pRequest) throws ServletException, IOException
  {
    if ( !getConfigurationServer().isEnabled())
      throw new ServletException("Configuration server is not enabled.");
    
    // Find the properties (if any) sent by the caller
    String strCallerProps = null;
    Properties propsCaller = null;
    strCallerProps = pRequest.getParameter("properties");
    if (strCallerProps != null)
    {
      propsCaller = AtgInstance.stringToProperties(strCallerProps);
    }
      
    return getResponseProperties(propsCaller);
  }
  
  /**
   * If pCallerProperties is non-null, it will try to register the calling instance.
   * @param pCallerProperties - The properties from the caller
   * @return The properties for this servlet. Derived methods can call super.getResponseProperties(pCallerProperties)
   *   before they add their properties to the returned properties. This will automatically register the caller.
   */
  public Properties getResponseProperties(Properties pCallerProperties) throws ServletException
  {
    if (pCallerProperties != null)
    {
      try
      {
        registerCallingAtgInstance(pCallerProperties);
      }
      catch (IOException exc)
      {
        throw new ServletException(exc);
      }
    }
    
    return new Properties();    
  }
  
  /**
   * Derived methods will have to find the AtgInstance they expect to get, and then register it.
   * @param pPropsCaller - The incoming properties from the caller.
   * @return The caller's instance. This should be used by the derived classes to determine what to return in the response.
   */
  protected abstract AtgInstance registerCallingAtgInstance(Properties pPropsCaller) throws ServletException, IOException;
  
  /**
   * Checks the server instance for enrollment in this configuration group.
   * @param pInstance
   * @throws ServletException
   */
  protected void verifyInstanceIsGroupMember(AtgInstance pInstance) throws ServletException
  {
    if (pInstance == null)
      return;
    
    if ( !getConfigurationServer().getGroupName().equals(pInstance.getConfigGroupName()))
      throw new ServletException("Caller " + pInstance + " is not from our group ('" + 
                                 pInstance.getConfigGroupName() + "' != '" + 
                                 getConfigurationServer().getGroupName() + "')");
  }
}
