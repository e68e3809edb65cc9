package atg.adapter.secure;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.GenericSecuredObject;
import atg.security.ImplementationSecurityException;
import atg.security.InvalidPersonaException;
import atg.security.Persona;
import atg.security.SecuredContainer;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 *  This class is a repository object that is associated with a
 *  SecuredRepository.
 *
 *  <p>This object provides the needed functionality to support secured
 *  repository access.
 *
 *  <p> A SecuredRepositoryObject can be either an item or a property.
 *
 *  @see SecuredRepository
 *  @see SecuredRepositoryProperty
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryObject.java#2 $$Change: 651448 $
 **/

public class SecuredRepositoryObject
  extends GenericSecuredObject
{
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryObject.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Constants
  //----------------------------------------------------------------------

  /** Resources for this class **/
  private static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.adapter.secure.Resources",
                              LangLicense.getLicensedDefault());
  
  /** Invalid owner message **/
  private static final String INVALID_OWNER =
    sResources.getString("invalidOwner");
  
  //----------------------------------------------------------------------
  // Member variables
  //----------------------------------------------------------------------

  // the Repository
  protected GenericSecuredRepository mRepository;

  // the SecuredRepositoryObjectDescriptor for our item or property type
  protected SecuredRepositoryObjectDescriptor mDescriptor;

  // the RepositoryItem for our item or property
  protected RepositoryItem mItem;

  // the MutableRepositoryItem for our item or property
  protected MutableRepositoryItem mMutableItem;

  // the time (in milliseconds) that the AccessControlList was cached

  private volatile long mAclTimestamp;

  // these variables contain the time (in milliseconds) that the
  // Persona owner was updated

  private long mOwnerTimestamp;

  //----------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------

  /**
   *  For use by subclasses.
   *
   *  @param pRepository the Repository in which the Item or property
   *         is defined.
   *  @param pDescriptor the descriptor for the SecuredRepositoryObject
   *         we are managing.
   *  @param pItem the RepositoryItem corresponding to the item or
   *         property we are managing.
   **/

  public SecuredRepositoryObject (GenericSecuredRepository pRepository,
                                  SecuredRepositoryObjectDescriptor pDescriptor,
                                  RepositoryItem pItem)
  {
    // mMutableItem stays null for a read-only item, which makes unsecuredSetOwner a no-op.
    mRepository = pRepository;
    mDescriptor = pDescriptor;
    mItem = pItem;

    if (pItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem)mItem;
    }
  }

  //---------------------------------------------------------------------- 
  // property: Item
  //---------------------------------------------------------------------- 

  /**
   *  Retrieves the RepositoryItem represented by this object.
   **/

  public RepositoryItem getRepositoryItem() {
    return mItem;
  }

  //---------------------------------------------------------------------- 
  // property: securedObjectDescriptor
  //---------------------------------------------------------------------- 

  /**
   *  Retrieves the SecuredRepositoryObjectDescriptor that describes
   *  this SecuredRepositoryObject.
   *
   *  @return the SecuredRepositoryObjectDescriptor describing this
   *          SecuredRepositoryObject.
   **/

  public SecuredRepositoryObjectDescriptor getSecuredObjectDescriptor()
  {
    return mDescriptor;
  }
    
  //----------------------------------------------------------------------
  // methods
  //----------------------------------------------------------------------
  
  /**
   *  Updates the RepositoryItem used by this object.
   *
   *  <p> If the pItem passed is == to the mItem nothing is changed.
   *
   *  @param pItem the new item to be used by this object.
   **/

  void updateItem (RepositoryItem pItem)
  {
    // Identity test: passing the same instance changes nothing. Cached ACL and owner are not reset
    // here; call invalidate to reload them from a new item.
    if (pItem != mItem) {
      mItem = pItem;
      if (pItem instanceof MutableRepositoryItem) {
        mMutableItem = (MutableRepositoryItem)pItem;
      } else {
        mMutableItem = null;
      }
    }
  }

  /**
   *  Used to mark the beginning of a transaction.
   *
   *  @param td A TransactionDemarcation that is ready to begin a new
   *         transaction.
   **/

  private void begin (TransactionDemarcation td)
  {
    // A failure to begin is only logged, so the caller goes on to access the item outside the
    // intended transaction.
    try {
      td.begin(mRepository.getTransactionManager());
    } catch (TransactionDemarcationException tde) {
      logError(tde);
    }
  }

  /**
   *  Used to mark the end of a transaction.
   *
   *  @param td A TransactionDemarcation that is in the middle of a
   *         transaction.
   **/

  private void end (TransactionDemarcation td)
  {
    // End failures are logged, not thrown, so they never hide an exception already propagating
    // from the guarded block.
    try {
      td.end();
    } catch (TransactionDemarcationException tde) {
      logError(tde);
    }
  }
    
  /**
   *  Invalidates the cached information about this item.
   *
   *  <p>The next read or write operation will cause the cached
   *  information to be reloaded from the RepositoryItem.
   **/

  public synchronized void invalidate()
  {
    // reset the timestamps
    
    mOwnerTimestamp = 0;
    // A zero timestamp marks the cache empty; both getters then take the slow path and reload.
    mAclTimestamp = 0;

    // clear our cache
    
    try {
      // Clearing the superclass copies must not make invalidation fail, so SecurityException is
      // swallowed.
      super.unsecuredSetOwner(null);
      super.unsecuredSetAccessControlList(null);
    } catch (atg.security.SecurityException se) {
      // ignored
    }
  }

  //----------------------------------------------------------------------
  // logging methods
  //----------------------------------------------------------------------

  /**
   *  Logs an error message
   *
   *  We check isLoggingError on every call in order to
   *  support dynamic turning on and off of error logging.
   *
   *  @param pMessage the error message to be logged.
   **/

  public void logError (String pMessage)
  {
    // Checked on each call so error logging can be switched on and off at runtime.
    if (mRepository.isLoggingError()) {
      mRepository.logError(pMessage);
    }
  }
  
  /**
   *  Logs an error message
   *
   *  We check isLoggingError on every call in order to
   *  support dynamic turning on and off of error logging.
   *
   *  @param pMessage the error message to be logged.
   *  @param pThrowable the throwable causing this error
   **/

  public void logError (String pMessage, Throwable pThrowable)
  {
    if (mRepository.isLoggingError()) {
      mRepository.logError(pMessage, pThrowable);
    }
  }

  /**
   *  Logs an error
   *
   *  We check isLoggingError on every call in order to
   *  support dynamic turning on and off of error logging.
   *
   *  @param pThrowable the throwable causing this error
   **/

  public void logError (Throwable pThrowable)
  {
    if (mRepository.isLoggingError()) {
      mRepository.logError(pThrowable);
    }
  }
  
  //----------------------------------------------------------------------
  // GenericSecuredObject implementation of unsecured methods
  //----------------------------------------------------------------------
  
  /**
   *  Returns whether an AccessControlList is supported.
   *
   *  <p>The AccessControlList is represented by the underlying
   *  property, so this method returns <code>true</code> only if
   *  such a property is configured.
   *
   *  @return <code>true</code> if an AccessControlList is supported
   *          by this item.
   **/

  public boolean supportsAccessControlList ()
  {
    // No configured ACL property means no list is stored, and unsecuredGetAccessControlList
    // returns null.
    return (mDescriptor.getAccessControlListPropertyName() != null);
  }

  /**
   *  Returns whether a Persona owner is supported.
   *
   *  <p>The Persona owner is represented by the underlying
   *  property, so this method returns <code>true</code> only if
   *  such a property is configured.
   *
   *  @return <code>true</code> if a GenericSecuredObject is supports
   *  a Persona owner.
   **/

  public boolean supportsOwner ()
  {
    return (mDescriptor.getOwnerPropertyName() != null);
  }

  /**
   *  Retrieves the AccessControlList for the our item or property.
   *
   *  @return the AccessControlList for the our item or property.
   *  @exception atg.security.SecurityException if there is an
   *             underlying failure retrieving the AccessControlList.
   **/

  public AccessControlList unsecuredGetAccessControlList()
    throws atg.security.SecurityException
  {
    // return our cached copy if it hasn't timed out
    
    if (mAclTimestamp != 0 &&
        ((System.currentTimeMillis() - mAclTimestamp) <=
         mDescriptor.getCacheLifetime()))
    {
      // Lock-free fast path. The comparison is inclusive: with the default 300000 ms lifetime, a
      // list cached at time t is reused through t + 300000 ms.
      return super.unsecuredGetAccessControlList();
    }

    // if we got here, then either our cache is empty or it has timed out
    // we need to take the slow, yucky road.


    synchronized (this) {

      // Rechecked under the lock because another thread may have refreshed the cache while this
      // one waited.
      if (mAclTimestamp != 0 &&
          ((System.currentTimeMillis() - mAclTimestamp) <=
           mDescriptor.getCacheLifetime()))
      {
        return super.unsecuredGetAccessControlList();
      }

      String aclPropertyName = mDescriptor.getAccessControlListPropertyName();
      // A null result is cached with a timestamp too, so later calls take the fast path for a full
      // lifetime.
      if (aclPropertyName == null) {
        super.unsecuredSetAccessControlList(null);
        mAclTimestamp = System.currentTimeMillis();
        return null;
      }
    
      // The read runs inside a demarcation on the repository's transaction manager; end is in
      // finally so it closes even when getAcl throws.
      TransactionDemarcation td = new TransactionDemarcation();
      AccessControlList acl;

      try {
        begin(td);
        acl = mDescriptor.getAclManager().getAcl(mItem, getSecurityContext());
      } catch (RepositoryException re) {
        // On failure neither the cache nor the timestamp changes, so the next call retries the
        // read.
        throw new ImplementationSecurityException(re);
      } finally {
        end(td);
      }
      
      // The list is stored before the timestamp is set, so a nonzero timestamp is never paired
      // with a stale list.
      super.unsecuredSetAccessControlList(acl);
      mAclTimestamp = System.currentTimeMillis();
      return acl;
    }
  }

  /**
   *  Sets the AccessControlList for the item or property.
   *
   *  @param pAcl the AccessControlList for the item or property.
   *  @exception atg.security.SecurityException if the caller is not
   *  allowed to set the AccessControlList, or if the caller is not
   *  allowed to modify the underlying property.
   **/
  
  public void unsecuredSetAccessControlList (AccessControlList pAcl)
    throws atg.security.SecurityException
  {
    synchronized (this) {
      
      String aclPropertyName = mDescriptor.getAccessControlListPropertyName();
      // With no ACL property the new list is silently dropped and the cache is left as it was.
      if (aclPropertyName == null) {
        return;
      }
      
      TransactionDemarcation td = new TransactionDemarcation();
      
      try {
        begin(td);
        mDescriptor.getAclManager().setAcl(mMutableItem, pAcl);
      } catch (RepositoryException re) {
        throw new ImplementationSecurityException(re);
      } finally {
        end(td);
      }
      
      // The cache is expired rather than set to pAcl, so the next read reloads what the repository
      // actually stored.
      mAclTimestamp = 0;
    }
  }

  /**
   *  Retrieves the Persona that owns this item or property.
   *
   *  @return the Persona that owns this item or property
   *  @exception atg.security.SecurityException if the caller is not
   *  allowed to retrieve the Persona.
   **/

  public Persona unsecuredGetOwner()
    throws atg.security.SecurityException
  {
    // return our cached copy if it hasn't timed out
    
    if (mOwnerTimestamp != 0 &&
        ((System.currentTimeMillis() - mOwnerTimestamp) <=
         mDescriptor.getCacheLifetime()))
    {
      // Same inclusive lifetime test as the ACL cache, sharing the descriptor's cache lifetime.
      return super.unsecuredGetOwner();
    }

    // if we got here, then either our cache is empty or it has timed out
    // we need to take the slow, yucky road.


    synchronized (this) {

      if (mOwnerTimestamp != 0 &&
          ((System.currentTimeMillis() - mOwnerTimestamp) <=
           mDescriptor.getCacheLifetime()))
      {
        // Rechecked under the lock for the same reason as the ACL cache.
        return super.unsecuredGetOwner();
      }

      String ownerPropertyName = mDescriptor.getOwnerPropertyName();
      // A missing owner property caches a null owner for one lifetime.
      if (ownerPropertyName == null) {
        super.unsecuredSetOwner(null);
        mOwnerTimestamp = System.currentTimeMillis();
        return null;
      }

      TransactionDemarcation td = new TransactionDemarcation();
      String ownerString;
      
      try {
        begin(td);
        // The owner is stored as a persona name string and must be resolved to a Persona.
        ownerString = (String) mItem.getPropertyValue(ownerPropertyName);
      } finally {
        end(td);
      }

      if (ownerString != null) {
	
        // The name is resolved through the user authority of this object's security context.
        Persona owner =
          getSecurityContext().getUserAuthority().getPersona(ownerString);
	
        // An unresolvable name is logged with the item's repository id and rejected. Nothing is
        // cached, so each later call retries the lookup.
        if (ownerString != null && owner == null) {
          logError(MessageFormat.format(INVALID_OWNER,
                                        mItem.getRepositoryId(),
                                        ownerString));
          throw new InvalidPersonaException(ownerString);
        }
	
        super.unsecuredSetOwner(owner);
        mOwnerTimestamp =  System.currentTimeMillis();
        return owner;
        
      } else {
	
        // No stored name means no owner; the null is cached like a resolved owner.
        super.unsecuredSetOwner(null);
        mOwnerTimestamp =  System.currentTimeMillis();
        return null;
      }
    }
  }

  /**
   *  Sets the Persona that owns this item or property.
   *
   *  @param pOwner the Persona to which this Item or property
   *  belongs. <code>null</code> is acceptable.
   *  @exception atg.security.SecurityException if the caller is not
   *  allowed to set the Persona, or if the caller is not allowed to
   *  modify the underlying property.
   **/

  public synchronized void unsecuredSetOwner (Persona pOwner)
    throws atg.security.SecurityException
  {
    // if we don't have write access then we shouldn't get this far
    if (mMutableItem == null) {
      // Read-only item: the new owner is silently ignored.
      return;
    }

    // we need to write to the underlying repository
    // if there is no owner property, just return
    String ownerPropertyName = mDescriptor.getOwnerPropertyName();
    if (ownerPropertyName == null) {
      return;
    }

    String personaName;
    // A null owner is stored as a null name, which later reads back as no owner.
    if (pOwner == null) {
      personaName = null;
    } else {
      personaName = pOwner.getName();
    }

    // write out the new Persona name
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      begin(td);

      // Only the persona name is persisted, not the Persona object.
      mMutableItem.setPropertyValue(ownerPropertyName, personaName);
      
    } finally {
      end(td);
    }
    
    // The cache is cleared instead of set to pOwner, so the next read resolves the stored name
    // again.
    super.unsecuredSetOwner(null);
    mOwnerTimestamp = 0;
  }

  /**
   *  Retrieves an array containing this item's or property's SecuredContainer
   *  objects.
   *
   *  @return an array containing the descriptor of this item or property.
   *  @exception atg.security.SecurityException if the caller is not
   *  allowed to retrieve the SecuredContainer objects for this
   *  GenericSecuredObject.
   **/

  public SecuredContainer[] unsecuredGetContainers ()
    throws atg.security.SecurityException
  {
    // The descriptor is the only container, so item or property security inherits from it alone.
    return new SecuredContainer[] { mDescriptor };
  }
}
