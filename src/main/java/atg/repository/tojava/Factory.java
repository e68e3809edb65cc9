package atg.repository.tojava;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

/**
 * Makes the generator's item descriptor models: the generated class of an
 * item descriptor is named after it in the repository's package.
 */
public class Factory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/Factory.java#2 $$Change: 651448 $";

  /** The model of an item descriptor, its class in the given package. */
  public RJItemDescriptor createItemDescriptor(RepositoryItemDescriptor pDescriptor, String pPackage)
    throws RepositoryException
  {
    RJItemDescriptor d = new RJItemDescriptor();
    String name = pDescriptor.getItemDescriptorName();
    d.setName(name);
    d.setItemDescriptor(pDescriptor);
    StringBuilder cls = new StringBuilder();
    boolean up = true;
    for (char c : name.toCharArray()) {
      if (!Character.isJavaIdentifierPart(c)) {
        up = true;
        continue;
      }
      cls.append(up ? Character.toUpperCase(c) : c);
      up = false;
    }
    d.setClassName(pPackage == null || pPackage.length() == 0 ? cls.toString() : pPackage + "." + cls);
    return d;
  }
}
