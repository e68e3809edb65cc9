package atg.server.soap;

import org.apache.soap.server.DeploymentDescriptor;
import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 A <code>DynamoDeploymentDescriptor</code> is the deployment descriptor for
 services backed by Nucleus components. It holds the Nucleus path of the
 component that calls are made to.

 @see atg.apache.soap.server.ServiceManager
 */
public class DynamoDeploymentDescriptor extends DeploymentDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/soap/DynamoDeploymentDescriptor.java#2 $$Change: 651448 $";

  // Resource stuff - used to get default value for provider class
  static final String MY_RESOURCE_NAME = "atg.server.soap.Resources";
  /**
   * Loaded once at class initialisation with the default locale. If the bundle is missing, the
   * class fails to initialise.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, 
                                                                   Locale.getDefault());

  // The provider class name, read from the resource bundle
  static String sDynamoProviderClass=
    ResourceUtils.getMsgResource("atg.apache.soap.dynamo_provider_class", 
                                 MY_RESOURCE_NAME, sResourceBundle);
 
  //-------------------------------------
  // instance variables
  //-------------------------------------  
  String mNucleusComponentPath;
  
  //-------------------------------------
  // properties
  //-------------------------------------  
  /**
   Sets the path to the Nucleus component to be invoked.
   Calls are made to this component
   */
  public void setNucleusComponentPath(String pNucleusComponentPath) {
    // Read by NucleusProvider.locate, which resolves it on each call and faults when nothing is
    // found there.
    mNucleusComponentPath = pNucleusComponentPath;
  }
  
  /**
   Returns the path to the Nucleus component to be invoked.
   Calls are made to this component
   */
  public String getNucleusComponentPath() {
    return mNucleusComponentPath;
  }

  //---------------------------------------------------------------------
  /**
   Returns a value that refers to the class of service 
   Provider beans this DDD is designed to deploy.
   */
  @Override
  public byte getProviderType() {
    // Fixed for every instance. It pairs with getServiceClass, which names the provider class.
    return 3;
  }

  //---------------------------------------------------------------------
  /**
   Returns the fully qualified name of the provider class used for
   the service.

   <p>This returns the String value of the
   <code>atg.apache.soap.dynamo_provider_class</code>
   resource in the
   <code>atg.server.soap.Resources</code> string resource
   bundle.
   */
  @Override
  public String getServiceClass()
  {
    // Shared by all descriptors and read only once, so later changes to the bundle have no effect
    // here.
    return sDynamoProviderClass;
  }
}
