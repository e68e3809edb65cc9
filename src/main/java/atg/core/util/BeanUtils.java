package atg.core.util;

import atg.core.exception.ItemNotFoundException;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Static helpers over JavaBeans introspection: cached BeanInfos, property
 * descriptors, and reading and writing (dotted) property paths through
 * the beans' getters and setters.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/BeanUtils.java $
 */
public class BeanUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/BeanUtils.java $";

  /** BeanInfos by class */
  static final Map sBeanInfos = new WeakHashMap();

  //-------------------------------------
  /**
   * Returns the (cached) BeanInfo of the class.
   */
  public static BeanInfo getBeanInfo(Class pClass) throws IntrospectionException {
    synchronized (sBeanInfos) {
      BeanInfo info = (BeanInfo) sBeanInfos.get(pClass);
      if (info == null) {
        info = Introspector.getBeanInfo(pClass);
        sBeanInfos.put(pClass, info);
      }
      return info;
    }
  }

  //-------------------------------------
  /**
   * Returns the descriptor of the named property of the class, or null.
   */
  public static PropertyDescriptor getPropertyDescriptor(Class pClass, String pPropertyName)
    throws IntrospectionException
  {
    PropertyDescriptor[] pds = getBeanInfo(pClass).getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (pds[i].getName().equals(pPropertyName)) return pds[i];
    }
    return null;
  }

  //-------------------------------------
  /**
   * Returns the names of the properties whose getter (or setter) carries
   * the annotation.
   */
  public static Set<String> getPropertiesWithAnnotation(Class pClass,
                                                        Class<? extends Annotation> pAnnotation)
    throws IntrospectionException
  {
    Set<String> ret = new HashSet<String>();
    PropertyDescriptor[] pds = getBeanInfo(pClass).getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      Method read = pds[i].getReadMethod();
      Method write = pds[i].getWriteMethod();
      if ((read != null && read.isAnnotationPresent(pAnnotation)) ||
          (write != null && write.isAnnotationPresent(pAnnotation)))
        ret.add(pds[i].getName());
    }
    return ret;
  }

  //-------------------------------------
  /**
   * Returns the event set descriptor for a dotted path such as
   * "a.b.propertyChange": the properties before the last dot are followed
   * through their types, and the event set is looked up on the last type.
   * Returns null if there is none.
   */
  public static EventSetDescriptor getSubEventSetDescriptor(Class pClass, String pPath)
    throws IntrospectionException
  {
    Class cl = pClass;
    String[] names = StringUtils.splitStringAtCharacter(pPath, '.');
    for (int i = 0; i < names.length - 1; i++) {
      PropertyDescriptor pd = getPropertyDescriptor(cl, names[i]);
      if (pd == null || pd.getPropertyType() == null) return null;
      cl = pd.getPropertyType();
    }
    EventSetDescriptor[] esds = getBeanInfo(cl).getEventSetDescriptors();
    String name = names[names.length - 1];
    for (int i = 0; esds != null && i < esds.length; i++) {
      if (esds[i].getName().equals(name)) return esds[i];
    }
    return null;
  }

  //-------------------------------------
  /**
   * Returns true if the bean class is given as a serialized instance
   * (<code>name/of/Class.ser</code>) that the loader can find.
   */
  public static boolean beanHasSerFile(ClassLoader pLoader, String pClassName) {
    String resource = pClassName.replace('.', '/') + ".ser";
    if (pLoader == null)
      return ClassLoader.getSystemResource(resource) != null;
    return pLoader.getResource(resource) != null;
  }

  //-------------------------------------
  /**
   * Returns the value of the named property of the bean, through its
   * getter.
   * @exception ItemNotFoundException if the bean has no readable property
   * of that name, or reading it fails with a checked exception
   */
  public static Object getPropertyValue(Object pBean, String pPropertyName)
    throws ItemNotFoundException
  {
    if (pBean == null)
      throw new ItemNotFoundException("null bean has no property " + pPropertyName);
    Method read = null;
    try {
      PropertyDescriptor pd = getPropertyDescriptor(pBean.getClass(), pPropertyName);
      if (pd != null) read = pd.getReadMethod();
    }
    catch (IntrospectionException exc) {
      throw (ItemNotFoundException) new ItemNotFoundException(exc.toString()).initCause(exc);
    }
    if (read == null)
      throw new ItemNotFoundException("No readable property " + pPropertyName + " in " +
                                      pBean.getClass().getName());
    try {
      if (!read.canAccess(pBean)) read.setAccessible(true);
      return read.invoke(pBean);
    }
    catch (InvocationTargetException exc) {
      Throwable t = exc.getTargetException();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw (ItemNotFoundException) new ItemNotFoundException(t.toString()).initCause(t);
    }
    catch (IllegalAccessException | RuntimeException exc) {
      throw (ItemNotFoundException) new ItemNotFoundException(exc.toString()).initCause(exc);
    }
  }

  //-------------------------------------
  /**
   * Sets the named property of the bean through its setter.
   * @exception ItemNotFoundException if the bean has no writable property
   * of that name, or writing it fails with a checked exception
   */
  public static void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws ItemNotFoundException
  {
    if (pBean == null)
      throw new ItemNotFoundException("null bean has no property " + pPropertyName);
    Method write = null;
    try {
      PropertyDescriptor pd = getPropertyDescriptor(pBean.getClass(), pPropertyName);
      if (pd != null) write = pd.getWriteMethod();
    }
    catch (IntrospectionException exc) {
      throw (ItemNotFoundException) new ItemNotFoundException(exc.toString()).initCause(exc);
    }
    if (write == null)
      throw new ItemNotFoundException("No writable property " + pPropertyName + " in " +
                                      pBean.getClass().getName());
    try {
      if (!write.canAccess(pBean)) write.setAccessible(true);
      write.invoke(pBean, pValue);
    }
    catch (InvocationTargetException exc) {
      Throwable t = exc.getTargetException();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw (ItemNotFoundException) new ItemNotFoundException(t.toString()).initCause(t);
    }
    catch (IllegalAccessException exc) {
      throw (ItemNotFoundException) new ItemNotFoundException(exc.toString()).initCause(exc);
    }
  }

  //-------------------------------------
  /**
   * Returns the value at the dotted property path ("a.b.c") of the bean;
   * null if a property on the way is null.
   */
  public static Object getSubPropertyValue(Object pBean, String pPath)
    throws ItemNotFoundException
  {
    Object cur = pBean;
    String[] names = StringUtils.splitStringAtCharacter(pPath, '.');
    for (int i = 0; i < names.length && cur != null; i++)
      cur = getPropertyValue(cur, names[i]);
    return cur;
  }

  //-------------------------------------
  /**
   * Sets the property at the end of the dotted property path.
   * @exception ItemNotFoundException if a property on the way is missing or null
   */
  public static void setSubPropertyValue(Object pBean, String pPath, Object pValue)
    throws ItemNotFoundException
  {
    int dot = pPath.lastIndexOf('.');
    Object parent = pBean;
    if (dot != -1) {
      parent = getSubPropertyValue(pBean, pPath.substring(0, dot));
      if (parent == null)
        throw new ItemNotFoundException("null value for " + pPath.substring(0, dot));
    }
    setPropertyValue(parent, pPath.substring(dot + 1), pValue);
  }
}
