package atg.repository.nucleus;

import atg.adapter.gsa.GSARepository;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.naming.NameResolver;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.ServletUtil;

import java.beans.IntrospectionException;

/**
 * This Class implments a RepositoryPropertyDescriptor that allows a
 * Repository to have a property that references a JavaBean managed by nucleus,
 * either by request or by global scope.
 * <DL>
 * <DT>Implements a Repository Property Descriptor that returns values from a JavaBean
 * <B>Configured through Properties file.</B>
 * <DD><UL>
 * <LI><TT>component</TT>      - String              - The component path of the javabean to reference
 * <LI><TT>property</TT>       - String              - The property on the JavaBean to get/set
 * <LI><TT>scope</TT>          - [request|global]    - The scope of this component
 * </UL>
 * </DL>
 */

public class NucleusReferencePropertyDescriptor
  extends RepositoryPropertyDescriptor
{

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/NucleusReferencePropertyDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Serial Version UID
   */
  static final long serialVersionUID = -4727637041891801512L;
  
  //-------------------------------------
  /**
   * Get/Set Component
   */

  public static final String COMPONENT_NAME = "component";

  //-------------------------------------
  /**
   * Get/Set Property
   */

  public static final String PROPERTY_NAME = "property";

  //-------------------------------------
  /**
   * Get/Set Scope (global or request)
   */

  public static final String SCOPE_NAME = "scope";

  
  //-------------------------------------
  /**
   * TypeName
   */

  public static final String TYPE_NAME = "typeName";

  
  //-------------------------------------
  /**
   * Repository of ItemType
   */

  public static final String REPOSITORY_NAME = "repositoryName";

  
  //-------------------------------------
  /**
   * Item-descriptor name for the property
   */

  public static final String ITEM_TYPE_NAME = "itemTypeName";

  //-------------------------------------
  /**
   * The Nucleus logging for this class.
   */
  private static ApplicationLogging sLogger = ClassLoggingFactory.getFactory()
      .getLoggerForClass(NucleusReferencePropertyDescriptor.class);
  
  //-------------------------------------
  /**
   * Constructor
   */

  public NucleusReferencePropertyDescriptor () {}


  //-------------------------------------
  /**
   *
   * @param pPropertyName Name of the property within the repository item.
   */

  public NucleusReferencePropertyDescriptor (String pPropertyName) {
    super(pPropertyName);
  }


  //-------------------------------------
  /**
   *
   * @param pPropertyName Name of the property within the repository item.
   * @param pPropertyType Data type of the property in the repository item
   * @param pShortDescription Description of this property
   */

  public NucleusReferencePropertyDescriptor (
    String pPropertyName,
    Class pPropertyType,
    String pShortDescription)
  {
    super (pPropertyName, pPropertyType, pShortDescription);
  }
  
  //-------------------------------------
  /**
   * Is this property queryable.  Returns false by default.
   */

  public boolean isQueryable () {
    // Always false, whatever the configuration: the value is read from a Nucleus component on each
    // access and is not kept with the item.
    return false;
  }

  //-------------------------------------
  /**
   * The component path of the javabean to reference
   */

  
  private String mComponentName = null;
  public String getComponentName () { return mComponentName; }
  public void setComponentName (String pComponentName) { mComponentName = pComponentName; }

  //-------------------------------------
  /**
   * The property on the JavaBean to get/set
   */

  
  private String mPropertyName = null;

  public String getPropertyName () {
    return mPropertyName;
  }

  public void setPropertyName (String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  //-------------------------------------
  /**
   * The scope of this component.  Normally global or request
   */

  
  private String mScopeName = null;
  public String getScopeName () { return mScopeName; }
  public void setScopeName (String pScopeName) { mScopeName = pScopeName; }


  //-------------------------------------
  /**
   * Sets the value, given a repository item and a value object to be set
   * into that repository item, into the referenced JavaBeans property.  If value that is passed to this
   * method is RepositoryItemImpl.NULL_OBJECT, then it's converted into null before
   * passing the call to the referenced JavaBean property.
   * @param pItem    Item to use as the base for the referenced property
   * @param pValue   Value to set.
   */

  public void setPropertyValue (RepositoryItemImpl pItem, Object pValue)
  {
    // pItem is not used. If the component cannot be resolved, the write is dropped and no error
    // reaches the caller; resolveComponent has already logged it.
    Object component = resolveComponent();
    if (component == null)
      return;
    Object val = pValue;
    // The sentinel is matched by identity and becomes a real null, so the bean never receives the
    // repository's NULL_OBJECT marker.
    if (val == RepositoryItemImpl.NULL_OBJECT)
      val = null;
    try {
      // A missing bean property is only logged and not rethrown, so the caller cannot tell the
      // write failed.
      DynamicBeans.setPropertyValue (component, getPropertyName(), val);
    } catch (PropertyNotFoundException exc) {
      sLogger.logError(exc);
    }
  }

  //-------------------------------------
  /**
   * Get the value of the referenced JavaBean's property
   * @param pItem The item containing the property to read
   */


  public Object getPropertyValue (RepositoryItemImpl pItem, Object pValue)
  {
   // Both arguments are ignored, so every item sees the same value from the referenced component.
   Object component = resolveComponent();
   if (component == null)
      return null;
   try {
   // A missing bean property yields null, the same result as an unresolved component.
   return DynamicBeans.getPropertyValue (component, getPropertyName());
   } catch (PropertyNotFoundException exc) {
     sLogger.logError(exc);
     return null;
   }

  }

  //-------------------------------------
  /**
   * Attempt to resolve the component, either through the current request
   * or global nucleus.  The resolved component is cached when the scope
   * is global.
   */

  protected Object resolveComponent () {
    // Once a component is cached, it is returned without looking at the current request or the
    // scope again.
    if (mGlobalComponent != null) {
      return mGlobalComponent;
    }
    NameResolver resolver = null;
    // The current request is tried first for every scope. The global Nucleus is used only as a
    // fallback for global scope, so a request-scoped reference made outside a request resolves to
    // nothing.
    resolver = ServletUtil.getCurrentRequest();
    if (resolver == null && isGlobalScope()) {
      resolver = Nucleus.getGlobalNucleus();
    }
    if (resolver == null) {
      sLogger.
        logError(
          "Unable to find a suitable name resolver to resolve component: " +
          getComponentName() + " for scope: " + getScopeName());
      return null;
    }
    Object component = resolver.resolveName(getComponentName());
    if (component == null) {
      sLogger.logError("Unable to resolve component: " + getComponentName());
    }
    // A null result is stored too, but the check above skips a null cache, so a failed global
    // lookup is retried on the next call. A global component found through a request is cached as
    // well.
    if (isGlobalScope())
      mGlobalComponent = component;
    return component;
    
  }

  //-------------------------------------
  /**
   * Global Cache of JavaBean reference (only valid if scope is global).
   */

  protected transient Object mGlobalComponent;

  //-------------------------------------
  /**
   * Returns true if the scope is global
   */

  protected boolean isGlobalScope () {
    // The match is exact and case-sensitive: null, "Global" or any other value counts as
    // non-global, even though attribute names in setValue match in any case.
    return "global".equals(getScopeName());
  }

  //-------------------------------------
  /**
   *Set values from configuration file.
   *@param pAttributeName Attribute name.
   *@param pValue Attribute value.
   */

  public void setValue (String pAttributeName, Object pValue)
  {
    // The base class sees every attribute first. Here a null name or value is ignored, names match
    // case-insensitively, and values are stored with toString().
    super.setValue (pAttributeName, pValue);
    if (pValue == null || pAttributeName == null)
      return;
    else if (COMPONENT_NAME.equalsIgnoreCase(pAttributeName)) {
      setComponentName(pValue.toString());
    } else if (PROPERTY_NAME.equalsIgnoreCase(pAttributeName)) {
      setPropertyName(pValue.toString());
    } else if (SCOPE_NAME.equalsIgnoreCase(pAttributeName)) {
      setScopeName(pValue.toString());
    } else if (TYPE_NAME.equalsIgnoreCase(pAttributeName)) {
      setTypeName(pValue.toString());
    } else if (ITEM_TYPE_NAME.equalsIgnoreCase(pAttributeName)) {
      setItemTypeName(pValue.toString());
    } else if (REPOSITORY_NAME.equalsIgnoreCase(pAttributeName)) {
      setRepositoryName(pValue.toString());
    }
  }


  /**
   * Return the type name.
   */

  private String mTypeName;
  public String getTypeName () {
    return mTypeName;
  }
  public void setTypeName (String pTypeName) {
    mTypeName = pTypeName;
  }

  //-------------------------------------
  /**
   * Item Type.
   */

  private String mItemTypeName;
  public String getItemTypeName () {
    return mItemTypeName;
  }
  public void setItemTypeName (String pItemTypeName) {
    mItemTypeName = pItemTypeName;
  }


  //-------------------------------------
  /**
   * Repository Name
   */

  private String mRepositoryName;
  public String getRepositoryName () { return mRepositoryName; }
  public void setRepositoryName (String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  //-------------------------------------
  /**
   * Cached version of the item descriptor for the property value.
   */

  private RepositoryItemDescriptor mPropertyItemDescriptor;
  
  //-------------------------------------
  /**
   * Get the repository item descriptor for this property (if there is one).
   */

  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    // Only a successful lookup is cached. Every failure path returns before assignment, so it is
    // retried on the next call.
    if (mPropertyItemDescriptor != null)
      return mPropertyItemDescriptor;
   

    NameResolver resolver = null;
    // The resolver is chosen by this property's scope, as in resolveComponent, even though it
    // resolves the repository rather than the bean.
    resolver = ServletUtil.getCurrentRequest();
    if (resolver == null && isGlobalScope()) {
      resolver = Nucleus.getGlobalNucleus();
    }
    if (resolver == null) {
      sLogger.
        logError(
          "Unable to find a suitable name resolver to resolve component: " +
          getRepositoryName() + " for scope: " + getScopeName());
      return null;
    }
    // The repositoryName component must be a GSARepository; any other type makes the cast throw
    // ClassCastException.
    GSARepository component = (GSARepository)resolver.resolveName(getRepositoryName());
    if (component == null) {
      sLogger.logError("Unable to resolve component: " + getRepositoryName());
      return null;
    }

    try {
    // A RepositoryException is logged and gives null, leaving the cache empty.
    mPropertyItemDescriptor = component.getItemDescriptor(getItemTypeName());
    } catch (RepositoryException exc) {
      sLogger.logError("Unable to find item-descriptor with name : " + getItemTypeName() + " in repository: " + getRepositoryName());
      return null;
    }
    
    return mPropertyItemDescriptor;
  }
  
  /**
   * getPropertyBeanInformation - Gets the "beaninfo" for this property.
   */

  public DynamicBeanInfo getPropertyBeanInfo () throws IntrospectionException {
    // The item descriptor serves as the bean info. When no descriptor can be obtained, the base
    // class's bean info is used instead.
    RepositoryItemDescriptor desc = getPropertyItemDescriptor();
    if (desc != null)
      return desc;
    return super.getPropertyBeanInfo();
  }

  
}
