package atg.nucleus;

import atg.beans.DynamicBeans;
import atg.core.util.BeanUtils;
import atg.core.util.StringUtils;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Turns the properties of a component's configuration into the
 * ConfigurationProperty values of a ConfigurationState, and configures beans
 * from them. The type of each bean property decides how its text is read:
 * <ul>
 * <li><code>name^=/path/Component.property</code>: a link to the value of
 *   another component's property;
 * <li>a type with a property editor (see {@link PropertyEditors}) or a
 *   registered {@link PropertyValueParser}: a constant;
 * <li>{@link ServiceMap}: <code>key=/path/Component,...</code> references;
 *   {@link ResolvingMap}: keys with <code>^=</code> values are resolved;
 * <li>an array of a type without an editor: a list of component names;
 * <li>any other type: the name of a component.
 * </ul>
 * <code>xxxListeners</code> names the listeners of the bean's event set
 * <code>xxx</code>. Component names are taken from the absolute properties,
 * where relative names are already made absolute against the configuration
 * file's directory.
 */
public class BeanConfigurator
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/BeanConfigurator.java#2 $$Change: 651448 $";

  static final String LISTENERS_SUFFIX = "Listeners";

  /** The value parsers by property type name */
  static Hashtable sParserNames = new Hashtable();
  static {
    sParserNames.put("atg.service.scheduler.Schedule",
                     "atg.service.scheduler.SchedulePropertyValueParser");
    sParserNames.put("atg.service.datacollection.SQLColumnMapping",
                     "atg.service.datacollection.SQLColumnMappingPropertyValueParser");
    sParserNames.put("atg.service.datacollection.FormatField",
                     "atg.service.datacollection.FormatFieldPropertyValueParser");
  }

  Hashtable mParsers = new Hashtable();

  //-------------------------------------
  public BeanConfigurator()
  {
  }

  //-------------------------------------
  /**
   * Returns the value parser for values of the class (or of one of its
   * superclasses or interfaces), or null if there is none.
   */
  public PropertyValueParser getPropertyValueParser(Class pClass)
  {
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      PropertyValueParser p = getRegisteredParser(c);
      if (p != null)
        return p;
      Class[] ifs = c.getInterfaces();
      for (int i = 0; i < ifs.length; i++) {
        p = getRegisteredParser(ifs[i]);
        if (p != null)
          return p;
      }
    }
    return null;
  }

  PropertyValueParser getRegisteredParser(Class pClass)
  {
    Object p = mParsers.get(pClass);
    if (p == null) {
      String name = (String) sParserNames.get(pClass.getName());
      if (name == null)
        return null;
      try {
        p = Class.forName(name, true, pClass.getClassLoader()).newInstance();
      }
      catch (Throwable exc) {
        p = Boolean.FALSE;
      }
      mParsers.put(pClass, p);
    }
    return (p instanceof PropertyValueParser) ? (PropertyValueParser) p : null;
  }

  //-------------------------------------
  /**
   * Fills the state with a ConfigurationProperty for each configured
   * property of the component.
   */
  public void configureState(String pServiceName, ConfigurationState pState,
                             Properties pProperties, Properties pAbsoluteProperties,
                             ApplicationLogging pLog)
  {
    for (Enumeration e = pProperties.propertyNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.startsWith("$"))
        continue;
      String value = pProperties.getProperty(key);
      String absValue = pAbsoluteProperties.getProperty(key, value);
      try {
        boolean link = key.endsWith("^");
        String name = link ? key.substring(0, key.length() - 1) : key;

        PropertyDescriptor pd = pState.getPropertyDescriptor(name);
        if (!link && name.endsWith(LISTENERS_SUFFIX) && (pd == null || pd.getWriteMethod() == null)) {
          String eventName = name.substring(0, name.length() - LISTENERS_SUFFIX.length());
          EventSetDescriptor esd = getEventSetDescriptor(pState, eventName);
          if (esd != null || pd == null) {
            // listeners of an event set the bean lacks are skipped when it is configured
            pState.setEventListeners(eventName, new ConfigurationRefArray
              (esd == null ? Object.class : esd.getListenerType(), splitNames(value, absValue)));
            continue;
          }
        }

        ConfigurationProperty cp = link
          ? new ResolveableValue(value.trim().length() == 0 ? "" : absValue.trim()).getConfigurationProperty()
          : createConfigurationProperty(getPropertyType(pState, name), value, absValue);
        pState.setProperty(name, cp);
      }
      catch (RuntimeException exc) {
        if (pLog != null && pLog.isLoggingError())
          pLog.logError("Error in configuration of " + pServiceName + "." + key + "=" + value, exc);
      }
    }
  }

  //-------------------------------------
  /**
   * Returns the configuration property for the text of a value of the given
   * type (null for an unknown type: the text is kept as a string).
   */
  ConfigurationProperty createConfigurationProperty(Class pType, String pValue, String pAbsValue)
  {
    if (pType == null || pType == Object.class && pValue.trim().length() == 0)
      return new ConfigurationConstant(pValue);

    if (ServiceMap.class.isAssignableFrom(pType))
      return new ConfigurationRefMap(pairValues(pValue, pAbsValue));
    if (ResolvingMap.class.isAssignableFrom(pType))
      return new ConfigurationRefResolvingMap(pValue);

    PropertyEditor ed = PropertyEditors.getPropertyEditor(pType);
    if (ed != null) {
      ed.setAsText(pType == String.class || pType == String[].class ? pValue : pValue.trim());
      return new ConfigurationConstant(ed.getValue());
    }
    PropertyValueParser parser = getPropertyValueParser(pType);
    if (parser != null) {
      try {
        Object v = parser.parsePropertyValue(pValue.trim(), pType);
        if (v != null)
          return new ConfigurationConstant(v);
      }
      catch (PropertyValueParseException exc) {
        throw new IllegalArgumentException(exc.getMessage());
      }
    }

    if (pValue.trim().length() == 0 || "null".equals(pValue.trim()))
      return ConfigurationConstant.NULL;
    if (pType.isArray() && !pType.getComponentType().isPrimitive())
      return new ConfigurationRefArray(pType.getComponentType(), splitNames(pValue, pAbsValue));
    if (pType.isPrimitive())
      throw new IllegalArgumentException("no editor for " + pType.getName());
    return new ConfigurationRef(pAbsValue.trim());
  }

  /**
   * Returns the component names of a list: the absolute form of each item
   * whose written form is not blank.
   */
  static String[] splitNames(String pValue, String pAbsValue)
  {
    if (pValue == null || pValue.trim().length() == 0)
      return new String[0];
    String[] raw = StringUtils.splitStringAtCharacter(pValue, ',');
    String[] abs = StringUtils.splitStringAtCharacter(pAbsValue, ',');
    java.util.List names = new java.util.ArrayList();
    for (int i = 0; i < raw.length; i++) {
      if (raw[i].trim().length() > 0)
        names.add((raw.length == abs.length ? abs[i] : raw[i]).trim());
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * Pairs the keys of the written value with the component names of the
   * absolute value ("key=/abs/Name").
   */
  static String[] pairValues(String pValue, String pAbsValue)
  {
    String[] raw = StringUtils.splitStringAtCharacter(pValue, ',');
    String[] abs = StringUtils.splitStringAtCharacter(pAbsValue, ',');
    java.util.List pairs = new java.util.ArrayList();
    for (int i = 0; i < raw.length; i++) {
      int ix = raw[i].indexOf('=');
      if (ix < 0)
        continue;
      String absEntry = i < abs.length ? abs[i] : raw[i];
      int aix = absEntry.indexOf('=');
      pairs.add(raw[i].substring(0, ix).trim() + '=' + absEntry.substring(aix + 1).trim());
    }
    return (String[]) pairs.toArray(new String[pairs.size()]);
  }

  //-------------------------------------
  /**
   * The type of a property, or of a nested property "a.b.c" as declared by
   * the property types on the way.
   */
  static Class getPropertyType(ConfigurationState pState, String pName)
  {
    String[] names = StringUtils.splitStringAtCharacter(pName, '.');
    PropertyDescriptor pd = pState.getPropertyDescriptor(names[0]);
    Class type = pd == null ? null : pd.getPropertyType();
    for (int i = 1; i < names.length && type != null; i++) {
      pd = null;
      try {
        PropertyDescriptor[] pds = Introspector.getBeanInfo(type).getPropertyDescriptors();
        for (int j = 0; j < pds.length; j++)
          if (pds[j].getName().equals(names[i]))
            pd = pds[j];
      }
      catch (IntrospectionException exc) {
      }
      type = pd == null ? null : pd.getPropertyType();
    }
    return type;
  }

  /** The event set, or the event set of a nested property ("a.b.event"). */
  static EventSetDescriptor getEventSetDescriptor(ConfigurationState pState, String pEventName)
  {
    if (pEventName.indexOf('.') < 0)
      return pState.getEventSetDescriptor(pEventName);
    try {
      return BeanUtils.getSubEventSetDescriptor(pState.getComponentClass(), pEventName);
    }
    catch (IntrospectionException exc) {
      return null;
    }
  }

  //-------------------------------------
  /**
   * Configures the bean from the state. Configuration errors are logged (as
   * warnings where the resolver says so), not thrown.
   */
  public void configureBean(String pServiceName, Object pBean, ConfigurationState pState,
                            NameResolver pResolver, ApplicationLogging pLog)
  {
    try {
      pState.configureBean(pBean, pResolver);
    }
    catch (ConfigurationException exc) {
      reportException(pServiceName, pBean, exc, pResolver, pLog);
    }
  }

  //-------------------------------------
  /**
   * Configures a bean whose class could not be introspected into a state:
   * each property is set from its text through the dynamic beans.
   */
  public void configureBean(String pServiceName, Object pBean,
                            Properties pProperties, Properties pAbsoluteProperties,
                            NameResolver pResolver, ApplicationLogging pLog)
  {
    for (Enumeration e = pProperties.propertyNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.startsWith("$"))
        continue;
      try {
        DynamicBeans.setPropertyValueFromString(pBean, key, pProperties.getProperty(key));
      }
      catch (Exception exc) {
        reportException(pServiceName, pBean,
                        new ConfigurationException(key, exc), pResolver, pLog);
      }
    }
  }

  void reportException(String pServiceName, Object pBean, ConfigurationException pExc,
                       NameResolver pResolver, ApplicationLogging pLog)
  {
    if (pLog == null)
      return;
    boolean warn = (pResolver instanceof NucleusNameResolver)
      && ((NucleusNameResolver) pResolver).isConfigurationExceptionWarning(pBean, pServiceName);
    Enumeration parents = pExc.getParentExceptions();
    if (!parents.hasMoreElements()) {
      Hashtable h = new Hashtable();
      h.put(pExc, pExc);
      parents = h.keys();
    }
    while (parents.hasMoreElements()) {
      ConfigurationException c = (ConfigurationException) parents.nextElement();
      String msg = "Error setting the property " + pServiceName + "." + c.getPropertyName()
        + ": " + c.getMessage();
      if (warn) {
        if (pLog.isLoggingWarning())
          pLog.logWarning(msg, c.getRootException());
      }
      else if (pLog.isLoggingError())
        pLog.logError(msg, c.getRootException());
    }
  }

  //-------------------------------------
  /**
   * Writes the configured values of the state into the properties, the
   * reverse of configureState.
   */
  public void representState(String pServiceName, ConfigurationState pState, Properties pProperties)
  {
    for (Enumeration e = pState.listPropertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      ConfigurationProperty cp = pState.getProperty(name);
      if (cp != null)
        cp.addToProperties(pProperties, name);
    }
    for (Enumeration e = pState.listEventSetNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      ConfigurationProperty cp = pState.getEventListeners(name);
      if (cp != null)
        cp.addToProperties(pProperties, name + LISTENERS_SUFFIX);
    }
  }
}
