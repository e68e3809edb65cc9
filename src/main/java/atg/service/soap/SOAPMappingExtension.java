package atg.service.soap;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.TypeMapping;

/**
 * This interface should be implemented by anything that needs to be
 * able to add type mappings to an {@link ExtendableSOAPMappingRegistry}
 * object.
 * 
 * 
 * @see SOAPMappingRegistryService
 * @see ExtendableSOAPMappingRegistry
 */

public interface SOAPMappingExtension
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/soap/SOAPMappingExtension.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // extension methods
  //-----------------------------------------
  
  /**
   * returns the mappings contained in this extension so that they
   * can be added to the deployment descriptor.
   */
  public TypeMapping[] getTypeMappings ();
  
  /**
   * Each extension needs to implement this method to add mappings
   * to the supplied registry
   */
  public void addMappings (SOAPMappingRegistry pRegistry);

  /**
   * append the mappings to the supplied deployment descriptor
   **/
  public void addMappings (DeploymentDescriptor pDD);

}

// EOF
