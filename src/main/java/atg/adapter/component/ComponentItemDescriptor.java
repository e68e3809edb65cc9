/*
 * Supplies the property metadata for component items by introspecting the Java class named by
 * className, which is loaded through the Nucleus and cached on first use. Every property name
 * except "configurations" is answered from that bean info; "configurations" gets a descriptor for
 * the list of child items.
 */
package atg.adapter.component;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.Nucleus;
import atg.repository.ItemDescriptorImpl;

import java.beans.IntrospectionException;

public class ComponentItemDescriptor extends ItemDescriptorImpl {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/component/ComponentItemDescriptor.java#2 $$Change: 651448 $";

  String mClassName;

  public String getClassName() {
    return mClassName;
  }

  public void setClassName(String pClassName) {
    mClassName = pClassName;
  }

  public String getItemDescriptorName() {
    return getClassName();
  }

  DynamicBeanInfo mBeanInfo;

  public DynamicBeanInfo getBeanInfo() {
    try {
      if (mBeanInfo == null) {
        String classname = getClassName();
        // Without a class name the descriptor describes plain java.lang.Object, as with the
        // descriptor that ConfigurationsPropertyDescriptor creates.
        if (classname == null) classname = "java.lang.Object";

        Class cl = Nucleus.loadClass(classname);
        if (cl != null) mBeanInfo = DynamicBeans.getBeanInfoFromType(cl);
      }
    } catch (IntrospectionException e) {

      // If loading or introspection fails, mBeanInfo stays null, so this call returns null and the
      // next call tries again.
      e.printStackTrace();
    } catch (ClassNotFoundException e) {

      e.printStackTrace();
    }
    return mBeanInfo;
  }

  public void setBeanInfo(DynamicBeanInfo pBeanInfo) {
    mBeanInfo = pBeanInfo;
  }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    if ("configurations".equals(pPropertyName)) {
      return new ConfigurationsPropertyDescriptor();
    }
    System.out.println("getPropertyDescriptor for prop = " + pPropertyName);
    if (pPropertyName != null) return getBeanInfo().getPropertyDescriptor(pPropertyName);
    return null;
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return getBeanInfo().getPropertyDescriptors();
  }

  public String[] getPropertyNames() {
    return getBeanInfo().getPropertyNames();
  }

  public boolean isInstance(Object pObj) {
    return false;
  }

  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    // Only this very descriptor counts as matching, while isInstance reports false for any object.
    return (pDynamicBeanInfo == this);
  }

}
