/*
 * Exposes the global Nucleus namespace as a repository whose item ids are component paths. getItem
 * resolves the path and picks one of two descriptors: a folder descriptor for GenericContext
 * objects and a generic one for everything else. doStartService registers both at start. Other
 * descriptors are made on demand when asked for by class name, as ComponentItem.getConfigurations
 * does. The update, create, add and remove methods change nothing and return null where they
 * return a value.
 */
package atg.adapter.component;

import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class ComponentRepository extends RepositoryImpl implements MutableRepository {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/component/ComponentRepository.java#2 $$Change: 651448 $";
  /**
   * Descriptor names double as class names to introspect, so folders show GenericContext
   * properties and other components only those of Object.
   */
  String sFolderType = "atg.nucleus.GenericContext";
  String sComponentType = "java.lang.Object";

  public RepositoryItem getItem(String pId) throws RepositoryException {
    Object component = Nucleus.getGlobalNucleus().resolveName(pId);
    String typename = sComponentType;
    // A path that resolves to null is not a GenericContext, so it gets the component descriptor.
    if (component instanceof GenericContext) typename = sFolderType;

    ComponentItemDescriptor itemdesc =
      (ComponentItemDescriptor) getItemDescriptor(typename);
    ComponentItem item = new ComponentItem(itemdesc, pId, false);
    item.setComponent(component);
    return item;
  }

  public RepositoryItem getItem(String pId,
                                String pDescriptorName) throws RepositoryException {
    // The type is derived from the resolved component, so pDescriptorName plays no part.
    return getItem(pId);
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {

    if (pName == null) return null;

    // An unknown name is registered on first request, with the name also used as the class to
    // introspect; e.g. "java.util.Properties" yields a descriptor whose bean info comes from that
    // class. A null name has already returned null above.
    RepositoryItemDescriptor id = super.getItemDescriptor(pName);
    if (id == null) {
      ComponentItemDescriptor descriptor = new ComponentItemDescriptor();
      descriptor.setRepository(this);
      descriptor.setItemDescriptorName(pName);
      descriptor.setClassName(pName);
      addItemDescriptor(descriptor);
      id = descriptor;
    }
    return id;
  }

  public void doStartService() {
    ComponentItemDescriptor descriptor = new ComponentItemDescriptor();

    descriptor.setRepository(this);
    descriptor.setItemDescriptorName(sFolderType);
    descriptor.setClassName(sFolderType);
    addItemDescriptor(descriptor);

    descriptor = new ComponentItemDescriptor();
    descriptor.setRepository(this);
    descriptor.setItemDescriptorName(sComponentType);
    descriptor.setClassName(sComponentType);
    addItemDescriptor(descriptor);

  }

  // unmodifiable methods

  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    return null;
  }

  public MutableRepositoryItem getItemForUpdate(String pId,
                                                String pDescriptorName) throws RepositoryException {
    return null;
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    return null;
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds,
                                                   String pDescriptorName) throws RepositoryException {
    return null;
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return null;
  }

  public MutableRepositoryItem createItem(String pId,
                                          String pDescriptorName) throws RepositoryException {
    return null;
  }

  public RepositoryItem addItem(RepositoryItem pItem,
                                String pDescriptorName) throws RepositoryException {
    return null;
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    return null;
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
  }

  public void removeItem(String pId) throws RepositoryException {
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
  }

}
