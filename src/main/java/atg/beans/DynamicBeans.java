package atg.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static access to the properties of dynamic beans.  A dynamic bean is any
 * object whose properties are read and written by a
 * {@link DynamicPropertyMapper} registered for its class (or a superclass
 * or interface of it): Maps, DOM nodes, repository items, requests...
 * Other objects are ordinary JavaBeans, handled by a
 * {@link BeanPropertyMapper}.  The {@link DynamicBeanInfo} of a bean comes
 * from its mapper; the DynamicBeanInfo of a type (a Class, a Map, a
 * repository...) from the {@link DynamicBeanTyper} registered for the
 * type's class.
 *
 * <p>Property paths for the sub-property methods are dotted: "a.b.c".
 *
 * <p>Registered here: MapPropertyMapper and MapTyper for Maps,
 * BeanClassTyper for Classes, DynamicBeanStateMapper for
 * DynamicBeanStates, and, where those classes are present,
 * NodeDynamicPropertyMapper for DOM nodes and AccountPropertyMapper and
 * AccountTyper for security accounts.  Beans with a property annotated
 * <code>@SiteId</code> get a SiteEventPropertyMapper.  Other parts register
 * their own (repository items, requests...).
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicBeans.java $
 */
public class DynamicBeans
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicBeans.java $";

  /** registered mappers by class */
  static final Map sPropertyMappers = new ConcurrentHashMap();

  /** registered typers by class */
  static final Map sBeanTypers = new ConcurrentHashMap();

  /** mappers found for classes (registered or default) */
  static final Map sMapperCache = new ConcurrentHashMap();

  /** typers found for classes */
  static final Map sTyperCache = new ConcurrentHashMap();

  /** classes whose mapper is a registered one */
  static final Map sDynamicClasses = new ConcurrentHashMap();

  static {
    registerPropertyMapper(Map.class, new MapPropertyMapper());
    registerBeanTyper(Map.class, new MapTyper());
    registerBeanTyper(Class.class, new BeanClassTyper());
    registerPropertyMapper(DynamicBeanState.class, new DynamicBeanStateMapper());
    registerOptional("org.w3c.dom.Node", "atg.xml.tools.NodeDynamicPropertyMapper", null);
    registerOptional("atg.security.Account", "atg.security.AccountPropertyMapper",
                     "atg.security.AccountTyper");
  }

  //-------------------------------------
  /**
   * Registers a mapper and typer for a class when those classes can be
   * loaded (they belong to other parts of the program).
   */
  static void registerOptional(String pClassName, String pMapperName, String pTyperName) {
    try {
      ClassLoader loader = DynamicBeans.class.getClassLoader();
      Class cl = Class.forName(pClassName, false, loader);
      if (pMapperName != null)
        registerPropertyMapper(cl, (DynamicPropertyMapper) Class.forName(pMapperName, true, loader)
                               .getDeclaredConstructor().newInstance());
      if (pTyperName != null)
        registerBeanTyper(cl, (DynamicBeanTyper) Class.forName(pTyperName, true, loader)
                          .getDeclaredConstructor().newInstance());
    }
    catch (Throwable exc) {
      // that part is not in the program
    }
  }

  //-------------------------------------
  // Registration
  //-------------------------------------

  /**
   * Registers the mapper of the beans of a class (and of its subclasses
   * and implementations, unless they have their own).
   */
  public static void registerPropertyMapper(Class pClass, DynamicPropertyMapper pMapper) {
    sPropertyMappers.put(pClass, pMapper);
    sMapperCache.clear();
    sDynamicClasses.clear();
  }

  //-------------------------------------
  /**
   * Registers the typer of the type objects of a class (and of its
   * subclasses and implementations).
   */
  public static void registerBeanTyper(Class pClass, DynamicBeanTyper pTyper) {
    sBeanTypers.put(pClass, pTyper);
    sTyperCache.clear();
  }

  //-------------------------------------
  /**
   * Returns the value registered in pRegistry for the class or its
   * nearest superclass or interface, or null.
   */
  static Object findRegistered(Map pRegistry, Class pClass) {
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      Object ret = pRegistry.get(c);
      if (ret != null) return ret;
    }
    // then the interfaces, nearest first
    List queue = new ArrayList();
    for (Class c = pClass; c != null; c = c.getSuperclass())
      queue.add(c);
    for (int i = 0; i < queue.size(); i++) {
      Class[] ifs = ((Class) queue.get(i)).getInterfaces();
      for (int j = 0; j < ifs.length; j++) {
        Object ret = pRegistry.get(ifs[j]);
        if (ret != null) return ret;
        if (!queue.contains(ifs[j])) queue.add(ifs[j]);
      }
    }
    return null;
  }

  //-------------------------------------
  /**
   * Returns the mapper of the beans of the class: a registered one, or a
   * BeanPropertyMapper (a SiteEventPropertyMapper for classes with a
   * <code>@SiteId</code> property).
   */
  public static DynamicPropertyMapper getPropertyMapper(Class pClass) {
    DynamicPropertyMapper mapper = (DynamicPropertyMapper) sMapperCache.get(pClass);
    if (mapper == null) {
      mapper = (DynamicPropertyMapper) findRegistered(sPropertyMappers, pClass);
      if (mapper != null) {
        sDynamicClasses.put(pClass, Boolean.TRUE);
      }
      else {
        mapper = hasSiteIdProperty(pClass) ? new SiteEventPropertyMapper(pClass)
          : new BeanPropertyMapper(pClass);
      }
      sMapperCache.put(pClass, mapper);
    }
    return mapper;
  }

  //-------------------------------------
  /** True if a property of the class carries the @SiteId annotation. */
  static boolean hasSiteIdProperty(Class pClass) {
    try {
      Class siteId = Class.forName("atg.multisite.annotation.SiteId", false,
                                   DynamicBeans.class.getClassLoader());
      return !atg.core.util.BeanUtils.getPropertiesWithAnnotation(pClass, siteId).isEmpty();
    }
    catch (Throwable exc) {
      return false;
    }
  }

  //-------------------------------------
  /**
   * Returns true if the beans of the class have a registered (dynamic)
   * mapper rather than plain JavaBeans access.
   */
  public static boolean isDynamicBean(Class pClass) {
    getPropertyMapper(pClass);
    return sDynamicClasses.containsKey(pClass);
  }

  //-------------------------------------
  // Bean infos
  //-------------------------------------

  /**
   * Returns the DynamicBeanInfo of the bean, from its mapper.
   */
  public static DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    if (pBean == null)
      throw new IntrospectionException("null bean");
    return getPropertyMapper(pBean.getClass()).getBeanInfo(pBean);
  }

  //-------------------------------------
  /**
   * Returns the DynamicBeanInfo of a type: a Class, a Map, or a type object
   * of a registered typer (a repository item descriptor...).
   */
  public static DynamicBeanInfo getBeanInfoFromType(Object pType) throws IntrospectionException {
    if (pType == null)
      throw new IntrospectionException("null bean type");
    if (pType instanceof DynamicBeanInfo)
      return (DynamicBeanInfo) pType;
    Class cl = pType.getClass();
    DynamicBeanTyper typer = (DynamicBeanTyper) sTyperCache.get(cl);
    if (typer == null) {
      typer = (DynamicBeanTyper) findRegistered(sBeanTypers, cl);
      if (typer == null)
        throw new IntrospectionException("No DynamicBeanTyper for bean type " + pType);
      sTyperCache.put(cl, typer);
    }
    return typer.getBeanInfoFromType(pType);
  }

  //-------------------------------------
  // Property access
  //-------------------------------------

  /**
   * Returns the value of the bean's property.
   * @exception PropertyNotFoundException if the bean has no such property
   */
  public static Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot get property " + pPropertyName + " of null");
    return getPropertyMapper(pBean.getClass()).getPropertyValue(pBean, pPropertyName);
  }

  //-------------------------------------
  /**
   * Sets the value of the bean's property.
   * @exception PropertyNotFoundException if the bean has no such writable property
   */
  public static void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot set property " + pPropertyName + " of null");
    getPropertyMapper(pBean.getClass()).setPropertyValue(pBean, pPropertyName, pValue);
  }

  //-------------------------------------
  /**
   * Returns the value at a dotted property path ("address.city"); null
   * if a property on the way is null.
   */
  public static Object getSubPropertyValue(Object pBean, String pPropertyPath)
    throws PropertyNotFoundException
  {
    if (pPropertyPath == null)
      throw new PropertyNotFoundException("null property name");
    Object cur = pBean;
    int start = 0;
    while (true) {
      int dot = pPropertyPath.indexOf('.', start);
      String name = dot == -1 ? pPropertyPath.substring(start) : pPropertyPath.substring(start, dot);
      cur = getPropertyValue(cur, name);
      if (dot == -1 || cur == null) return cur;
      start = dot + 1;
    }
  }

  //-------------------------------------
  /**
   * Sets the property at the end of a dotted property path.
   * @exception PropertyNotFoundException if a property on the way is
   * missing or null
   */
  public static void setSubPropertyValue(Object pBean, String pPropertyPath, Object pValue)
    throws PropertyNotFoundException
  {
    int dot = pPropertyPath.lastIndexOf('.');
    Object target = pBean;
    if (dot != -1) {
      target = getSubPropertyValue(pBean, pPropertyPath.substring(0, dot));
      if (target == null)
        throw new PropertyNotFoundException("Property " + pPropertyPath.substring(0, dot) + " is null");
    }
    setPropertyValue(target, pPropertyPath.substring(dot + 1), pValue);
  }

  //-------------------------------------
  /**
   * Sets the bean's property from text, converted by the property editor
   * of the property's descriptor (a String property, or one the bean info
   * does not describe, takes the text as is).
   * @exception PropertyNotFoundException if there is no such property
   * @exception IntrospectionException if the bean cannot be described
   * @exception IllegalArgumentException if the text cannot be converted
   */
  public static void setPropertyValueFromString(Object pBean, String pPropertyName, String pText)
    throws PropertyNotFoundException, IntrospectionException
  {
    DynamicPropertyDescriptor dpd = getBeanInfo(pBean).getPropertyDescriptor(pPropertyName);
    Object value = pText;
    // a property the info does not describe (a new key of a Map) takes the text as is
    Class type = dpd == null ? null : dpd.getPropertyType();
    if (pText != null && type != null && type != String.class && type != Object.class) {
      PropertyEditor editor = dpd.createPropertyEditor();
      if (editor == null)
        throw new IllegalArgumentException("No property editor for " + type.getName() +
                                           " to set property " + pPropertyName);
      editor.setAsText(pText);
      value = editor.getValue();
    }
    setPropertyValue(pBean, pPropertyName, value);
  }
}
