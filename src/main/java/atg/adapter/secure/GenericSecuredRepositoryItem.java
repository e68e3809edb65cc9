package atg.adapter.secure;

import atg.adapter.gsa.GSAItem;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.RuntimeSecurityException;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;
import atg.security.StandardAccessRights;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class provides general ownership/ACL security support for
 * any repository's Items.
 *
 */

public class GenericSecuredRepositoryItem
  extends SecuredRepositoryObject
  implements SecuredRepositoryItem
{
  //---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepositoryItem.java#2 $$Change: 651448 $";
 /**
   * The rights allowable to an item
   */
  public static final AccessRight[] ITEM_RIGHTS = new AccessRight[] {
    StandardAccessRights.READ,
    StandardAccessRights.WRITE,
    StandardAccessRights.DESTROY,
    StandardAccessRights.LIST,
    StandardAccessRights.READ_OWNER,
    StandardAccessRights.WRITE_OWNER,
    StandardAccessRights.READ_ACL,
    StandardAccessRights.WRITE_ACL,
  };

  /**
   * Map of allowable rights by name.
   */
  public static final Map ITEM_RIGHTS_MAP = new HashMap(11);
  static {
    // Keys are the right names, so lookups by name return the same AccessRight objects as
    // ITEM_RIGHTS; two rights sharing a name would keep only the later one. Capacity 11 rounds up
    // to 16 buckets with a threshold of 12, so the 8 rights never trigger a resize.
    for (int i = 0; i < ITEM_RIGHTS.length; ++i) {
      ITEM_RIGHTS_MAP.put(ITEM_RIGHTS[i].getName(), ITEM_RIGHTS[i]);
    }
  }

  //---------------------------------------
  /** The security policy for this object */

  protected SecurityPolicy mPolicy;

  /**
   * SecuredRepositoryProperty objects for the property objects,
   * keyed by property name.
   */
  
  protected UnsyncCaseInsensitiveHashtable mPropertyObjects;
  

  //---------------------------------------
  /** Construct a secured RepositoryItem for the supplied RepositoryItem */
  public GenericSecuredRepositoryItem(GenericSecuredRepository pRepository,
                                      RepositoryItem pItem)
    throws RepositoryException
  {
    // This call updates mItem, mDescriptor and mRepository so they must be valid.
    super(pRepository,
          (SecuredRepositoryObjectDescriptor)pRepository.getItemDescriptor(
                       pItem.getItemDescriptor()),
          pItem);

    // The context is bound to this item and to ITEM_RIGHTS, so only those eight rights are defined
    // for it. It must be set before mPolicy is read from it, and mPolicy is what hasAccess
    // consults.
    SecurityContext context = new SecurityContext(
                                    pRepository.getSecurityConfiguration(),
                                    ITEM_RIGHTS, ITEM_RIGHTS_MAP, this);
    setSecurityContext(context);
    mPolicy = context.getSecurityPolicy();

    // Set up the property objects.
    SecuredRepositoryPropertyDescriptor[] propertyDescriptors =
    	((GenericSecuredRepositoryItemDescriptor)mDescriptor).
                 getSecuredRepositoryPropertyDescriptors();

    // mPropertyObjects stays null when the descriptor secures no properties. Every lookup below
    // tests for null before using it.
    if (propertyDescriptors != null && propertyDescriptors.length > 0) {
      mPropertyObjects = new UnsyncCaseInsensitiveHashtable(11);
      for (int i = 0; i < propertyDescriptors.length; ++i) {
        SecuredRepositoryPropertyDescriptor propertyDescriptor =
          propertyDescriptors[i];
        
        // Each property object wraps the same mItem as this item and keeps this item as its
        // parent, so updateItem must refresh them together.
        SecuredRepositoryProperty so =
          new SecuredRepositoryProperty(propertyDescriptor, mItem, this);
        // The table ignores case, so names differing only in case share one entry, and the later
        // descriptor replaces the earlier one.
        mPropertyObjects.put(propertyDescriptor.getPropertyName(), so);
      }
    }
  }

  //-----------------------------------
  /**
   * Checks whether an operation is authorized on the named property
   * of this item.
   * If not, throws a RuntimeSecurityException wrapping a
   * PermissionDeniedException.
   */

  public void checkPropertyAccess(String pPropertyName, AccessRight pRight) {
    // getPropertyValue declares no checked exceptions, so both a denial and a SecurityException
    // from the check leave as an unchecked RuntimeSecurityException. Only the SecurityException is
    // logged, and only when error logging is on.
    try {
      if (!hasPropertyAccess(pPropertyName, pRight))
        throw new RuntimeSecurityException
          (new PermissionDeniedException(pRight.getName()));
    } catch (atg.security.SecurityException se) {
      if (mRepository.isLoggingError()) {
        mRepository.logError(se);
      }
      throw new RuntimeSecurityException(se);
    }
  }

  //------------------------
  /**
   * Returns the original RepositoryItem object that this SecuredObject is
   * for.
   */

  RepositoryItem
  getOriginalRepositoryItem()
  {
    return mItem;
  }
 
  /**
   * Returns the item descriptor of the original RepositoryItem object that
   * this SecuredObject is for.
   */

  public RepositoryItemDescriptor
  getOriginalItemDescriptor()
    throws RepositoryException
  {
    // This is the wrapped item's own descriptor, unlike getItemDescriptor, which returns the
    // secured one.
    return mItem.getItemDescriptor();
  }

  //-----------------------------------
  /**
   * Update our RepositoryObject.
   */

  void
  updateItem(RepositoryItem pItem)
  {

    // This is an identity test, so passing the current item again does nothing. Otherwise the new
    // item goes to the superclass and to every property object, so none of them keeps reading the
    // old one.
    if (pItem != mItem) {
      super.updateItem(pItem);
      
      if (mPropertyObjects!= null) {
        for (Enumeration i = mPropertyObjects.elements(); i.hasMoreElements(); ) {
          SecuredRepositoryObject o = (SecuredRepositoryObject)i.nextElement();
          o.updateItem(pItem);
        }
      }
    }
  }
  
  /** 
   * Returns a SecuredRepositoryProperty for the given name.
   * @param pPropertyName - name of property
   * @return SecuredReporsitoryProperty for the given name, or null if it is not
   *         secured.
   */
  SecuredRepositoryProperty getSecuredRepositoryProperty(String pPropertyName) {
    if (mPropertyObjects == null)
      return null;
    return (SecuredRepositoryProperty)mPropertyObjects.get(pPropertyName);
  }

  //-------------------------------------
  /**
   * Returns whether the wrapped item has been removed.
   */
  public boolean isRemoved() {
    // try to see if it's a GSAItem
    if (mItem instanceof GSAItem)
      return ((GSAItem)mItem).isRemoved();
    else
      // other items are never reported as removed
      return false;
  }
  
  //-----------------------------------
  // Object methods:
  //-----------------------------------
  /**
   * Returns a hash code that is consistent with the "equals" method.
   */

  public int
  hashCode()
  {
    // Hash and equals both defer to the wrapped item, so two wrappers of the same item are equal
    // and hash alike, whatever their security contexts.
    return mItem.hashCode();
  }

  //-----------------------------------
  /**
   * Implements equality consistent with the hash code.
   */
  
  public boolean
  equals(Object o)
  {
    if (!(o instanceof GenericSecuredRepositoryItem)) {
      return false;
    }
    GenericSecuredRepositoryItem otherItem =
      (GenericSecuredRepositoryItem)o;
    // Compare the wrapped items.
    return mItem.equals(otherItem.mItem);
  }
  

  //-----------------------------------
  /** Get the display name for the item */

  public String
  getItemDisplayName()
  {
    return mItem.getItemDisplayName();
  }

  //-----------------------------------
  /** Get the GUID for the item */

  public String
  getRepositoryId()
  {
    return mItem.getRepositoryId();
  }

  //-----------------------------------
  /** Get the value of a property */

  public Object
  getPropertyValue(String pPropertyName)
  {
    // A property without a secured property object (none at all when mPropertyObjects is null)
    // is checked by hasPropertyAccess against the item descriptor instead. The lookup ignores case.
    SecuredRepositoryProperty property = getSecuredRepositoryProperty(pPropertyName);
    
    // Access is checked before the underlying value is read. The value is then wrapped by the
    // repository together with the property before it is returned.
    checkPropertyAccess(pPropertyName, StandardAccessRights.READ);
    
    return mRepository.wrapValue(mItem.getPropertyValue(pPropertyName), property);
  }

  //-----------------------------------
  /** Return the Repository that this RepositoryItem is in */

  public Repository 
  getRepository()
  {
    return mRepository;
  }     

  //-----------------------------------
  /** Return the RepositoryItemDescriptor for this item */

  public RepositoryItemDescriptor
  getItemDescriptor()
      throws RepositoryException
  {
    // Return this repository's descriptor rather than the wrapped item's.
    return (RepositoryItemDescriptor)mDescriptor; 
  }

  //-----------------------------------
  /** Return true if the item is transient */

  public boolean
  isTransient()
  {
    return mItem.isTransient();
  }

  //-----------------------------------
  // SecuredRepositoryItem implementation:
  //-----------------------------------

  /** 
   * Get the AccessControlList for a property.
   */

  public AccessControlList
  getPropertyAccessControlList(String pPropertyName)
    throws atg.security.SecurityException
  {    
    // Null here means either that there are no secured properties at all or that none has this
    // name; callers cannot tell the two cases apart.
    if (mPropertyObjects == null)
      return null;

    SecuredRepositoryProperty so =
      (SecuredRepositoryProperty)mPropertyObjects.get(pPropertyName);

    if (so == null)
      return null;

    return so.getAccessControlList();
  }


  //-----------------------------------
  /** 
   * Get the SecuredObject for a property.
   */

  public SecuredObject
  getPropertySecuredObject(String pPropertyName)
    throws atg.security.SecurityException
  {
    if (mPropertyObjects == null)
      return null;
    return (SecuredObject)mPropertyObjects.get(pPropertyName);
  }
  
  //-----------------------------------
  /**
   * Returns whether the given right is granted on this repository object
   * by the security policy.
   */

  public boolean
  hasAccess(AccessRight pRight)
    throws atg.security.SecurityException
  {
    boolean has=false;
    try{
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSRItem.hasAccess()");
      // The finally block closes the monitored operation even when the policy throws.
      has = mPolicy.hasAccess(
        this, null, pRight);
    }
    finally{
     if (PerformanceMonitor.isEnabled())  
      PerformanceMonitor.endOperation();
    }
   return has;
  }
 //-------------------------------------
  /** 
   * Evaluates whether a given operation is authorized in the context
   * of this repository object and the property.
   */

  public boolean
  hasPropertyAccess(String pPropertyName,
                    AccessRight pRight)
    throws atg.security.SecurityException
  {   
    /* Find the property security object.  If there isn't one, we check the
     * item descriptor's property security, otherwise we check the property
     * object's security.
     */

    SecuredRepositoryObject so = (mPropertyObjects == null) ? null
      : (SecuredRepositoryObject)mPropertyObjects.get(pPropertyName);

    // Properties without their own secured object fall back to the item descriptor's rule for that
    // name.
    if (so == null)
      return ((GenericSecuredRepositoryItemDescriptor)mDescriptor).hasPropertyAccess(pPropertyName, pRight);

    return so.hasAccess(pRight);
  }

  //-------------------------------------
  /**
   * Returns a collection of the names of the contexts that this item is a member of.
   *
   */
  public Collection<String> getContextMemberships() throws RepositoryException {
    return mItem.getContextMemberships();
  }
}
