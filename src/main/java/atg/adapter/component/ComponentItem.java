/*
 * Wraps a Nucleus component as a read-only repository item whose id is the component's Nucleus
 * path. The constructor resolves that path through the global Nucleus and keeps the result.
 * Property reads go through DynamicBeans against that object, except the name "configurations".
 * That name is answered by getConfigurations, which builds one child item per configuration entry
 * in sorted key order. Each child's descriptor is fetched from the owning repository by the class
 * name of its configuration value.
 */
package atg.adapter.component;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.naming.NameContext;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ComponentItem extends RepositoryItemImpl {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/component/ComponentItem.java#2 $$Change: 651448 $";

  public ComponentItem(ComponentItemDescriptor pDesc, String pId, boolean pTransient) {
    super(pDesc);
    setRepositoryId(pId);
    // The resolved object may be null when nothing is registered under pId; getDisplayName then
    // reports the id as not found.
    Object obj = Nucleus.getGlobalNucleus().resolveName(pId);
    setComponent(obj);
  }

  Object mComponent = null;

  String mRepositoryId;

  public void setComponent(Object pComponent) {
    mComponent = pComponent;
  }

  public Object getComponent() {
    return mComponent;
  }

  public String getRepositoryId() {
    return mRepositoryId;
  }

  public void setRepositoryId(String pId) {
    mRepositoryId = pId;
  }

  public String getItemDisplayName() {
    return getDisplayName();
  }

  /**
   * Checks in order: no component, then a GenericService name, then a NameContext name, then the
   * tail of the id from its last slash, e.g. "/atg/Foo" yields "/Foo".
   */
  public String getDisplayName() {
    if (mComponent == null) return "(" + mRepositoryId + ") not found";
    if (mComponent instanceof GenericService) return ((GenericService) mComponent).getName();

    if (mComponent instanceof NameContext) return ((NameContext) mComponent).getName();

    if (mRepositoryId != null)
      return mRepositoryId.substring(mRepositoryId.lastIndexOf("/"));

    return "no name";
  }

  public Object getPropertyValue(String pPropertyName) {

    // The component's bean info cannot supply this name, so it is handled here;
    // ComponentItemDescriptor.getPropertyDescriptor describes it with a
    // ConfigurationsPropertyDescriptor.
    if (pPropertyName.equals("configurations")) {
      return getConfigurations();
    } else
      try {
        return DynamicBeans.getPropertyValue(getComponent(), pPropertyName);
      } catch (PropertyNotFoundException e) {

        // A missing property prints the stack trace and falls through to return null.
        e.printStackTrace();
      }

    return null;
  }

  public boolean isRemoved() throws RepositoryException {
    throw new RuntimeException("not yet implemented");
  }

  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc) {
    throw new RuntimeException("not yet implemented");
  }

  public void setPropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue) {
    throw new RuntimeException("not yet implemented");
  }

  public void setPropertyValueInCache(RepositoryPropertyDescriptor pDesc, Object pValue) {
    throw new RuntimeException("not yet implemented");
  }

  public void removePropertyValueFromCache(RepositoryPropertyDescriptor pDesc) {
    throw new RuntimeException("not yet implemented");
  }

  public boolean isTransient() {
    throw new RuntimeException("not yet implemented");
  }

  protected void setTransient(boolean pTransient) {
    throw new RuntimeException("not yet implemented");
  }

  protected void setRemoved(boolean pRemoved) {
    throw new RuntimeException("not yet implemented");
  }

  public List getConfigurations() {
    List results = new ArrayList();

    Dictionary configs =
      Nucleus.getGlobalNucleus().getConfigurations(getRepositoryId());
    Enumeration elements = sortStringEnumeration(configs.keys());

    while (elements.hasMoreElements()) {
      String configName = (String) elements.nextElement();
      // Child ids extend the parent path, e.g. parent "/a/B" with key "x" gives "/a/B/x", which
      // the new item's constructor then resolves in the Nucleus.
      String compName = getRepositoryId() + "/" + configName;
      Object component = configs.get(configName);
      ComponentItemDescriptor desc = null;
      try {
        desc =
            (ComponentItemDescriptor) getRepository().getItemDescriptor(
                                        component.getClass().getName());
      } catch (RepositoryException e) {
        // On failure desc stays null, and the child item is still built and added.
        e.printStackTrace();
      }
      ComponentItem item = new ComponentItem(desc, compName, false);
      results.add(item);
    }

    return results;
  }

  // Insertion sort of the enumerated strings
  Enumeration sortStringEnumeration(Enumeration pE) {

    Vector v = new Vector();
    while (pE.hasMoreElements())
      v.addElement(pE.nextElement());

    int size = v.size();

    for (int i = 1; i < size; i++) {
      String value = (String) v.elementAt(i);
      int j;

      // Shifts every earlier string that compares greater one slot right; e.g. [b, c, a] at i=2
      // moves c, then b, leaving j=-1, so a lands at index 0, giving [a, b, c].
      for (j = i - 1; j >= 0 && ((String) v.elementAt(j)).compareTo(value) > 0; j--)
        v.setElementAt(v.elementAt(j), j + 1);

      if (i != (j + 1)) v.setElementAt(value, j + 1);
    }

    return v.elements();
  }

  public Collection<String> getContextMemberships()
      throws RepositoryException {
    throw new RuntimeException("not yet implemented");

  }

}
