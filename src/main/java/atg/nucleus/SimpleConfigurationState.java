package atg.nucleus;

import atg.naming.NameResolver;
import atg.naming.NameUnresolver;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.User;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Hashtable;

//---------------------------------------------------------------------------
public class SimpleConfigurationState extends SimpleComponentState
  implements SecuredConfigurationState
{
    /**
     * Fixed so serialized configuration states remain readable; changing it breaks existing
     * streams.
     */
    static final long serialVersionUID = 3812847919684358790L;
  //-------------------------------------
  /**
   * A constant holding the CVS version string.
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SimpleConfigurationState.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The component class description.
   */
  String mDescription;

  //-------------------------------------
  /**
   * The component scope.
   */
  String mScope;

  //-------------------------------------
  /**
   * access control list for the configuration.
   */
  AccessControlEntry[] mAccessControlList;

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // Property Support Methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * This is the dictionary of ConfigurationProperty objects that
   * define how to populate events on a component instance.
   */
  Hashtable mConfigurationEventListeners = new Hashtable (10);
  
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // ConfigurationState Methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Construction
   *
   * @param pClass The Class for the state to work for.
   *
   * @exception IntrospectionException if there was a problem doing the
   *            introspection for the Class
   */
  public SimpleConfigurationState (Class pClass) throws IntrospectionException
  {
    // Built from a class alone, the state has no configured properties and a null name.
    super (pClass);
  }
  
  // construct a state object from a configuration
  public SimpleConfigurationState(Configuration pConfig) throws IntrospectionException {
      // The state is introspected for the service class first, then the configuration fills in its
      // properties, and the service name is copied last.
      super(pConfig.getServiceClass());
      pConfig.configureState(this);
      mName=pConfig.getServiceName();
  }

  //-------------------------------------
  /**
   * Get the ConfigurationProperty for the requested eventlistener name,
   * or null if no ConfigurationProperty has been set.
   * 
   * @param pName The name of the property.
   *
   * @return A ConfigurationProperty for the property
   */
  public ConfigurationProperty getEventListeners (String pName)
  {
    return (ConfigurationProperty)mConfigurationEventListeners.get (pName);
  }

  //-------------------------------------
  /**
   * Set the named eventlistener property to be the given value.
   *
   * @param pName The name of the property.
   * @param pConfigProp The ConfigurationProperty for the listeners.
   **/
  public void setEventListeners (String pName, ConfigurationProperty pConfigProp)
  {
    // Null on first assignment. Hashtable rejects null names and values on the put below.
    Object oldValue = mConfigurationEventListeners.get(pName);

    mConfigurationEventListeners.put (pName, pConfigProp);

    // Fired as the event set name plus "Listener", for example "foo" fires "fooListener", so it is
    // kept apart from a property named "foo".
    firePropertyChange(pName + "Listener", oldValue, pConfigProp);
  }

  //-------------------------------------
  /**
   * Get a description of the properties in this ConfigurationState
   *
   * @return The description.
   */
  public String getDescription ()
  {
    return mDescription;
  }
     
  //-------------------------------------
  /**
   * Set a description of the properties in this ConfigurationState
   */
  public void setDescription (String pDescription)
  {
    String oldValue = mDescription;
    mDescription = pDescription;
    // Unless the bean has a property of this name, the old value is kept, and setting an equal
    // non-null string fires nothing.
    firePropertyChange("$description",
		       oldValue, mDescription);
  }

  //-------------------------------------
  /**
   * Get a scope description of the properties in this ConfigurationState
   *
   * @return The scope.
   */
  public String getScope ()
  {
    return mScope;
  }
     
  //-------------------------------------
  /**
   * Set a scope description of the properties in this ConfigurationState
   * (should be the samescope as the component we are configuring)
   */
  public void setScope (String pScope)
  {
    String oldValue = mScope;
    mScope = pScope;
    firePropertyChange("$scope",
		       oldValue, mScope);
  }

  //---------------------------------------------------------------------------
  // method: C:loadFromBean
  /**
   * Process all of the properties for pBean that are defined in our
   * ComponentClassDescriptor.
   *
   * @param pBean The bean we're loading (introspecting on) for properties.
   * @param pUnresolver A NameUnresolver used to convert any objects that are 
   * Nucleus components, to references.
   **/
  public void loadFromBean (Object pBean, NameUnresolver pUnresolver)
  {
    // Unlike the base class, read-only and write-only properties are skipped, so any entry already
    // set for them is left as is.
    Enumeration e = listPropertyNames();
      while (e.hasMoreElements()) {
	String propName = (String) e.nextElement();
	PropertyDescriptor propDesc = getPropertyDescriptor(propName);
	// only read-write properties are loaded
	if(propDesc!=null && propDesc.getReadMethod() != null && 
	   propDesc.getWriteMethod() != null)
	  setProperty(propName, getBeanProperty(propName, pBean, pUnresolver));
      }
  }

  //-------------------------------------
  /**
   * Set all of the properties on the bean that have been configured
   * in this ConfigurationState by invoking the write method on the
   * bean (if there is one).  This should first set properties that
   * are basic constants, and then set any that are references to
   * components.  This way, when we set a reference to another component
   * we're sure that that component is fully configured first.
   *
   * <p>If an exception is caught when configuring the properties, a new
   * ConfigurationException is generated with all of the ConfigurationExceptions
   * thrown during configuration, and that exception is thrown.
   *
   * @param pBean The component to be configured with the property
   *   values configured in this ConfigurationState.
   * @param pResolver The NameResolver used to resolve references.
   *
   * @exception ConfigurationException if there were errors trying to configure
   *   the bean, or if the ConfigurationState is incomplete.
   */
  public void saveToBean (Object pBean, NameResolver pResolver)
    throws ConfigurationException
  {
    //----------------------------------------
    // Populate all of our basic properties (constants) first.
    //----------------------------------------
    ConfigurationException confExc = null;

    // Only properties with a configuration set are visited, not every introspected one.
    Enumeration e = listConfiguredPropertyNames();

    while (e.hasMoreElements ()) {
      String propertyName = (String)e.nextElement ();
      ConfigurationProperty configProp = getProperty (propertyName); 
      // Constants are written in the first pass, so references set in the second pass reach a bean
      // that already holds its constants.
      if (configProp instanceof ConfigurationConstant) {
	try {
	  // Failures are collected rather than stopping, so every property is attempted. For example,
	  // two failing properties give one exception with two parents, each stamped with its property
	  // name.
	  setBeanProperty (propertyName, configProp, pBean, pResolver); 
	} catch (ConfigurationException exc) {
	  if (confExc == null)
	    confExc = new ConfigurationException ();
	  confExc.addParentException (exc);
	}
      }
    }

    //----------------------------------------
    // Now loop again through all of our properties and populate the ones that
    // are refs to other components or lists of components.
    //----------------------------------------
    e = listConfiguredPropertyNames ();
    while (e.hasMoreElements ()) {
      String propertyName = (String)e.nextElement ();
      ConfigurationProperty configProp = getProperty (propertyName); 
      // Values in the Hashtable are never null, so everything not a constant is a reference of
      // some kind.
      if (!(configProp instanceof ConfigurationConstant)) {
	try {
	  setBeanProperty (propertyName, configProp, pBean, pResolver); 
	} catch (ConfigurationException exc) {
	  if (confExc == null)
	    confExc = new ConfigurationException ();
	  confExc.addParentException (exc);
	}
      }
    }

    //----------------------------------------
    // If we caught any exceptions, throw them now.
    //----------------------------------------
    if (confExc != null) {
      // Thrown only after both passes have tried every property.
      throw confExc;
    }
  }

  //-------------------------------------
  /**
   * Configure pBean as defined by this ConfigurationState instance.
   * 
   * @param pBean The bean to configure.
   * @param pResolver The NameResolver used to resolve references.
   *
   * @exception ConfigurationException if there was a problem configuring
   *    the bean.
   **/
  public void configureBean (Object pBean, NameResolver pResolver) throws ConfigurationException
  {
    // Use saveToBean to set properties.
    this.saveToBean(pBean, pResolver);
    
    // Listeners are registered only after all properties are set. If saveToBean throws, no
    // listener is added.
    Enumeration e = listConfiguredEventSetNames();

    while (e.hasMoreElements ()) {
      String eventName = (String)e.nextElement ();
      ConfigurationProperty configProp = getEventListeners (eventName); 
      // The first failure stops registration of the remaining event sets.
      setBeanEventListeners (eventName, configProp, pBean, pResolver); 
    }
  }

  //----------------------------------------
  public String getName ()
  {
      return mName;
  }
  String mName;

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // AccessControlList Methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  public AccessControlEntry[] getAccessControlList() throws PermissionDeniedException
  {
    // Returns the stored array itself; changes to its elements affect this state.
    return mAccessControlList;
  }

  //-------------------------------------
  public void setAccessControlList (AccessControlEntry[] pNewAccessControlList) throws PermissionDeniedException
  {
    mAccessControlList = pNewAccessControlList;
  }

  //-------------------------------------
  public void addAccessControlEntry (AccessControlEntry pEntry) throws PermissionDeniedException
  {
    mAccessControlList = AccessControlList.add(mAccessControlList, pEntry);
  }

  //-------------------------------------
  public void removeAccessControlEntry (AccessControlEntry pEntry) throws PermissionDeniedException
  {
    mAccessControlList = AccessControlList.remove(mAccessControlList, pEntry);
  }

  //-------------------------------------
  public boolean hasAccess(User pUser, AccessRight pDesiredAccess)
  {
    ComponentSecurityDomain domain =
      Nucleus.getGlobalNucleus().getSecurityDomain();

    // With no security domain, or a disabled one, access is granted without firing an access
    // event.
    if((domain == null) || (!domain.isEnabled()))
      return true;    // allow full access

    // The decision is reported to the domain whether access is granted or denied.
    boolean allowed = AccessControlList.hasAccessRight(pUser, pDesiredAccess,
					      mAccessControlList);

    if (domain != null)
      domain.fireAccessEvent(pUser, this, pDesiredAccess, allowed);

    return allowed;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  // Other methods
  //
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Get an enumerator containing all of the configuration properties
   * set on the component state.  We only want to give back an enum
   * that represents configuration states, so just use the
   * Hashtable.getKeys method.
   *
   * @return An enumeration of property names of properties that
   *         have a configuration object set.
   */
  private Enumeration listConfiguredPropertyNames ()
  {
    // Hashtable key order is unspecified, so properties within one pass are set in no fixed order.
    return mConfigurationProperties.keys();
  }

  //-------------------------------------
  /**
   * Get an enumerator containing all of the configuration event listeners
   * set on the component state.  We only want to give back an enum
   * that represents configuration states, so just use the
   * Hashtable.getKeys method.
   *
   * @return An enumeration of event listener names of properties that
   *         have a configuration object set.
   */
  private Enumeration listConfiguredEventSetNames ()
  {
    return mConfigurationEventListeners.keys();
  }

}
