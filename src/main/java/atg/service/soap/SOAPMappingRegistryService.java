package atg.service.soap;

import org.apache.soap.encoding.SOAPMappingRegistry;
import atg.nucleus.GenericService;

/**
 * Simple wrapper to create an instance of a SOAP mapping registry as
 * a service.   This class is used as a base class for the
 * <code>ExtendableSOAPMappingRegistry</code>.
 *
 * @see ExtendableSOAPMappingRegistry
 * @see SOAPMappingExtension
 * 
 */

public class SOAPMappingRegistryService
  extends GenericService
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/soap/SOAPMappingRegistryService.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // member variables
  //-----------------------------------------

  SOAPMappingRegistry mRegistry;

  /**
   * the mapping registry for this service
   */
  public void setRegistry (SOAPMappingRegistry pRegistry)
  {
    mRegistry = pRegistry;
  }

  /**
   * return mapping registry
   */
  public SOAPMappingRegistry getRegistry ()
  {
    return mRegistry;
  }
  
  /**
   * default constructor.
   */
  public SOAPMappingRegistryService ()
  {
    // The default constructor always starts with a newly created registry, so getRegistry is
    // non-null unless setRegistry(null) is called later.
    setRegistry (new SOAPMappingRegistry ());
  }

  /**
   * Creates a mapping registry from an existing one.
   */
  public SOAPMappingRegistryService (SOAPMappingRegistry pRegistry)
  {
    // The supplied registry is stored as is, so it is shared with the caller and may be null.
    setRegistry (pRegistry);
  }
}

// EOF
