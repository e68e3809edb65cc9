/*
 * Presents a raw repository item descriptor through a secured repository. At construction it
 * copies every raw property descriptor into a table of wrapped descriptors and creates one secured
 * property descriptor per name, and property lookups, listings and hiding then work against those
 * two tables instead of the raw descriptor. Type-level questions such as name, bean descriptor,
 * instance tests, composite keys and property mutations are passed to the raw descriptor, while
 * the parent descriptor and the view are mapped back through the secured repository by name.
 * Per-property access control lists and rights go through the secured property descriptors.
 * hideProperty drops a name from both tables and clears the cached array that
 * getSecuredRepositoryPropertyDescriptors rebuilds lazily on its next call.
 */
package atg.adapter.secure;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.SecuredRepositoryView;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;
import atg.security.UnsupportedFeatureSecurityException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** SecuredRepositoryItemDescriptor implementation that wraps the raw item
  * descriptor given to its constructor.  Property descriptors are returned
  * as wrapped copies of the raw item descriptor's property descriptors.
  *
  **/
public class GenericSecuredRepositoryItemDescriptor
  extends SecuredRepositoryObjectDescriptor
  implements SecuredRepositoryItemDescriptor, 
             RepositoryItemDescriptorContainer
{
  private static final long serialVersionUID = -883521956017074395L;
  
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepositoryItemDescriptor.java#2 $$Change: 651448 $";
 
  //---------------------------------------------------------------------------
  // GenericItemDescriptor access rights:
  //---------------------------------------------------------------------------

  public static final
    AccessRight [] ITEM_DESCRIPTOR_RIGHTS = {
      StandardAccessRights.READ,
      StandardAccessRights.WRITE,
      StandardAccessRights.CREATE,
      StandardAccessRights.DELETE
    };
  
  /**
   * Lookup of the four rights above by their names, filled once by the static block below and
   * handed, together with the array, to the SecurityContext of each instance.
   */
  public static final Map ITEM_DESCRIPTOR_RIGHTS_MAP = new HashMap(11);
  static {
    for (int i = 0 ; i < ITEM_DESCRIPTOR_RIGHTS.length; i++) {
      ITEM_DESCRIPTOR_RIGHTS_MAP.put(ITEM_DESCRIPTOR_RIGHTS[i].getName(),
                                     ITEM_DESCRIPTOR_RIGHTS[i]);
    }
  }
  
  //---------------------------------------------------------------------------
  // members
  //---------------------------------------------------------------------------
  
  private transient GenericSecuredRepository mRepository;

  /**
   * Cached repository view used by getRepositoryView().
   */
  private transient SecuredRepositoryView mView;

  /**
   * A hashtable of wrapped property descriptors for the property
   * descriptors of the raw item descriptor, keyed by property name.
   **/
  private UnsyncCaseInsensitiveHashtable mPropertyDescriptorsByName = new UnsyncCaseInsensitiveHashtable(11);

  /** 
   * A map of SecuredRepositoryPropertyDescriptors, keyed by property name.
   **/
  private transient HashMap mPropertySecurityDescriptorsByName = new HashMap(16);
  
  /**
   * An array of all the property security descriptors which
   * this item actually contains.  This array may not be "live".
   **/
  private transient SecuredRepositoryPropertyDescriptor[] mPropertySecurityDescriptors;

  //---------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------
  
  /**
   * @param pRepository the repository with which this item is associated
   * @param pDescriptor.  Note - this should always be the "raw" item descriptor
   */
  public GenericSecuredRepositoryItemDescriptor
    (GenericSecuredRepository pRepository,
     RepositoryItemDescriptor pDescriptor)
  {
    super(pDescriptor);
    mRepository = pRepository;
    // This must follow the assignment of mRepository because the security configuration is read
    // from it; the context offers read, write, create and delete rights for this descriptor.
    setSecurityContext(new SecurityContext(mRepository.getSecurityConfiguration(),
                                           ITEM_DESCRIPTOR_RIGHTS,
                                           ITEM_DESCRIPTOR_RIGHTS_MAP,
                                           this));

    // Both tables are filled from the same raw property list with the same names as keys, so a
    // name is present in both until hideProperty removes it from both.
    DynamicPropertyDescriptor[] rawDescriptors = 
      pDescriptor.getPropertyDescriptors();
    String name;
    for (int i = 0; i < rawDescriptors.length; i++) {
      name = rawDescriptors[i].getName();
      
      // Each raw descriptor is cast to RepositoryPropertyDescriptor, so a raw property descriptor
      // of any other type makes construction fail with a ClassCastException.
      mPropertyDescriptorsByName.put
        (name, new WrappedRepositoryPropertyDescriptor
         ( this, (RepositoryPropertyDescriptor) rawDescriptors[i] ));

      mPropertySecurityDescriptorsByName.put
        (name, new SecuredRepositoryPropertyDescriptor
         (this, name));
    }
  }

  public SecuredRepositoryPropertyDescriptor getSecuredRepositoryPropertyDescriptor
    (String pName) 
  {
    // Returns null for a hidden or unknown name, and the callers below treat that null
    // differently: getPropertyAccessControlList returns null, the setter and
    // getPropertyAccessRights throw UnsupportedFeatureSecurityException, and hasPropertyAccess
    // grants access.
    return (SecuredRepositoryPropertyDescriptor)mPropertySecurityDescriptorsByName.get(pName);
  }

  public SecuredRepositoryPropertyDescriptor[] getSecuredRepositoryPropertyDescriptors() 
  {
    // Locks on the instance, the same lock held by the synchronized hideProperty, so the array is
    // not built while a name is being removed from the map.
    synchronized (this) {
      // The array is built once and then reused until hideProperty sets the field to null, so
      // repeated calls return the same array instance. Its order follows the HashMap iteration
      // order, not the raw descriptor's property order.
      if (mPropertySecurityDescriptors == null) {
        SecuredRepositoryPropertyDescriptor[] descriptors = 
          new SecuredRepositoryPropertyDescriptor[mPropertySecurityDescriptorsByName.size()];
        Iterator descIter = mPropertySecurityDescriptorsByName.values().iterator();
        int i = 0;
        while (descIter.hasNext()) {
          descriptors[i] = (SecuredRepositoryPropertyDescriptor)descIter.next();
          i++;
        }
        mPropertySecurityDescriptors = descriptors;
      }
    }
    return mPropertySecurityDescriptors;
  }

  //---------------------------------------------------------------------------
  // HIDING property descriptors
  //---------------------------------------------------------------------------

  /* hide the named property for the item descriptor
   * and invalidate the cached array of property security descriptors.
   **/
  synchronized void hideProperty(String pPropertyName) {
    // Removing the name from both tables keeps them matching, and clearing the array makes the
    // next call rebuild it without the name. Once a name is hidden, hasProperty returns false,
    // getPropertyDescriptor returns null and hasPropertyAccess returns true, because no security
    // descriptor remains for it.
    mPropertyDescriptorsByName.remove(pPropertyName);
    mPropertySecurityDescriptorsByName.remove(pPropertyName);
    mPropertySecurityDescriptors = null;
  }

  //---------------------------------------------------------------------------
  // Initialization (for property descriptors)
  //---------------------------------------------------------------------------

  /**
   * Forces WrappedRepositoryPropertyDescriptors to eagerly initialize themselves
   **/
  void initializePropertyDescriptors() {
    // Only descriptors still in the table are initialized, so a property hidden earlier is
    // skipped.
    Enumeration elements = mPropertyDescriptorsByName.elements();
    while (elements.hasMoreElements()) {
      ((WrappedRepositoryPropertyDescriptor)elements.nextElement()).initialize();
    }
  }
  
  //---------------------------------------------------------------------------
  // RepositoryItemDescriptor Interface
  //---------------------------------------------------------------------------

  /** return true if the passed in object is a RepositoryItemDescriptor
    * having the same repository and item descriptor name
    **/
  public boolean equals(Object pObj) {
    if (pObj instanceof RepositoryItemDescriptor) {
      RepositoryItemDescriptor rid = (RepositoryItemDescriptor)pObj;
  
      // The identity check returns early, before the repository and name comparison.
      if (this == rid)
        return true;
      Repository r = getRepository();
      // Repositories are compared by reference, so a descriptor with the same name from any other
      // repository instance, including the raw one, is never equal. hashCode uses the same two
      // inputs, so equal descriptors hash alike.
      if (r == null || r != rid.getRepository())
        return false;
      if (!getItemDescriptorName().equals(rid.getItemDescriptorName()))
        return false;
      return true;
    }
    return false;
  }
  // =========================================================================
  // RepositoryItemDescriptorContainer Interface
  // =========================================================================

  public RepositoryItemDescriptor getItemDescriptor(String pName)
      throws RepositoryException 
  {
    // Like the other container methods, this returns null when the raw descriptor is not a
    // container.
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer)
      return ((RepositoryItemDescriptorContainer)rawDescriptor).getItemDescriptor(pName);
    return null;
  }

  public String[] getItemDescriptorNames() 
  {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer)
      return ((RepositoryItemDescriptorContainer)rawDescriptor).getItemDescriptorNames();
    return null;
  }

  public RepositoryItemDescriptor getParentItemDescriptor() 
  {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer) {
      RepositoryItemDescriptor parentDesc = 
        ((RepositoryItemDescriptorContainer)rawDescriptor).getParentItemDescriptor();
      if (parentDesc == null)
        return null;
      try {
        // The parent comes from the raw side, so its name is looked up again in the secured
        // repository to return the secured counterpart. A failed lookup returns null, the same
        // result as having no parent.
        return mRepository.getItemDescriptor(parentDesc.getItemDescriptorName());
      }
      catch (RepositoryException e) {
        return null;
      }
    }
    return null;
  }
  
  //---------------------------------------------------------------------------
  // DynamicBeanInfo Interface
  //---------------------------------------------------------------------------

  public DynamicBeanDescriptor getBeanDescriptor() {
    return getRawItemDescriptor().getBeanDescriptor();
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    // A new array is built on each call, so changes a caller makes to it leave the table
    // untouched. Its order is the table's enumeration order, the same table that getPropertyNames
    // reads.
    DynamicPropertyDescriptor[] descriptors =
      new DynamicPropertyDescriptor[mPropertyDescriptorsByName.size()];
    int i = 0;
    Enumeration elements = mPropertyDescriptorsByName.elements();
    while (elements.hasMoreElements()) {
      descriptors[i] = (DynamicPropertyDescriptor)elements.nextElement();
      i++;
    }
    return descriptors;
  }

  public boolean hasProperty(String pPropertyName) {
    return mPropertyDescriptorsByName.get(pPropertyName) != null;
  }

  public String [] getPropertyNames() {
    String[] names = new String[mPropertyDescriptorsByName.size()];
    int i = 0;
    Enumeration keys = mPropertyDescriptorsByName.keys();
    while (keys.hasMoreElements()) {
      names[i] = (String)keys.nextElement();
      i++;
    }
    return names;
  }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {

    // A null name returns null without consulting the table.
    if (pPropertyName == null)
      return null;

    DynamicPropertyDescriptor desc
      = (DynamicPropertyDescriptor)mPropertyDescriptorsByName.get(pPropertyName);

    return desc;
  }
  
  public boolean isInstance(Object pObj) {
    if (pObj instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem)pObj;
      // A secured item is unwrapped so the raw descriptor judges the underlying item it knows; for
      // example, a GenericSecuredRepositoryItem wrapping raw item X is tested as X. Other items
      // are passed on as they are.
      if (pObj instanceof GenericSecuredRepositoryItem)
        item = ((GenericSecuredRepositoryItem)pObj).mItem;
      return getRawItemDescriptor().isInstance(item);
    }
    else
      return false;
  }

  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    // Only another descriptor of this class qualifies, and the comparison is then made between the
    // two raw descriptors. A raw descriptor passed in directly therefore yields false.
    if (!(pDynamicBeanInfo instanceof GenericSecuredRepositoryItemDescriptor))
      return false;
    
    GenericSecuredRepositoryItemDescriptor descriptor = 
      (GenericSecuredRepositoryItemDescriptor)pDynamicBeanInfo;
 
    return getRawItemDescriptor().areInstances(descriptor.getRawItemDescriptor());
  }
   
  //---------------------------------------------------------------------------
  // RepositoryObjectDescriptor interface
  //---------------------------------------------------------------------------

  public Repository getRepository() {
    return mRepository;
  }

  public String getItemDescriptorName() {
    return getRawItemDescriptor().getItemDescriptorName();
  }

  public RepositoryView getRepositoryView() {

    // The view is resolved lazily by taking the raw descriptor's view name and looking it up in
    // the secured repository. If a RepositoryException occurs the field stays null, so null is
    // returned and the next call tries again.
    if (mView == null) {
      try {
        mView = (SecuredRepositoryView)mRepository.getView
          (getRawItemDescriptor().getRepositoryView().getViewName());
      }
      catch (RepositoryException e) {
      }
    }

    return mView;
  }

  //---------------------------------------------------------------------------
  // RepositoryItemDescriptor mutation methods
  //---------------------------------------------------------------------------

  public void addPropertyDescriptor( RepositoryPropertyDescriptor
                                     pPropertyDescriptor )
    throws RepositoryException
  {
    // This and the next two mutation methods change only the raw descriptor; the wrapped and
    // secured tables filled at construction are not touched by these calls.
    getRawItemDescriptor().addPropertyDescriptor(pPropertyDescriptor);
  }

  public void updatePropertyDescriptor
    (RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException 
  {
    getRawItemDescriptor().updatePropertyDescriptor(pPropertyDescriptor);
  }

  public void removePropertyDescriptor( String pPropertyName )
    throws RepositoryException 
  {
    getRawItemDescriptor().removePropertyDescriptor(pPropertyName);
  }
  
  //---------------------------------------------------------------------------
  // AccessControlled Interface Implementation (standard access)
  //---------------------------------------------------------------------------

  public AccessControlList
    getPropertyAccessControlList(String pPropertyName)
    throws atg.security.SecurityException
  {
    SecuredRepositoryPropertyDescriptor propertyDescriptor = 
      getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      return null;
    
    // A hidden or unknown property gives null here rather than an exception, unlike
    // setPropertyAccessControlList and getPropertyAccessRights.
    return propertyDescriptor.unsecuredGetAccessControlList();
  }

  //---------------------------------------------------------------------------

  public void setPropertyAccessControlList(String pPropertyName, 
                                           AccessControlList pNewAcl)
    throws atg.security.SecurityException
  {
    SecuredRepositoryPropertyDescriptor propertyDescriptor = 
      getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      throw new UnsupportedFeatureSecurityException("setPropertyAccessControlList: " + pPropertyName);

    // A writable list is copied and the copy is made read-only, so the stored list cannot be
    // changed through the caller's reference; a list that is already read-only is stored as given.
    // A null list throws NullPointerException at this check.
    if (!pNewAcl.isReadOnly()) {
      pNewAcl = new AccessControlList(pNewAcl);
      pNewAcl.setReadOnly(true);
    }

    propertyDescriptor.unsecuredSetAccessControlList(pNewAcl);
  }
  
  //---------------------------------------------------------------------------

  public AccessRight[] getPropertyAccessRights(String pPropertyName)
    throws atg.security.SecurityException
  {
    SecuredRepositoryPropertyDescriptor propertyDescriptor = 
      getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      throw new UnsupportedFeatureSecurityException("getPropertyAccessRights: " + pPropertyName);
    // The rights come from the property descriptor's own security context, not from
    // ITEM_DESCRIPTOR_RIGHTS.
    return propertyDescriptor.getSecurityContext().getAccessRights();
  }

  //---------------------------------------------------------------------------

  // Properties without a security descriptor are always accessible
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight)
    throws atg.security.SecurityException
  {
    SecuredRepositoryPropertyDescriptor propertyDescriptor = 
      getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      return true;

    // Known properties defer to the secured property descriptor's check for the given right.
    return propertyDescriptor.hasAccess(pRight);
  }
  
  // =========================================================================
  // RepositoryItemDescriptor Interface
  // =========================================================================

  /**
   * Returns true if this item descriptor is configured with composite
   * item keys.
   **/
  public boolean hasCompositeKey() {
    return getRawItemDescriptor().hasCompositeKey();
  }

  public String encodeCompositeKey(String[] pIdValues) throws 
            RepositoryException  {
    return getRawItemDescriptor().encodeCompositeKey(pIdValues);
  }

  /**
   * Returns the name of the property to use for user-friendly display of the item, or
   * null if one has not been defined.
   */
  public String getItemDisplayNameProperty() {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    // Only a GSA raw descriptor supplies a display name property here; any other raw descriptor
    // gives null.
    if (rawDescriptor instanceof GSAItemDescriptor)
      return ((GSAItemDescriptor)rawDescriptor).getItemDisplayNameProperty();
    return null;
  }

  /**
   * Determines hash code for this object, based upon repository and
   * item descriptor name.
   */
  public int hashCode() {
    Repository r = getRepository();
    String str = getItemDescriptorName();
    // Starts at 0 and XORs in the repository hash and then the name hash. When one of them is null
    // only the other contributes, and when both are null the result is 0.
    int hashCode = 0;
    if (r != null) {
      hashCode = r.hashCode();
    }
    if (str != null) {
      hashCode ^= str.hashCode();
    }
    return hashCode;
  }

  //-----------------------------------------------------------------------------
  // ContextualRepositoryItemDescriptor Interface
  //-----------------------------------------------------------------------------
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    RepositoryPropertyDescriptor contextMembershipProperty;
    contextMembershipProperty = 
      getRawItemDescriptor().getContextMembershipProperty();
    
    // The raw membership property is translated by name into this descriptor's wrapped one. If
    // that name has been hidden, the lookup gives null, and isContextMembershipEnabled then
    // reports false.
    if (contextMembershipProperty == null)
      return null;
    return (RepositoryPropertyDescriptor)mPropertyDescriptorsByName
      .get(contextMembershipProperty.getName());
  }

  public boolean isContextMembershipEnabled() {
    return getContextMembershipProperty() != null;
  }

  /**
   * Returns the wrapped descriptor of the raw item descriptor's display
   * name property, or null if none found.
   **/
  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    RepositoryPropertyDescriptor displayNameProp = 
      getRawItemDescriptor().getDisplayNameProperty();
    if (displayNameProp == null)
      return null;

    // The lookup goes through getPropertyDescriptor, so a hidden display name property yields
    // null, and otherwise the wrapped copy is returned rather than the raw descriptor.
    return (RepositoryPropertyDescriptor)getPropertyDescriptor(displayNameProp.getName());
  }
}
