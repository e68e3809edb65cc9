package atg.beaninfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

/**
 * The base of generated BeanInfo classes.  A generated BeanInfo describes
 * the features its bean class declares, and merges in those of the
 * superclass with the <code>mergeSuperclass...</code> methods.  The
 * methods of the descriptors are looked up by name and parameter type
 * names with {@link #methodReferenceFor}.
 *
 * @version $Id: //product/DAS/Java/atg/beaninfo/GeneratedBeanInfo.java $
 */
public class GeneratedBeanInfo extends SimpleBeanInfo
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beaninfo/GeneratedBeanInfo.java $";

  //-------------------------------------
  // Setters the generated classes override
  //-------------------------------------

  public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
  }

  public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
  }

  public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
  }

  public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
  }

  //-------------------------------------
  // Helpers
  //-------------------------------------

  /** Returns the class of a name as written in source ("int", "java.lang.String[]"). */
  protected static Class classFor(String pName, ClassLoader pLoader) throws ClassNotFoundException {
    if (pName.endsWith("[]"))
      return java.lang.reflect.Array.newInstance(classFor(pName.substring(0, pName.length() - 2), pLoader), 0).getClass();
    switch (pName) {
      case "boolean": return Boolean.TYPE;
      case "byte": return Byte.TYPE;
      case "char": return Character.TYPE;
      case "short": return Short.TYPE;
      case "int": return Integer.TYPE;
      case "long": return Long.TYPE;
      case "float": return Float.TYPE;
      case "double": return Double.TYPE;
      case "void": return Void.TYPE;
    }
    return Class.forName(pName, false, pLoader);
  }

  //-------------------------------------
  /**
   * Returns the public method of the class with the name and parameter
   * types (names as in source; null for none).  The return type name, if
   * given, is checked.
   * @exception NoSuchMethodException if there is no such method
   */
  protected static Method methodReferenceFor(Class pClass, String pName, String[] pParameterTypes,
                                             String pReturnType)
    throws NoSuchMethodException, ClassNotFoundException
  {
    ClassLoader loader = pClass.getClassLoader();
    Class[] params = new Class[pParameterTypes == null ? 0 : pParameterTypes.length];
    for (int i = 0; i < params.length; i++)
      params[i] = classFor(pParameterTypes[i], loader);
    Method m = pClass.getMethod(pName, params);
    if (pReturnType != null && m.getReturnType() != classFor(pReturnType, loader))
      throw new NoSuchMethodException(pClass.getName() + "." + pName + " does not return " + pReturnType);
    return m;
  }

  //-------------------------------------
  /** Returns "name(type1,type2)" for the method. */
  protected static String methodSignature(Method pMethod) {
    StringBuilder buf = new StringBuilder(pMethod.getName()).append('(');
    Class[] params = pMethod.getParameterTypes();
    for (int i = 0; i < params.length; i++) {
      if (i > 0) buf.append(',');
      buf.append(params[i].getName());
    }
    return buf.append(')').toString();
  }

  //-------------------------------------
  /** Returns the BeanInfo of the superclass, or null. */
  protected static BeanInfo superclassBeanInfo(Class pClass) {
    Class sup = pClass.getSuperclass();
    if (sup == null) return null;
    try {
      return Introspector.getBeanInfo(sup);
    }
    catch (IntrospectionException exc) {
      return null;
    }
  }

  //-------------------------------------
  /**
   * Copies the attributes of the superclass's bean descriptor that the
   * bean info's own descriptor does not set.
   */
  protected static void mergeSuperclassAttributeBeanInfos(Class pClass, GeneratedBeanInfo pInfo) {
    BeanInfo sup = superclassBeanInfo(pClass);
    BeanDescriptor mine = pInfo.getBeanDescriptor();
    if (sup == null || mine == null || sup.getBeanDescriptor() == null) return;
    BeanDescriptor theirs = sup.getBeanDescriptor();
    for (Enumeration e = theirs.attributeNames(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      if (mine.getValue(name) == null) mine.setValue(name, theirs.getValue(name));
    }
  }

  //-------------------------------------
  /**
   * Returns the event sets of the map (by name) with those of the
   * superclass the map does not have.
   */
  protected static EventSetDescriptor[] mergeSuperclassEventSetBeanInfos(Class pClass, GeneratedBeanInfo pInfo,
                                                                         Map pDescriptors) {
    BeanInfo sup = superclassBeanInfo(pClass);
    EventSetDescriptor[] theirs = sup == null ? null : sup.getEventSetDescriptors();
    for (int i = 0; theirs != null && i < theirs.length; i++) {
      if (!pDescriptors.containsKey(theirs[i].getName())) pDescriptors.put(theirs[i].getName(), theirs[i]);
    }
    return (EventSetDescriptor[]) pDescriptors.values().toArray(new EventSetDescriptor[pDescriptors.size()]);
  }

  //-------------------------------------
  /**
   * Returns the methods of the map (by signature) with those of the
   * superclass the map does not have.
   */
  protected static MethodDescriptor[] mergeSuperclassMethodBeanInfos(Class pClass, GeneratedBeanInfo pInfo,
                                                                     Map pDescriptors) {
    BeanInfo sup = superclassBeanInfo(pClass);
    MethodDescriptor[] theirs = sup == null ? null : sup.getMethodDescriptors();
    for (int i = 0; theirs != null && i < theirs.length; i++) {
      if (theirs[i].getMethod() == null) continue;
      String sig = methodSignature(theirs[i].getMethod());
      if (!pDescriptors.containsKey(sig)) pDescriptors.put(sig, theirs[i]);
    }
    return (MethodDescriptor[]) pDescriptors.values().toArray(new MethodDescriptor[pDescriptors.size()]);
  }

  //-------------------------------------
  /**
   * Returns the properties of the map (by name) with those of the
   * superclass the map does not have.
   */
  protected static PropertyDescriptor[] mergeSuperclassPropertyBeanInfos(Class pClass, GeneratedBeanInfo pInfo,
                                                                         Map pDescriptors) {
    BeanInfo sup = superclassBeanInfo(pClass);
    PropertyDescriptor[] theirs = sup == null ? null : sup.getPropertyDescriptors();
    for (int i = 0; theirs != null && i < theirs.length; i++) {
      if (!pDescriptors.containsKey(theirs[i].getName())) pDescriptors.put(theirs[i].getName(), theirs[i]);
    }
    return (PropertyDescriptor[]) pDescriptors.values().toArray(new PropertyDescriptor[pDescriptors.size()]);
  }
}
