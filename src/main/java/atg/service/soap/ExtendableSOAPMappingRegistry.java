package atg.service.soap;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.TypeMapping;
import atg.nucleus.ServiceException;

/**
 * Extendable version of the SOAP mapping registry.  SOAPMappingExtensions
 * (implementing the {@link SOAPMappingExtension} interface can be added
 * to the <code>SOAPMappingExtensions</code> property of this object.  They
 * will be called when the service is started and can add the type
 * mappings to the registry.
 * <P>
 * Inherits the registry property from <code>SOAPMappingRegistryService</code>.
 *
 * @see SOAPMappingExtension
 * 
 */

public class ExtendableSOAPMappingRegistry
  extends SOAPMappingRegistryService
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/soap/ExtendableSOAPMappingRegistry.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // member variables
  //-----------------------------------------

  ExtendableSOAPMappingRegistry sMappingRegistry;
  
  
  SOAPMappingExtension[] mSOAPMappingExtensions;

  /**
   * A set of SOAPMappingExtensions to add to this service.
   */
  public void setSOAPMappingExtensions (SOAPMappingExtension[] pSOAPMappingExtensions) 
  {
    mSOAPMappingExtensions = pSOAPMappingExtensions;
  }

  /**
   * A set of MappingExtensions to be executed when starting.
   */
  public SOAPMappingExtension[] getSOAPMappingExtensions ()
  {
    return mSOAPMappingExtensions;
  }
  
  /**
   * default constructor.
   */
  public ExtendableSOAPMappingRegistry ()
  {
  }

  /**
   * Creates a new mapping registry from an existing one.
   */
  public ExtendableSOAPMappingRegistry (SOAPMappingRegistry pRegistry)
  {
    // The given registry is handed to SOAPMappingRegistryService, which stores it as the registry
    // property.
    super (pRegistry);
  }

  /**
   * override the start service to add the extension mappings to the
   * registry
   * @exception ServiceException if the service could not be started
   */
  public void doStartService ()
    throws ServiceException 
  {
    super.doStartService ();
    // Extensions are applied to the registry held at start time. A registry set afterwards
    // receives none of their mappings.
    addMappings (getRegistry ());
  }
  
  /**
   * this will add all extension mappings to the registry
   **/
  public void addMappings (SOAPMappingRegistry pRegistry)
  {
    SOAPMappingExtension[] exts = getSOAPMappingExtensions ();
    // A null extension list adds nothing.
    if (exts == null) return;
    for (int i = 0; i < exts.length; i++) {
      SOAPMappingExtension e = exts[i];
      e.addMappings (pRegistry);
    }
  }

  /**
   * this will add all extension mappings to the deployment descriptor
   * so that it knows about the type mappings
   **/
  public void addMappings (DeploymentDescriptor pDD)
  {
    SOAPMappingExtension[] ext = getSOAPMappingExtensions ();
    if (ext == null) return;
    // The first pass sizes the array exactly. Example: extensions with 2 and 3 mappings give an
    // array of 5, filled in extension order. Each getTypeMappings call must return a non-null
    // array of the same length in both passes.
    int count = 0;
    for (int i = 0; i < ext.length; i++) {
      SOAPMappingExtension e = ext[i];
      TypeMapping[] mappings = e.getTypeMappings ();
      count += mappings.length;
    }

    int insert = 0;
    TypeMapping[] mappingArray = new TypeMapping[count];
    for (int i = 0; i < ext.length; i++) {
      SOAPMappingExtension e = ext[i];
      TypeMapping[] mappings = e.getTypeMappings ();
      for (int j = 0; j < mappings.length; j++, insert++) {
        mappingArray[insert] = mappings[j];
      }
    }
    // The descriptor receives the combined array in one call. With no extensions configured, the
    // descriptor is left untouched.
    pDD.setMappings (mappingArray);
  }
}

// EOF
