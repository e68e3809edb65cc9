package atg.service.registry.secure;

import atg.service.registry.Registry;

/**
 * <p> Interface for Security Aware Registries. A Security Aware Registry
 * does not return a Naming Context. It returns ref's to SecuredRegistryObject
 * instances
 * @beaninfo
 *   description: Interface for Security Aware Registries. A Security Aware Registry
                  does not return a Naming Context. It returns ref's to SecuredRegistryObject
                  instances
 **/
public interface SecuredRegistry
  extends Registry
{

  /**
   * getSecuredObject checks the caller's privileges on the binding before handing back the object.
   * A failed check is reported as atg.security.SecurityException.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SecuredRegistry.java#2 $$Change: 651448 $";

  /**
   * Gets a reference to RegistryObject. The Binding is first checked to ensure that
   * the current user has the appropriate security privilages
   * @param pBindingName name of object in ctx
   * @throws atg.security.SecurityException security access exception
   * @return secure registry object reference
   */
  SecuredRegistryObject getSecuredObject(String pBindingName)
    throws atg.security.SecurityException;

}
