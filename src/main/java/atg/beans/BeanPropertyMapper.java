package atg.beans;

import atg.core.util.BeanUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The property mapper of ordinary JavaBeans: properties are read and
 * written through the getters and setters of the bean's class, found by
 * introspection.  It also answers questions about the annotations of the
 * getters and setters.
 *
 * @version $Id: //product/DAS/Java/atg/beans/BeanPropertyMapper.java $
 */
public class BeanPropertyMapper implements AnnotationDynamicPropertyMapper
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/BeanPropertyMapper.java $";

  /** the class (or interface) the mapper was made for */
  Class mClass;

  /** the JavaBeans properties of mClass by name */
  Map mBeanProperties;

  //-------------------------------------
  /**
   * @param pClass the class of the beans; its own JavaBeans properties
   * are the ones {@link #isBeanProperty} knows
   */
  public BeanPropertyMapper(Class pClass) {
    mClass = pClass;
  }

  //-------------------------------------
  /** Returns the class the mapper was made for. */
  public Class getBeanClass() {
    return mClass;
  }

  //-------------------------------------
  /** Returns true if the mapper's class has a JavaBeans property of the name. */
  public boolean isBeanProperty(String pPropertyName) {
    synchronized (this) {
      if (mBeanProperties == null) {
        mBeanProperties = new HashMap();
        try {
          PropertyDescriptor[] pds = BeanUtils.getBeanInfo(mClass).getPropertyDescriptors();
          for (int i = 0; pds != null && i < pds.length; i++)
            mBeanProperties.put(pds[i].getName(), pds[i]);
        }
        catch (IntrospectionException exc) {
          // no properties known
        }
      }
    }
    return mBeanProperties.containsKey(pPropertyName);
  }

  //-------------------------------------
  /** Returns the descriptor of the property in the bean's own class. */
  PropertyDescriptor findDescriptor(Object pBean, String pPropertyName) throws PropertyNotFoundException {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot get property " + pPropertyName + " of a null bean");
    try {
      PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(pBean.getClass(), pPropertyName);
      if (pd == null)
        throw new PropertyNotFoundException("No property " + pPropertyName + " in " + pBean.getClass().getName());
      return pd;
    }
    catch (IntrospectionException exc) {
      throw new PropertyNotFoundException(pPropertyName, exc);
    }
  }

  //-------------------------------------
  /** Calls the method, making access problems PropertyNotFoundExceptions. */
  Object invoke(Method pMethod, Object pBean, Object[] pArgs, String pPropertyName)
    throws PropertyNotFoundException
  {
    try {
      if (!pMethod.canAccess(pBean)) pMethod.setAccessible(true);
      return pMethod.invoke(pBean, pArgs);
    }
    catch (InvocationTargetException exc) {
      Throwable t = exc.getTargetException();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new PropertyNotFoundException(pPropertyName, (Exception) t);
    }
    catch (IllegalAccessException exc) {
      throw new PropertyNotFoundException(pPropertyName, exc);
    }
    catch (IllegalArgumentException exc) {
      throw new PropertyNotFoundException("Bad value for property " + pPropertyName, exc);
    }
    catch (RuntimeException exc) {
      // inaccessible module members
      throw new PropertyNotFoundException(pPropertyName, exc);
    }
  }

  //-------------------------------------
  public Object getPropertyValue(Object pBean, String pPropertyName) throws PropertyNotFoundException {
    PropertyDescriptor pd = findDescriptor(pBean, pPropertyName);
    if (pd.getReadMethod() == null)
      throw new PropertyNotFoundException("Property " + pPropertyName + " of " +
                                          pBean.getClass().getName() + " is not readable");
    return invoke(pd.getReadMethod(), pBean, new Object[0], pPropertyName);
  }

  //-------------------------------------
  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    PropertyDescriptor pd = findDescriptor(pBean, pPropertyName);
    if (pd.getWriteMethod() == null)
      throw new PropertyNotFoundException("Property " + pPropertyName + " of " +
                                          pBean.getClass().getName() + " is not writable");
    invoke(pd.getWriteMethod(), pBean, new Object[] { pValue }, pPropertyName);
  }

  //-------------------------------------
  /** Returns the DynamicBeanInfo of the bean's class. */
  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    return DynamicBeans.getBeanInfoFromType(pBean.getClass());
  }

  //-------------------------------------
  // Annotations
  //-------------------------------------

  /** Returns the annotations of the property's getter and setter. */
  public Set<Annotation> getAnnotations(Object pBean, String pProperty) throws IntrospectionException {
    Set<Annotation> ret = new HashSet<Annotation>();
    PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(pBean.getClass(), pProperty);
    if (pd != null) {
      if (pd.getReadMethod() != null)
        ret.addAll(java.util.Arrays.asList(pd.getReadMethod().getAnnotations()));
      if (pd.getWriteMethod() != null)
        ret.addAll(java.util.Arrays.asList(pd.getWriteMethod().getAnnotations()));
    }
    return ret;
  }

  //-------------------------------------
  /** Returns the property's annotation of the class, or null. */
  public Annotation getAnnotation(Object pBean, String pProperty, Class pClass) throws IntrospectionException {
    for (Annotation a : getAnnotations(pBean, pProperty)) {
      if (pClass.isInstance(a)) return a;
    }
    return null;
  }

  //-------------------------------------
  /** Returns a property carrying the annotation, or null. */
  public String getPropertyWithAnnotation(Object pBean, Class pClass) throws IntrospectionException {
    Set<String> names = getPropertiesWithAnnotation(pBean, pClass);
    return names.isEmpty() ? null : names.iterator().next();
  }

  //-------------------------------------
  /** Returns the properties carrying the annotation. */
  public Set<String> getPropertiesWithAnnotation(Object pBean, Class pClass) throws IntrospectionException {
    return BeanUtils.getPropertiesWithAnnotation(pBean.getClass(), pClass);
  }
}
