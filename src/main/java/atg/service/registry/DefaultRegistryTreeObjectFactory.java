package atg.service.registry;

/**
 *
 *
 * This default implementation of RegistryTreeObject constructs the
 * default (i.e. non-subclassed) RegistryTreeObject type.
 *
 **/
public class DefaultRegistryTreeObjectFactory
  implements RegistryTreeObjectFactory
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/DefaultRegistryTreeObjectFactory.java#2 $$Change: 651448 $";

  /**
   * Every descriptor, directories included, becomes a plain RegistryTreeObject. pDescriptor and
   * its ID must be non-null.
   */
  public RegistryTreeObject createObject(Descriptor pDescriptor)
  {
    return new RegistryTreeObject(pDescriptor);
  }
}
