package atg.nucleus;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.core.util.ClassAlias;
import atg.naming.NameResolver;
import atg.naming.NameUnresolver;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

//  ---------------------------------------------------------------------------
public class SimpleComponentState implements ComponentState, Serializable
{
    /**
     * Fixed so that serialized states stay readable after recompiling; changing it makes existing
     * streams fail to deserialize.
     */
    static final long serialVersionUID = -7394437852152699799L;
    
  //-------------------------------------
  /**
   * A constant holding the CVS version string.
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SimpleComponentState.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * A dictionary to hold the array of property descriptors per class
   * so that we don't have to do introspection too often.
   **/
  static Hashtable sClassDescriptors = new Hashtable ();

  //-------------------------------------
  /**
   * The alias of the class that this is the state for.  We use a class
   * alias rather than the Class object itself so that the class can
   * be reloaded dynamically.
   **/
  ClassAlias mClassAlias;

  //-------------------------------------
  /**
   * This is a dictionary of ConfigurationProperty objects indexed by their
   * property name.
   **/
  Hashtable mConfigurationProperties = new Hashtable ();

  //-------------------------------------
  /**
   * Componenent Descriptor
   **/
  transient volatile ComponentClassDescriptor mComponentDescriptor=null;

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // Property Support Methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  private transient PropertyChangeSupport support = null;


  /**
   * Subscribe this listener to events that happen to this component.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    // Created on first subscription. The field is transient, so after deserialization it is null
    // and earlier listeners are not carried over.
    if (support == null) {
      support = new PropertyChangeSupport(this);
    }
    support.addPropertyChangeListener(listener);
  }

  /**
   * Unsubscribe this listener from events that happen to this component.
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
  {
    // Null means no listener was ever added since construction or deserialization, so there is
    // nothing to remove.
    if (support != null) {
	support.removePropertyChangeListener(listener);
    }
  }

  /**
   * Report a bound property update to any registered listeners.
   * No event is fired if old and new are equal and non-null.
   *
   * @param propertyName  The programmatic name of the property
   *		that was changed.
   * @param oldValue  The old value of the property.
   * @param newValue  The new value of the property.
   */
  protected synchronized void firePropertyChange(String propertyName, 
						 Object oldValue, Object newValue) {
    // With no listeners the descriptor lookup is skipped entirely.
    if (support != null) {
      // Object-typed values may compare equal and suppress the event, so
      // drop the old value for known non-primitive properties.
      if (newValue != null) {
        // Names that are not bean properties, such as the "$scope" or "...Listener" names fired by
        // the subclass, give null here and keep their old value.
        PropertyDescriptor pd = this.getPropertyDescriptor(propertyName);
        // PropertyChangeSupport fires nothing when old and new are non-null and equal. With the
        // old value cleared, every update of an object-typed property fires, even when unchanged.
        if ((pd != null) && (!(pd.getPropertyType().isPrimitive()))) {
	  oldValue = null;
        }
      }
	support.firePropertyChange(propertyName, oldValue, newValue);
    }
  }


  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // StateInspector Implementation
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Get the BeanInfo for the class that this is the state for.
   **/
  public BeanInfo getBeanInfo ()
  {
    // Goes through the accessor so a descriptor dropped by deserialization is rebuilt first.
    return getComponentDescriptor().mBeanInfo;
  }

  //-------------------------------------
  /**
   * Get an enumerator of all of the property names found in the class.
   * @return an enumeration of all of the property names for the component
   *         class.
   **/
  public Enumeration listPropertyNames ()
  {
      // Lists every introspected property, whether or not a ConfigurationProperty has been set for
      // it.
      return getComponentDescriptor().mPropertyDescriptors.keys ();
  }

  //-------------------------------------
  /**
   * Get the number of properties in the class.
   *
   * @return the number of properties found for the component class.
   **/
  public int getNumProperties ()
  {
      return getComponentDescriptor().mPropertyDescriptors.size ();
  }
  
  //-------------------------------------
  /**
   * Get the property descriptor for a particular property.
   *
   * @param pName The name of the property.
   *
   * @return A java.beans.PropertyDescriptor instance for
   *          the named property.
   **/
  public PropertyDescriptor getPropertyDescriptor (String pName)
  {
    // Hashtable.get throws on a null key, so a null name is answered with null instead.
    if (pName != null)
      return (PropertyDescriptor) getComponentDescriptor().mPropertyDescriptors.get(pName);
    else
      return null;
  }

  //-------------------------------------
  /**
   * Get an enumerator of all of the event set names found in the class.
   *
   * @return an enumerator of all of the event set names the component class
   *         has.
   **/
  public Enumeration listEventSetNames ()
  {
      return getComponentDescriptor().mEventSetDescriptors.keys ();
  }

  //-------------------------------------
  /**
   * Get the number of event sets found in the class.
   *
   * @return the number of event sets found in the class.
   **/
  public int getNumEventSets ()
  {
    return getComponentDescriptor().mEventSetDescriptors.size ();
  }
  
  //-------------------------------------
  /**
   * Get the event set descriptor for a particular event set.
   *
   * @param pName the name of the event set to get the descriptor for.
   *
   * @return the java.beans.EventSetDescriptor for the named event set.
   **/
  public EventSetDescriptor getEventSetDescriptor (String pName)
  {
    // Same null guard as getPropertyDescriptor: Hashtable rejects null keys.
    if (pName != null)
      return (EventSetDescriptor)getComponentDescriptor().mEventSetDescriptors.get (pName);
    else
      return null;
  }

  //-------------------------------------
  /**
   * Get all of the method descriptors for this class.
   *
   * @return all of the java.beans.MethodDescriptor objects for the
   *         component class.
   **/
  public MethodDescriptor[] getMethodDescriptors ()
  {
    // Read straight from the BeanInfo; method descriptors are not indexed by name like properties
    // and event sets.
    return getComponentDescriptor().mBeanInfo.getMethodDescriptors ();
  }

  //-------------------------------------
  /**
   * Get the class instance of the component class that this object
   * is the state for.
   **/
  public Class getComponentClass ()
  {
    return getComponentDescriptor ().mClass;
  }

  //-------------------------------------
  /**
   * Accessor for Component Descriptor
   **/
  public ComponentClassDescriptor getComponentDescriptor () {
      // Locks on this state so concurrent first callers build the descriptor only once. The field
      // is transient and may be null after deserialization.
      synchronized (this) {
          if(mComponentDescriptor==null){
              // Resolved through the alias, so the class currently bound to the alias is
              // introspected.
              Class cl=mClassAlias.getAliasedClass();
              // This accessor declares no checked exceptions, so a class that cannot be resolved,
              // or an introspection failure, surfaces as a RuntimeException wrapping the cause.
              if(cl==null)
                  throw new RuntimeException(new ClassNotFoundException(mClassAlias.toString()));
              try {
                  mComponentDescriptor=getComponentClassDescriptor(cl);
              } catch (IntrospectionException e){ 
                  throw new RuntimeException(e);
              }

          }
      }
      // Read outside the lock; the field is volatile, so a descriptor stored by another thread is
      // visible here.
      return mComponentDescriptor;
  }


  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Construct a new SimpleComponentState to hold the state for a
   * particular class.
   *
   * @param pClass The Class instance to create state for.
   *
   * @exception IntrospectionException Thrown if there was an error
   *            when introspecting on the Class instance.
   **/
  public SimpleComponentState (Class pClass) throws IntrospectionException
  {
    //------------------------------
    // Save our class alias.
    //------------------------------
    mClassAlias = new ClassLoaderServiceClassAlias(pClass);

    //------------------------------
    // Keep a local pointer to our default component descriptor data
    //------------------------------
    mComponentDescriptor=getComponentClassDescriptor (pClass);
  }

  //---------------------------------------------------------------------------
  // method: C:getProperty
  /**
   * Get the ConfigurationProperty for the requested property name,
   * or null if no ConfigurationProperty has been set.
   * @return the ConfigurationProperty for the requested property name,
   *   or null if none exists.
   * @param pName The name of the property.
   **/
  public ConfigurationProperty getProperty (String pName)
  {
    // Null for any name never set. Hashtable throws on a null name.
    return (ConfigurationProperty)mConfigurationProperties.get (pName);
  }

  //---------------------------------------------------------------------------
  // method: C:setProperty
  /**
   * Set the named property to be the given value.
   *
   * @param pName The name of the property to set.
   * @param pConfigProp The ConfigurationProperty for the named property.
   **/
  public void setProperty (String pName, ConfigurationProperty pConfigProp)
  {
    // Captured before the put so listeners see the replaced entry; null on first assignment.
    Object oldValue = mConfigurationProperties.get(pName);
    // Hashtable rejects null keys and values, so both pName and pConfigProp must be non-null.
    mConfigurationProperties.put (pName, pConfigProp);
    firePropertyChange(pName, oldValue, pConfigProp);
  }

  //---------------------------------------------------------------------------
  // method: C:loadFromBean
  /**
   * Load this ComponentState instance from the given bean.
   * 
   * @param pBean The bean we're loading (introspecting on) for properties.
   * @param pUnresolver A NameUnresolver used to convert any objects that are 
   * Nucleus components, to references.
   **/
  public void loadFromBean (Object pBean, NameUnresolver pUnresolver)
  {
      // Every introspected property gets an entry, including write-only ones. Those become a
      // constant holding null because nothing can be read.
      Enumeration e = listPropertyNames();
      while (e.hasMoreElements()) {
          String propName = (String) e.nextElement();
          setProperty(propName, getBeanProperty(propName, pBean, pUnresolver));
      }
  }

  //---------------------------------------------------------------------------
  // method: C:getBeanProperty
  /** 
   * Get a ConfigurationProperty for pPropertyName from the given bean pBean.
   **/
  ConfigurationProperty getBeanProperty (String pPropertyName, Object pBean,
                                             NameUnresolver pUnresolver)
  {
    //--------------------
    // Read the current property value from the bean.
    //--------------------
    Object prop = null;
    // Empty argument list for the no-argument getter.
    Object[] args = new Object[0];
    PropertyDescriptor propDesc = getPropertyDescriptor(pPropertyName);
    // An unknown name leaves prop null, which ends as a ConfigurationConstant of null.
    if (propDesc != null) {
      // Call through to the bean.
      Method m = propDesc.getReadMethod();
      if(m != null) {
	// A getter that throws or is inaccessible leaves prop null, and the result is a null constant.
	try {
	  prop = m.invoke(pBean, args);
	} catch (InvocationTargetException ite) {
	} catch (IllegalAccessException iae) {
	}
      }
    }

    //--------------------
    // See if the value retrieved refers to another component in the Nucleus.
    // which must be configured.
    //--------------------
    ConfigurationProperty configProp = null;
    if (prop != null) {
      // A map always becomes a ConfigurationRefMap, never a constant. Values that do not unresolve
      // to a component name are left out. For example, three entries with two components give a
      // two-entry ref map. Keys are cast to String.
      if (prop instanceof ServiceMap) {
        // If we're a map type, check each value and create a Hashtable of the
        // found component's names.
        ServiceMap map = (ServiceMap) prop;
        Hashtable h = new Hashtable ();
        Enumeration keys = map.keys ();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          String name = pUnresolver.unresolveName(map.get(key));
          if (name != null)
            h.put(key, name);
        }
        configProp = new ConfigurationRefMap(h);
      } else if (prop.getClass().isArray() == true
                 && !prop.getClass().getComponentType().isPrimitive()) {
        // An array of objects: every element must resolve to a component name.
        Object[] propArray = (Object[]) prop;
        // An empty array is stored as a constant.
        if (propArray.length > 0) {
          String refNames[] = new String[propArray.length];
          boolean anyNull = false;
          String name;
          for (int i = 0; i < propArray.length; i++) {
            name = pUnresolver.unresolveName(propArray[i]);
            // One unnamed element ends the scan. For example, with 3 elements where the third is
            // not a component, the whole array is kept as a constant.
            if (name == null) {
              anyNull = true;
              break;
            }
            refNames[i] = name;
          }
          if (!anyNull) {
            // The element type is kept so an array of the same component type can be rebuilt when
            // resolving.
            configProp = new ConfigurationRefArray(prop.getClass().getComponentType(),
                refNames);
          }
        }
      } else {
        // If we're a primitive type, no need to go further.
        if (!prop.getClass().isPrimitive()) {
          // A single value becomes a reference only if it unresolves to a component name;
          // otherwise it falls through to a constant.
          String name = pUnresolver.unresolveName(prop); 
          if (name != null)
            configProp = new ConfigurationRef (name);
        }
      }
    }

    //--------------------
    // If we don't have a configuration property by this point, just create the
    // object as a ConfigurationConstant.  
    //--------------------
    if (configProp == null) {
      // Marked transient only when the descriptor's "portable" attribute is exactly the string
      // "false". A missing attribute or missing descriptor gives false.
      boolean transientProp = (propDesc != null) ?
        "false".equals(propDesc.getValue("portable")) :
        false; 
      configProp = new ConfigurationConstant(prop, transientProp);
    }

    return configProp;
  }

  //---------------------------------------------------------------------------
  // method: C:saveToBean
  /**
   * Save this ComponentState instance's data to the given bean.
   * 
   * @param pBean The bean we're saving properties to. 
   * @param pResolver A NameResolver.
   **/
  public void saveToBean (Object pBean, NameResolver pResolver)
      throws ConfigurationException
  {
      // Walks all introspected properties. Unset ones give null and are skipped in
      // setBeanProperty. The first exception stops the loop.
      Enumeration e = listPropertyNames();
      while (e.hasMoreElements()) {
          String propertyName = (String)e.nextElement();
          ConfigurationProperty configProp = getProperty(propertyName);
          setBeanProperty(propertyName, configProp, pBean, pResolver);
      }
  }

  //---------------------------------------------------------------------------
  // method: C:setBeanProperty
  /** 
   * Set a ConfigurationProperty value pConfigProp for pPropertyName on the
   * given bean pBean.
   **/
  void setBeanProperty (String pPropertyName, ConfigurationProperty pConfigProp,
                                        Object pBean, NameResolver pResolver)
      throws ConfigurationException
  {
      try {
          // A dotted name addresses a property of a nested bean. Such names are never keys of the
          // descriptor map, so desc is null for them and they are written through BeanUtils
          // instead.
          boolean isSub = -1 != pPropertyName.indexOf(".");

          PropertyDescriptor desc = getPropertyDescriptor(pPropertyName);

          // Warn if we are trying to set a non-existent property
          if (desc == null && !isSub) {
              // The warning applies only to unknown top-level names; dotted names never reach it.
              Nucleus nucleus = Nucleus.getGlobalNucleus();
              if(nucleus.isLoggingWarning()){
                  // Try to get an Object Name, for the log
                  String objectName = nucleus.getNameUnresolver().unresolveName(pBean);
                  if(objectName == null) objectName = "<unknown>";  // avoid returning null
                  nucleus.logWarning("No property named " + objectName + "." + pPropertyName);
              }
          }

          // A null configuration or an unknown top-level name changes nothing and throws nothing.
          if ((pConfigProp == null) || (desc == null && !isSub)) {
              return;
          }

          Method m = null;
          // Dotted names have no write method here; m stays null for them.
          if (!isSub) {
              m = desc.getWriteMethod();
          }
          // Nothing to do if there is no write method.
          if (m == null && !isSub) {
              return;
          }

          Object prop;
          // Holds an incomplete-configuration failure so it can be rethrown after the partial
          // value has been written.
          ConfigurationException confExc = null;
    	try {
                  prop = pConfigProp.getValue(pResolver);
                  prop = GenericReference.findReferenceObject(prop);
    	} catch (IncompleteConfigurationException exc) {
                  confExc = exc;
                  // The partial value is still applied to the bean.
                  prop = exc.getIncompleteValue();
    	}

          // Any failure in the setter, including exceptions it throws, is wrapped with the
          // configuration's text.
          try{
              if (!isSub) {

		 Object[] args = { prop };
		 m.invoke(pBean, args);
              } else {
                  BeanUtils.setSubPropertyValue(pBean, pPropertyName, prop);
              }
          }catch(Throwable exc) {
              throw new ConfigurationException(pConfigProp.toString(), exc);
          }

          // Thrown only after the write succeeded, so the bean keeps the partial value.
          if (confExc != null)
              throw confExc;
      } catch (ConfigurationException exc) {
          // For an aggregated exception the property name is stamped on each child rather than on
          // the aggregate. Otherwise the exception itself is stamped.
          Enumeration parents = exc.getParentExceptions();
          if (parents.hasMoreElements()) {
              while (parents.hasMoreElements()) {
                  ConfigurationException confExc = (ConfigurationException)parents.nextElement();
                  confExc.setPropertyName(pPropertyName);
              }
          } else
              exc.setPropertyName(pPropertyName);

          throw exc;
      }
  }

  //---------------------------------------------------------------------------
  // method: setBeanEventListeners
  /** 
   * Set an event listener from the component we are configuring (pBean) 
   * to another component (pConfigProp). The name of the event set is 
   * pEventName. 
   *
   */
  void setBeanEventListeners (String pEventName, ConfigurationProperty pConfigProp,
                              Object pBean, NameResolver pResolver)
       throws ConfigurationException
  {
      try {
          // A dotted name such as "a.b.foo" means event set "foo" on the bean reached through
          // property path "a.b".
          boolean isSub = -1 != pEventName.indexOf(".");

          EventSetDescriptor desc;

          if(!isSub) {
              desc = getEventSetDescriptor(pEventName);
          } else {
              try {
                  // Looked up on the runtime class of pBean, not through the cached descriptor.
                  desc = BeanUtils.getSubEventSetDescriptor(pBean.getClass(), pEventName);
              } catch (IntrospectionException e) {
                  throw new ConfigurationException(pEventName, e);
              }
          }

          // A null configuration or an unknown event set registers nothing and throws nothing.
          if (pConfigProp == null || desc == null) {
              return;
          }
          Method m = desc.getAddListenerMethod();
          if (m == null) {
              return;
          }
          Object objParent = pBean;
          if (isSub) {
              try {
                  // For "a.b.foo" the parent path is "a.b", and listeners are added to the value
                  // of that path on pBean.
                  int idxPeriod = pEventName.lastIndexOf(".");
                  String strParentProp = pEventName.substring(0, idxPeriod);
                  objParent = BeanUtils.getSubPropertyValue(pBean, strParentProp);
              } catch (ItemNotFoundException e) {
                  throw new ConfigurationException(pConfigProp.toString(), e);
              }
          }

          // The value must be an array, and each element is passed to one add-listener call. A
          // non-array value makes Array.getLength throw IllegalArgumentException, which is not
          // converted to a ConfigurationException.
          Object listeners = pConfigProp.getValue(pResolver);
          // One argument array is reused for every call.
          Object[] paramValues = new Object[1];
          for (int i = 0; i < Array.getLength(listeners); ++i) {
              paramValues[0] = Array.get(listeners, i);
              try {
                  // Listeners are added in array order. A failure stops the loop, and earlier
                  // listeners stay registered.
                  m.invoke(objParent, paramValues);
              } catch (Throwable exc) {
                  exc.printStackTrace();
                  throw new ConfigurationException(pConfigProp.toString(), exc);
              }
          }
      } catch (ConfigurationException exc) {
          // The event set name, dotted form included, is stamped on the exception.
          exc.setPropertyName(pEventName);
          throw exc;
      }
  }

  //-------------------------------------
  /**
   * Get the ComponentClassDescriptor object that holds all of the introspection
   * data on a component class.
   * @param pClass The component class to get the descriptor data for.
   * @return the ComponentClassDescriptor for the component class, which
   *    includes everything introspectable.
   **/
  static ComponentClassDescriptor getComponentClassDescriptor (Class pClass)
    throws IntrospectionException
  {
      // First lookup without the lock; Hashtable synchronizes the get itself. The second lookup
      // under CLASS_DESCRIPTOR_LOCK ensures only one thread introspects a class. Entries are keyed
      // by Class object and never removed.
      ComponentClassDescriptor d = (ComponentClassDescriptor) sClassDescriptors.get(pClass);
      if (d == null) {
          // We only lock, if necessary
          synchronized(CLASS_DESCRIPTOR_LOCK) {
              d = (ComponentClassDescriptor) sClassDescriptors.get(pClass);
              if (d == null) {
                  BeanInfo info = null;
                  
                  try {
                      // If introspection throws NullPointerException, it is rethrown unchanged,
                      // unless getDeclaredMethods returns null, in which case it is reported as an
                      // IntrospectionException.
                      info = BeanUtils.getBeanInfo(pClass);
                  } catch(NullPointerException exc) {
                      // Get declared methods...
                      Method[] methods = pClass.getDeclaredMethods();

                      // report a null method list as an introspection failure
                      if (methods == null) {
                          throw new IntrospectionException("getDeclaredMethods returns null");
                      }

                      // reflection API call failed with NPE
                      throw exc;
                  }
    
                  PropertyDescriptor[] p =
                      info.getPropertyDescriptors ();
                  // Capacity of 2n+1 keeps the table under Hashtable's 0.75 load factor, so
                  // filling it never rehashes. For example, 10 properties give 21 buckets.
                  Hashtable ph = new Hashtable (p.length * 2 + 1);
                  for (int i = 0; i < p.length; ++i) {
                      // Keyed by property name; a repeated name keeps the last descriptor.
                      ph.put (p[i].getName (), p[i]);
                  }
                  EventSetDescriptor[] es =
                      info.getEventSetDescriptors ();
                  Hashtable esh = new Hashtable (es.length * 2 + 1);
                  for (int i = 0; i < es.length; ++i) {
                      esh.put (es[i].getName (), es[i]);
                  }
                  d = new ComponentClassDescriptor (pClass,
                                                    info,
                                                    ph,
                                                    esh);
                  // Stored only once fully built, so the unlocked lookup never sees a partial
                  // descriptor.
                  sClassDescriptors.put (pClass, d);
              }
          }
      }
      return d;
  }
  /**
   * Guards creation of descriptors only. Initialized with the class, before any method can run.
   */
  static Object CLASS_DESCRIPTOR_LOCK=new Object();

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // Object Methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Generate a string that lists the properties of the component that
   * has been configured and what their ConfigurationProperty says 
   * it wants the values to be.
   **/
  public String toString ()
  {
    String s = "properties: {\n";

    //----------------------------------------
    // Loop through all of the configuration properties that we know
    // about and generate a string showing each one's name and it's
    // configuration string.
    //----------------------------------------
    Enumeration e = listPropertyNames ();
    // Only properties with a configuration set are printed, in Hashtable enumeration order, which
    // is unspecified.
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement ();
      ConfigurationProperty configProp = getProperty (name);
      if (configProp != null) {
        s += "  " + name + "=" + configProp + "\n";
      }
    }
    s += "}";

    return s;
  }
  
  /**
   * Overridden so that we can recompute the Bean information based on new
   * class definition.
   */
  private void readObject(ObjectInputStream stream) 
          throws IOException, ClassNotFoundException {

     // Restores the alias and configuration map. The transient descriptor and listener support
     // come back null.
     stream.defaultReadObject();

     //recalculate ClassDescription
     try {
         // The descriptor is rebuilt here only when the alias has no class-loader service path.
         // Otherwise it stays null until the first getComponentDescriptor call.
         if (!(mClassAlias instanceof ClassLoaderServiceClassAlias)
                       || null == ((ClassLoaderServiceClassAlias)mClassAlias).getClassLoaderServicePath()) {

             Class cl = mClassAlias.getAliasedClass();
             if(cl==null)
                 throw new ClassNotFoundException(mClassAlias.toString());
             mComponentDescriptor = getComponentClassDescriptor(cl);
         }
     }
     catch (IntrospectionException exc) {
         // readObject may only throw IOException or ClassNotFoundException, so the introspection
         // failure is reported as the latter. Only its message is carried over.
         throw new ClassNotFoundException(exc.getMessage());
     }
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  // 
  // Internal Classes
  //
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * This object is used to hold the introspected data for a component
   * class that is being configured.  It basically consists of the BeanInfo
   * for the class as well as dictionaries of the property and event set
   * descriptors.
   **/
  static class ComponentClassDescriptor
  {
    //-------------------------------------
    /**
     * The class that this descriptor belongs to.
     **/
    Class mClass;
    
    //-------------------------------------
    /**
     * The BeanInfo for the class that this descriptor belongs to.
     **/
    BeanInfo mBeanInfo;

    //-------------------------------------
    /**
     * A dictionary of all of the PropertyDescriptor objects for all
     * of the properties that this class has.  The property name is
     * the key to this dictionary.
     */
    Hashtable mPropertyDescriptors;

    //-------------------------------------
    /**
     * A dictionary of all of the EventSetDescriptor objects for all
     * of the event sets that this class has.  The event set name is
     * the key to this dictionary.
     */
    Hashtable mEventSetDescriptors;

    //-------------------------------------
    /**
     * Cached default instance of the component class.
     **/
    private Object mDefaultInstance=null;

    //-------------------------------------
    /**
     * Create a new ComponentClassDescriptor with the given data objects.
     *
     * @param pClass     the Class instance that the descriptor is for.
     * @param pBeanInfo  the BeanInfo for the class.
     * @param pPropertyDescriptorDict dictionary of PropertyDescriptors
     *                                for the class.
     * @param pEventSetDescriptorDict dictionary of EventSetDescriptors
     */
    ComponentClassDescriptor (Class pClass, BeanInfo pBeanInfo,
                              Hashtable pPropertyDescriptorDict,
                              Hashtable pEventSetDescriptorDict)
    {
      // The maps are kept as passed, not copied. Through the static cache they are shared by every
      // state for this class.
      mClass = pClass;
      mBeanInfo = pBeanInfo;
      mPropertyDescriptors = pPropertyDescriptorDict;
      mEventSetDescriptors = pEventSetDescriptorDict;
    }

    /**
     * Lazy and unsynchronized, so concurrent first calls may each create an instance. A failed
     * creation leaves the field null and is retried on every later call.
     */
    Object getDefaultInstance(){
        if(mDefaultInstance==null){
            // try to instantiate the obect, but squeeze exceptions
            try{
                // Beans.instantiate uses the class's own loader, or the system loader when that is
                // null.
                mDefaultInstance=Beans.instantiate(mClass.getClassLoader(),mClass.getName());
            } catch (Throwable t){

            }
        }
        return mDefaultInstance;
    }
  }
}
