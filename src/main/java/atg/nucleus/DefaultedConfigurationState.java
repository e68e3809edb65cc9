package atg.nucleus;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A DefaultedConfigurtion state extends a Simple ConfigurationState and 
 * provides access to the properties of a "defaulted" Configuration object.
 * A defaulted configuration state is a copy of a ConfigurationState
 * that refers to an existing configuration file or class, but has
 * all properties initialized to the default
 * values from the instance of the corresponding component.
 **/


public class DefaultedConfigurationState extends SimpleConfigurationState {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DefaultedConfigurationState.java#2 $$Change: 651448 $";


  

  /**
   * Defaults for properties that have no configured value, keyed by property name. They are
   * consulted only after the configured properties.
   */
  Hashtable mDefaultedProperties = new Hashtable(10);
  
  /**
   * Constructs a SimpleConfigurationState for the given Configuration in a
   * singular pass.  The filename and property value (property value editing)
   * information are all set.
   * @param pConfiguration the Configuration for which to construct a
   *   SimpleConfigurationState.
   **/

  public DefaultedConfigurationState(Configuration pConfiguration) 
        throws java.beans.IntrospectionException {
    super (pConfiguration);
    // Runs after the superclass has filled the configured properties, so only properties left
    // unset get a default.
    computeDefaultedProperties();
  }  

  /**
   * Constructs a DefaultedConfigurationState for the given Class.
   * @param pClass the Class for which to construct a
   *   DefaultedConfigurationState.
   **/
  
  public DefaultedConfigurationState(Class pClass) 
        throws java.beans.IntrospectionException {
    super (pClass);
    computeDefaultedProperties();
  }  

  //   Methods which reveal the state of the object
 
  public synchronized ConfigurationProperty getProperty(String pName) {
    // A configured value always takes precedence; the defaulted table is only a fallback.
    ConfigurationProperty prop = super.getProperty(pName);
    if (prop == null)
      prop = (ConfigurationProperty)mDefaultedProperties.get(pName);
    return prop;
  }

  /**
   * Builds a default for each unconfigured property that has both a read and a write method, by
   * reading it from a default instance. If no instance can be made, no defaults are recorded.
   */
  private void computeDefaultedProperties() {
    Object instance = null;
    for (Enumeration e = listPropertyNames();
         e.hasMoreElements();) {
      String propertyName = (String)e.nextElement();
      if (! mConfigurationProperties.containsKey(propertyName)) {
        // We haven't initialized the instance yet.  Do so now, but only
        // if we actually return a defaulted property value
        if (instance == null) {
          // Created once, and only when some property is unconfigured.
          instance = mComponentDescriptor.getDefaultInstance();
          if (instance == null)
            return; // Could not instantiate the instance
        }
        
        PropertyDescriptor desc = getPropertyDescriptor(propertyName);
        if (desc != null) {
          Method m = desc.getReadMethod();
          if ((m != null) && (desc.getWriteMethod() != null) ) {
            Object value = null;
            try {
              value = m.invoke(instance, new Object[] {});
            }
            catch (InvocationTargetException ite) {
              //leaves original valu in place
            }
            catch (IllegalAccessException iae) {
              //leaves original valu in place
            }
            // If the read method threw or could not be called, value is still null and the default
            // is stored as a null constant.
            ConfigurationProperty prop = new ConfigurationConstant(value);
            mDefaultedProperties.put(propertyName,prop);
          }
        }
      }
    }
  }
  
}
