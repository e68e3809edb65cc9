package atg.service.registry;

/**
 *
 *
 * This type of descriptor is used internally when the source of the descriptor
 * data is unknown, so the descriptor has to be filled in gradually.  Only the
 * resource itself can tell the registry what type of descriptor it ends up
 * having.
 *
 **/
public interface MutableDescriptor
  extends Descriptor
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/MutableDescriptor.java#2 $$Change: 651448 $";

  /**
   * Setting TYPE_KEY to or away from DIRECTORY_TYPE changes whether RegistryTreeObject treats the
   * item as a directory.
   */
  public void setValue(String pKey, String pValue);
}
