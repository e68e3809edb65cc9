package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

/** 
 * SiteRepositoryImpl is an object representing a site. This class is a
 * wrapper that holds onto the site repository item. The item is obtained
 * lazily through a {@link RepositorySiteStorageAdapter} when only the site id
 * is known.
 */

public class SiteRepositoryImpl implements Site {

  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteRepositoryImpl.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // member variables
  // ---------------------------------------------------------------------------
    
  /**
   * property name used in looking up the site display name
   */
  private String mSiteDisplayNamePropertyName;

  /**
   * Dynamo repository site storage adapter
   */
  private transient RepositorySiteStorageAdapter mAdapter;
  
  /**
   * Nucleus path of the site storage adapter, kept for serialization
   */
  private String mAdapterLocation;
  
  /**
   * reference to the site id, used to look up the site item through the adapter.
   */
  private String mSiteId; 

  /**
   * Dynamo repo item
   */
  private RepositoryItem mSiteConfigurationRepoItem  = null;
  
// ---------------------------------------------------------------------------
// Constructors
// ---------------------------------------------------------------------------

  /**
   * Constructor for initializing an instance of a Site object
   * This will create a Site based on the given site id. The site item is
   * retrieved from the adapter when first needed.
   * 
   * @param pSiteId - site id
   * @param pAdapter - dynamo repository site adapter used to retrieve the site item  
   * @param pSiteDisplayNamePropertyName represents the name of the property to use for site display name
   */  
  public SiteRepositoryImpl (String pSiteId, 
                             RepositorySiteStorageAdapter pAdapter, 
                             String pSiteDisplayNamePropertyName) {
    mSiteId = pSiteId;
    mAdapter = pAdapter;
    mSiteDisplayNamePropertyName = pSiteDisplayNamePropertyName;
  }
  
  
  /**
   * Constructor for initializing an instance of a Site object from an
   * already known site item.
   * 
   * @param pSite - the site item
   * @param pAdapter - dynamo repository site adapter used to retrieve the site item
   * @param pSiteDisplayNamePropertyName represents the name of the property to use for site display name
   */
  public SiteRepositoryImpl (RepositoryItem pSite, 
                             RepositorySiteStorageAdapter pAdapter, 
                             String pSiteDisplayNamePropertyName) {
    // The id is taken from the item so the lazy lookup and the cached item agree. pSite must not
    // be null, or this call throws NullPointerException.
    this(pSite.getRepositoryId(), pAdapter, pSiteDisplayNamePropertyName);
    mSiteConfigurationRepoItem = pSite;
  }
  
  /**
   * Fetches the site item on first use and caches it. Without an adapter or a site id it returns
   * null. If the adapter returns null, nothing is cached and the next call asks the adapter again.
   */
  private RepositoryItem getSiteItem() {
    if (mSiteConfigurationRepoItem == null) {
      if (mAdapter != null && mSiteId != null) {
        mSiteConfigurationRepoItem = mAdapter.getSiteConfiguration(mSiteId);
      }
      else {
        return null;
      }
    }      
    return mSiteConfigurationRepoItem;
  }
  
  /**
   * Getter for the site id.
   * 
   * @return String representation of the site id.
   */
  public String getId() {
  	// The id is read from the site item, not from mSiteId, so this is null whenever the item
  	// cannot be obtained.
  	return getRepositoryId();
  }
  
  // ---------------------------------------------------------------------------
  // methods delegated to the site item
  // ---------------------------------------------------------------------------
  public String getRepositoryId() {
    // Each delegating method below returns a neutral value when no site item is available, instead
    // of failing.
    if (getSiteItem() == null){
      return null;
    }
    else {
      return getSiteItem().getRepositoryId();      
    }
  }
  
  /**
   * Gets the display name of the site, read from the configured
   * display name property of the site item.
   * 
   * @return the String representation of the site.
   */
  public String getItemDisplayName() {
    // Null when either the item or the configured property name is missing. The cast requires the
    // property to hold a String.
    if (getSiteItem() == null || mSiteDisplayNamePropertyName == null){
      return null;
    }
    else {
      return (String) getSiteItem().getPropertyValue(mSiteDisplayNamePropertyName);
    }
  }

  /**
   * Gets the property value of the property on the site.
   * @return Object representing its value
   */
  public Object getPropertyValue(String pPropertyName) {
    if (getSiteItem() == null || pPropertyName == null){
      return null;
    }
    else {
      return getSiteItem().getPropertyValue(pPropertyName);
    }
  }

  /**
  * Gets the Repository object for this RepositoryItem.
  * @return the repository for this item
  */
  public Repository getRepository() {
    if (getSiteItem() == null){
      return null;
    }
    else {
      return getSiteItem().getRepository();      
    }
  }

  /**
   * Gets the RepositoryItemDescriptor for this RepositoryItem.
   * @return the item descriptor which represents the type of this
   * item.
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    if (getSiteItem() == null){
      return null;
    }
    else {
      return getSiteItem().getItemDescriptor();    
    }
  }

  /**
   * Checks if a RepositoryItem is transient or not.
   * @return boolean indicates whether the RepositoryItem is transient
   */
  public boolean isTransient() {
    if (getSiteItem() == null){
      // A site with no backing item is reported as transient.
      return true;
    }
    else {
      return getSiteItem().isTransient();      
    }
  }

  
  /** 
   * @return the set of context memberships for this repository item. 
   */
  public Collection<String> getContextMemberships() throws RepositoryException {
    if (getSiteItem() == null){
      // An empty list rather than null, so callers can iterate without a null check.
      return Collections.emptyList();
    }
    else {
      return getSiteItem().getContextMemberships();      
    }
  }

  //---------------------------------------
  // private methods
  //---------------------------------------
    
  /**
   * Handles the object serialization.
   * 
   * @serialData The default contents of this class.
   */  
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The adapter is transient, so only its Nucleus path survives serialization. The path is
    // recorded only for GenericService adapters. It must be set before defaultWriteObject so that
    // it is written.
    if (mAdapter != null && mAdapter instanceof GenericService) {
      mAdapterLocation = ((GenericService)mAdapter).getAbsoluteName();
    }
    out.defaultWriteObject();
  }

  /**
   * Handles the object deserialization.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // the adapter is transient, so resolve it again from its Nucleus path
    if (mAdapterLocation != null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if(nuc != null) {
        // If there is no global Nucleus or no stored path, the adapter stays null. Lazy lookups
        // then return null unless the item itself was restored.
        mAdapter = (RepositorySiteStorageAdapter) nuc.resolveName(mAdapterLocation, null, true);
      }
    }      
  }

  //---------------------------------------
  // miscellaneous methods
  //---------------------------------------

  /**
   * @return String representation of the site id
   */
  public String toString() {
    // May return null when no site item can be obtained.
    return getRepositoryId();
  }

  /**
   * @return hashCode for site
   */  
  public int hashCode() {
    // The hash comes from the repository id, with 0 when there is none. equals compares the same
    // id.
    if (getRepositoryId()!=null)
      return getRepositoryId().hashCode();
    return 0;
  }

  /**
   * Determines whether a given object is equal to this one. Two sites
   * are considered equal if their repository ids are equal.
   *
   * @param pObj the object to compare against
   *
   */
  public boolean equals(Object pObj) {
    if (pObj == null)
      return false;
    if (!(pObj instanceof SiteRepositoryImpl))
      return false;
    // Both id lookups may trigger a lazy lookup through the adapter.
    String id = this.getRepositoryId();
    if (id != null && id.equals(((SiteRepositoryImpl) pObj).getRepositoryId()))
      return true;
    return pObj == this;
  }


  
}
