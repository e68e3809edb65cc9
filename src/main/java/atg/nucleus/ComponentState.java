package atg.nucleus;

import atg.naming.NameResolver;
import atg.naming.NameUnresolver;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;

/**
 * A ComponentState object contains the state necessary for a component to be set up by the 
 * Nucleus.
 * 
 */
public interface ComponentState 
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentState.java#2 $$Change: 651448 $";

  /**
   * Return the bean info for this component state; see BeanInfo.
   */
  public BeanInfo getBeanInfo();

  /**
   * Return an enumeration of all the bean property names for this component state.
   */
  public Enumeration listPropertyNames();

  /**
   * Return the number of properties defined for the component
   */
  public int getNumProperties();

  /**
   * Return the property descriptor for the specified property name.
   */
  public PropertyDescriptor getPropertyDescriptor(String pPropertyName);

  /**
   * Return an enumeration of all the event names for this component state.
   */
  public Enumeration listEventSetNames();

  /**
   * Return the number of events defined for the component.
   */
  public int getNumEventSets();

  /**
   * Return the event descriptor for the specified event name.
   */
  public EventSetDescriptor getEventSetDescriptor(String pEventName);

  /**
   * Return an array of all methods exported for the component.
   */
  public MethodDescriptor[] getMethodDescriptors();

  /**
   * Return the class of the component.
   */
  public Class getComponentClass();

  /**
   * Returns a named configuration property for the component.
   */
  public ConfigurationProperty getProperty(String pName);

  /**
   * Sets the named configuration property for the component.
   */
  public void setProperty(String pName, ConfigurationProperty pProperty);

  /**
   * Sets all the properties on this component state from this bean.
   */
  public void loadFromBean(Object pBean, NameUnresolver pResolver);

  /**
   * Sets all the properties on the bean from this component state.
   * Property expressions will be resolved to create actual bean objects.
   */
  public void saveToBean(Object pBean, NameResolver pResolver)
    throws ConfigurationException;

  /** 
   * Adds a property change listener to this component
   */
  public void addPropertyChangeListener(PropertyChangeListener pListener);

  /**
   * Removes a property change listener from this component
   */
  public void removePropertyChangeListener(PropertyChangeListener pListener);  

}
