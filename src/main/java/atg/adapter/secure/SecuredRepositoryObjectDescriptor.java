package atg.adapter.secure;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryItemDescriptor;
import atg.security.AccessControlList;
import atg.security.GenericSecuredContainer;
import atg.security.util.AclManager;
import atg.security.util.NullAclManager;
import atg.security.util.StringAclManager;
import atg.security.util.StringFragmentAclManager;

import java.io.Serializable;

/**
 *  This abstract class describes the security-related aspects of items and 
 *  properties for a SecuredRepository.
 *
 *  @see SecuredRepository
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryObjectDescriptor.java#2 $$Change: 651448 $
 **/

public abstract class SecuredRepositoryObjectDescriptor
  extends GenericSecuredContainer
  implements Serializable
{
  /** Class version string **/

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryObjectDescriptor.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Member variables
  //----------------------------------------------------------------------
  
  /** The RepositoryItemDescriptor underlying this descriptor **/
  private RepositoryItemDescriptor mRawItemDescriptor;

  /** Name of the AccessControlList property **/
  private String mAclPropertyName;
  
  /** Name of the Persona owner property **/
  private String mOwnerPropertyName;
  
  /** Default AccessControlList **/
  private transient AccessControlList mDefaultAcl;
  
  /** AclManager **/
  private AclManager mAclManager;
  
  /** Cache lifetime **/
  private long mCacheLifetime = 300000;

  //----------------------------------------------------------------------
  // constructors
  //----------------------------------------------------------------------

  /**
   *  For use by subclasses
   *
   *  @param pRawItemDescriptor the underlying RepositoryItemDescriptor on which
   *  this descriptor is based.
   **/
  
  SecuredRepositoryObjectDescriptor (RepositoryItemDescriptor pRawItemDescriptor)
  {
    mRawItemDescriptor = pRawItemDescriptor;
  }

  //----------------------------------------------------------------------
  // property: Access control list property name
  //----------------------------------------------------------------------

  /**
   *  Retrieves the name of the property where the access control list for
   *  this type of item is kept.
   *
   *  <p>The AccessControlList is stored in the SecuredRepository as a
   *  string. The property type of this property determines the method
   *  used to map the AccessControlList to one or more string
   *  properties.  A property of type "String" represents the
   *  AccessControlList as a single value in the Repository; a
   *  property of type "String[]" represents the AccessControlList as
   *  several fragments of individual values.  The "maxFragmentSize"
   *  attribute can be used to specify the size of each fragment of
   *  the AccessControlList.
   *
   *  <p>The default, if not specified, is not to utilize any
   *  access control lists.  In this case, there is no
   *  AccessControlList property (i.e. repository item description).  
   *  If no user-supplied
   *  AccessControlList is specified when the item is inserted, it
   *  is effectively unrestricted.
   *
   *  @return the property name used to hold the AccessControlList in the
   *          repository
   **/

  public String getAccessControlListPropertyName () {
    // Null means no ACL property: supportsAccessControlList is false and getAclManager picks a
    // NullAclManager.
    return mAclPropertyName;
  }

  /**
   *  Sets the property name used to store the AccessControlList in the
   *  repository.
   *
   *  @param pAclPropertyName the name of the property to be used to store
   *         the AccessControlList in the repository.
   **/

  public void setAccessControlListPropertyName (String pAclPropertyName)
  {
    // getAclManager caches its choice, so changing the name after its first call has no effect on
    // the manager.
    mAclPropertyName = pAclPropertyName;
  }

  //----------------------------------------------------------------------
  // property: Default access control list
  //----------------------------------------------------------------------
  
  /**
   *  Retrieves the default AccessControlList for this item or property.
   *
   *  <p>This AccessControlList is used when no AccessControlList
   *  property is maintained by the repository.
   *
   *  @return the default AccessControlList for this item or property.
   *  @see atg.security.AccessControlList
   **/

  public AccessControlList getDefaultAccessControlList()
  {
    // May be null. The field is transient, so it is null after deserialization until set again.
    return mDefaultAcl;
  }

  /**
   *  Sets the default AccessControlList for use when no
   *  AccessControlList property is maintained by the repository.
   *
   *  @param pDefaultAcl an AccessControlList that is copied, made
   *  read-only and made the default AccessControlList for this item or
   *  property.
   **/

  public void setDefaultAccessControlList (AccessControlList pDefaultAcl)
  {
    // Copied and made read-only so later changes to the caller's list cannot alter the default.
    mDefaultAcl = new AccessControlList(pDefaultAcl);
    mDefaultAcl.setReadOnly(true);
  }

  //----------------------------------------------------------------------
  // property: Owner property name
  //----------------------------------------------------------------------

  /**
   *  Retrieves the name of the property where the owner persona of
   *  this type of item is kept.
   *
   *  <p>The Persona name is stored in the repository as a
   *  string.
   *
   *  @return the name of the property containing this item's persona
   *  owner.
   **/

  public String getOwnerPropertyName ()
  {
    // Null means owners are unsupported and unsecuredGetOwner always returns null.
    return mOwnerPropertyName;
  }

  /**
   *  Sets the name of the property where the owner persona of
   *  this type of item is kept.
   *
   *  <p>The Persona name is stored in the repository as a
   *  string.
   *
   *  @param pOwnerPropertyName the name of the property containing
   *  this item's persona owner.
   **/

  public void setOwnerPropertyName (String pOwnerPropertyName)
  {
    mOwnerPropertyName = pOwnerPropertyName;
  }
  
  //----------------------------------------------------------------------
  // property: Access control list
  //----------------------------------------------------------------------

  public AccessControlList getAccessControlList() {
    return mAcl;
  }

  public void setAccessControlList (AccessControlList pAcl) {
    // A list that is already read-only is kept as the same instance; any other list is copied and
    // frozen. A null argument fails here with NullPointerException.
    if (!pAcl.isReadOnly()) {
      pAcl = new AccessControlList(pAcl);
      pAcl.setReadOnly(true);
    }
    
    mAcl = pAcl;
  }
  
  //----------------------------------------------------------------------
  // package-protected property: AccessControlManager
  //----------------------------------------------------------------------

  /**
   *  Retrieves the appropriate AclManager for this property
   *  definition.
   *
   *  @return the AclManager that manages the AccessControlList for
   *  this property definition
   **/

  AclManager getAclManager()
  {
    // Built once, lazily, under the lock; the manager type is fixed by the property's type at the
    // first call.
    synchronized (this) {

      if (mAclManager == null) {
        DynamicPropertyDescriptor dpd =
          mRawItemDescriptor.getPropertyDescriptor(mAclPropertyName);
        // No property descriptor is found for the configured name.
        if (dpd == null) {
          mAclManager = new NullAclManager();
        } else if (dpd.getPropertyType().isArray()) {

          int maxFragmentSize;

          // A String[] property stores the list as fragments. The maxFragmentSize attribute must
          // be a decimal string, or parseInt throws NumberFormatException; without it each
          // fragment holds at most 254.
          String attribValue = (String) dpd.getValue("maxFragmentSize");
          if (attribValue != null) {
            maxFragmentSize = Integer.parseInt(attribValue);
          } else {
            maxFragmentSize = 254;
          }
          
          mAclManager = new StringFragmentAclManager(mAclPropertyName,
                                                     maxFragmentSize);
        } else {
          // A scalar property stores the whole list as one string.
          mAclManager = new StringAclManager(mAclPropertyName);
        }
      }
    }
    
    // Read outside the lock; safe only because the field is never reset once assigned.
    return mAclManager;
  }

  //----------------------------------------------------------------------
  // property: Cache lifetime
  //----------------------------------------------------------------------

  /**
   *  Retrieves the lifetime in milliseconds of the AccessControlList and/or
   *  Persona owner caches.
   *
   *  @return the lifetime in milliseconds of the GenericSecuredObject caches.
   **/

  public long getCacheLifetime ()
  {
    // Defaults to 300000 ms, five minutes. Owner and ACL caches share this value.
    return mCacheLifetime;
  }

  /**
   *  Sets the lifetime in milliseconds of the AccessControlList and/or
   *  Persona cache.
   *
   *  @param pCacheLifetime the lifetime in milliseconds of the cache.
   *
   **/

  public void setCacheLifetime (long pCacheLifetime)
  {
    // Cache ages are compared inclusively, so 0 reuses an entry only within the same millisecond,
    // and a negative value always reloads.
    mCacheLifetime = pCacheLifetime;
  }
  
  //----------------------------------------------------------------------
  // Item descriptor accessors
  //----------------------------------------------------------------------

  /**
   *  Retrieves the RepositoryItemDescriptor we're modeling.
   *
   *  @return the RepositoryItemDescriptor that was used to create
   *  this SecuredRepositoryObjectDescriptor
   *  @see atg.repository.RepositoryItemDescriptor
   **/

  public final RepositoryItemDescriptor getRawItemDescriptor () {
    return mRawItemDescriptor;
  }
}
