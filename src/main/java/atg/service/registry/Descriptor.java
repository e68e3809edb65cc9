package atg.service.registry;

import java.util.Iterator;

/**
 *
 *
 * A Descriptor is an object that describes another object.
 *
 **/
public interface Descriptor
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/Descriptor.java#2 $$Change: 651448 $";

  /**
   * A TYPE_KEY value equal to DIRECTORY_TYPE is what makes RegistryTreeObject treat an item as a
   * directory.
   */
  public static final String TYPE_KEY = "type";
  public static final String DIRECTORY_TYPE = "directory";
  public static final String TITLE_KEY = "title";
  public static final String DESCRIPTION_KEY = "description";
  public static final String DISPLAYNAME_KEY = "display-name";

  public Iterator getKeys();
  public String getValue(String pKey);

  // The ID is the pathname:
  public String getID();
}
