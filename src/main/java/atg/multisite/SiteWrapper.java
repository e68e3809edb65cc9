package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * A Site wrapper. This class is entry point for accessing sites in the 
 * multi-site system. Internally, it delegates all method calls to the wrapped
 * site.
 *
 */
public class SiteWrapper implements Site
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** The wrapped repository. May be null. */
  protected String mSiteRepositoryLocation;  // note: used by deserialization
  /**
   * The repository itself is not serialized. writeObject records its Nucleus name in
   * mSiteRepositoryLocation, and readObject resolves that name again.
   */
  private transient Repository mSiteRepository;

  /** The name of the item descriptor to find the item for the site */
  private String mSiteConfigurationItemType;

  //-------------------------------------
  // setters/getters
  //-------------------------------------

  /** Sets the repository */
  public void setSiteRepository(Repository pSiteRepository) 
  { 
    mSiteRepository = pSiteRepository; 
  }

  /** Returns the repository */
  public Repository getSiteRepository() 
  { 
    return mSiteRepository; 
  }

  /** Sets the item descriptor name */
  public void setSiteConfigurationItemType(String pSiteConfigurationItemType) 
  { 
    mSiteConfigurationItemType = pSiteConfigurationItemType; 
  }

  /** Returns the item descriptor name */
  public String getSiteConfigurationItemType() 
  { 
    return mSiteConfigurationItemType; 
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns the current site from the SiteContextManager.
   */
  protected Site getWrappedSite()
  {
    // The site is looked up on every call, so each method reflects the current site at that moment
    // rather than a fixed one.
    return SiteContextManager.getCurrentSite();
  }

  /** Returns true if the wrapped site is null. */
  public boolean isNull()
  {
    if (getWrappedSite()==null) { return true; }
    return false;
  }

  //-------------------------------------
  // Methods implementing Site
  // -- forwarded to wrapped Site
  //-------------------------------------

  /**
   * @return the site's ID
   */
  public String getId()
  {
    // Every delegating method fetches the current site separately for its null check and for the
    // call itself.
    if (getWrappedSite()==null) { return null; }
    return getWrappedSite().getId();
  }

  //-------------------------------------
  // Methods implementing RepositoryInfo
  // -- forwarded to wrapped Site
  //-------------------------------------

  /** Returns the wrapped site's repository ID. */
  public String getRepositoryId()
  {
    if (getWrappedSite()==null) { return null; }
    return getWrappedSite().getRepositoryId();
  }

  /** Returns the wrapped site's display name. */
  public String getItemDisplayName() 
  { 
    if (getWrappedSite()==null) { return null; }
    return getWrappedSite().getItemDisplayName(); 
  }

  //-------------------------------------
  // Methods implementing RepositoryItem
  // -- forwarded to wrapped Site
  //-------------------------------------

  /** 
   * Returns the property value of the wrapped site.  Note that the property is 
   * expected to be valid.
   * 
   * @param pPropertyName property to get
   * @return the value of the property
   */
  public Object getPropertyValue (String pPropertyName)
  { 
    if (getWrappedSite()==null || pPropertyName==null) { return null; }
    return getWrappedSite().getPropertyValue (pPropertyName); 
  }

  /** 
   * Returns the item's repository. 
   * 
   * @return the item's repository, null if not set
   */
  public Repository getRepository() 
  { 
    // Unlike the other accessors, this comes from the wrapper's own configuration, not from the
    // current site.
    return getSiteRepository();
  }
  
  /** 
   * Returns the item's descriptor. 
   * 
   * @return the item's descriptor
   * @throws RepositoryException if the repository fails to return it
   */
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException
  { 
    // The descriptor is looked up in that repository by the configured item type. With no
    // repository the result is null, even when a current site exists.
    if (getRepository()==null) { return null; }
    return getRepository().getItemDescriptor
      (getSiteConfigurationItemType()); 
  }

  /** 
   * Just delegates to the wrapped site.
   */
  public boolean isTransient() 
  { 
    // No current site counts as transient.
    if (getWrappedSite()==null) { return true; }
    return getWrappedSite().isTransient();
  }

  /**
   * Just delegates to the wrapped site.
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    // An empty list rather than null when there is no current site.
    if (getWrappedSite()==null) { return Collections.emptyList(); }
    return getWrappedSite().getContextMemberships();
  }
  
  //-------------------------------------
  // serialization methods
  //-------------------------------------

  /** 
   * Stores any properties that are required to be stored during
   * serialization but not implementing java.io.Serializable.
   *
   * @param out ObjectOutputStream (Java serialization)
   * @exception IOException on IO error
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Serialize the repository component.
    if (getSiteRepository()!=null && getSiteRepository() instanceof GenericService) {
      // Only a GenericService has a Nucleus name to record. Otherwise the location keeps its
      // previous value, possibly null, and no repository comes back on reading.
      mSiteRepositoryLocation = ((GenericService)getSiteRepository()).getAbsoluteName();
    }
    // do default serialization
    out.defaultWriteObject();
  }

  /** Restores any properties required to be stored during serialization
   *  but not implementing java.io.Serializable.
   *
   * @param in ObjectInputStream (Java serialization)
   * @exception IOException on IO error
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Reinstantiate the repository data source
    in.defaultReadObject();
    // Restoring needs both a recorded location and a global Nucleus. Without either, the
    // repository stays null after deserialization.
    if (mSiteRepositoryLocation != null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if (nuc != null) {
        // The cast throws ClassCastException if the name resolves to something that is not a
        // Repository.
        Repository siteRepository = (Repository)nuc.resolveName(mSiteRepositoryLocation, null, true);
        setSiteRepository(siteRepository);
      }
    }
  }

}
