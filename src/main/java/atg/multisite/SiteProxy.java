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

/** This class is used as a layer of indirection to the actual site in the SiteRepository.
 *  Only the site id and the Nucleus path of the adapter are serialized; the actual
 *  site data is fetched through RepositorySiteStorageAdapter once the proxy has been
 *  deserialized on the target system.
 */
public class SiteProxy
  implements atg.multisite.Site
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteProxy.java#2 $$Change: 651448 $";
  
  
  protected String mId;
  /**
   * Transient, so only mAdapterLocation survives serialization; readObject resolves the adapter
   * again through Nucleus on the receiving side.
   */
  protected transient RepositorySiteStorageAdapter mAdapter;
  /** used just for serializing the adapter instance */
  private String mAdapterLocation;
  
  /** Creates a new instance of SiteProxy */
  public SiteProxy (String pId, RepositorySiteStorageAdapter pAdapter)
  {
    mId = pId;
    mAdapter = pAdapter;
  }

  /** Get the id of this site proxy.
   * @return Real site id.
   */
  public String getId () {
    return mId;
  }
  
  /**
   * Each call fetches the site anew from the adapter, and nothing is cached here. Returns null
   * when the adapter or ID is missing, or when the lookup fails after logging through the adapter.
   */
  protected Site getSite () {
    if ((mAdapter == null) || (mId == null)) return null;
    
    Site oSite = null;
    
    try{
      oSite = mAdapter.getSiteViaProxy(mId);
    }catch(SiteContextException e){
      mAdapter.logError(e);
    }
    
    return oSite;
  }

  //-----------------------------------
  // Site interface methods
  //-----------------------------------
  public RepositoryItemDescriptor getItemDescriptor () throws RepositoryException {
    // When no site is found, the Site methods answer with defaults: null, true for isTransient, or
    // an empty list for memberships.
    if (getSite() == null) return null;
    return getSite().getItemDescriptor();
  }

  public Object getPropertyValue (String pPropertyName) {
    if (getSite() == null) return null;
    return getSite().getPropertyValue(pPropertyName);
  }

  public Repository getRepository () {
    if (getSite() == null) return null;
    return getSite().getRepository();
  }

  public String getRepositoryId () {
    if (getSite() == null) return null;
    return getSite().getRepositoryId();
  }

  public boolean isTransient () {
    if (getSite() == null) return true;
    return getSite().isTransient();
  }

  public String getItemDisplayName () {
    if (getSite() == null) return null;
    return getSite().getItemDisplayName();
  }

  public Collection<String> getContextMemberships () throws RepositoryException {
    if (getSite() == null) return Collections.EMPTY_LIST;
    return getSite().getContextMemberships();
  }
  
  //------------------------------------
  // Store the adapter's absolute name before serialization
  //------------------------------------
  private void writeObject(ObjectOutputStream out) throws IOException
  {  
    // Extract the serializable info from the adapter so we can retrieve it later.
    if (mAdapter != null && mAdapter instanceof GenericService)
      mAdapterLocation = mAdapter.getAbsoluteName(); 

    // now write out the default serialized state of this object
    out.defaultWriteObject();
  }

  //------------------------------------
  // Use the adapter's absolute name to retrieve it from the new servers Nucleus location
  //------------------------------------
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // first reinstantiate the object
    in.defaultReadObject();

    // If no location was saved, or no global Nucleus exists, mAdapter stays null and every Site
    // method returns its default. No location is saved when the adapter was null or was not a
    // GenericService.
    if (mAdapterLocation != null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if (nuc != null) {
        RepositorySiteStorageAdapter adapter = (RepositorySiteStorageAdapter) 
                              nuc.resolveName(mAdapterLocation, null, true);
        mAdapter = adapter;
      }
    }
  }
}
