package atg.service.registry;

/**
 *
 *
 * A factory for constructing registry tree objects.
 *
 * @see RegistryTreeObject
 **/
public interface RegistryTreeObjectFactory
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/RegistryTreeObjectFactory.java#2 $$Change: 651448 $";

  //==================================================================================

  /**
   *  Creates a registry tree object from the specified arguments.
   */
  public RegistryTreeObject createObject(Descriptor pDescriptor);

}
