package atg.multisite;

/**
 * Interface for a storage-specific SiteStorageAdapter.
 */
public interface SiteStorageAdapter
{
   /**
    * A null result from getSite or getSitesByType means not found. Failures of the backing store
    * surface as SiteContextException instead.
    */
   static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteStorageAdapter.java#2 $$Change: 651448 $";

   //-------------------------------------
   // methods
   //-------------------------------------

   /** 
    * Returns the Site in the adapter backing store with the given site id or null
    * if not available 
    */
   public Site getSite(String pSiteId) 
     throws SiteContextException;

   /**
    * Returns the Sites in the adapter backing store with the given type
    * or null if not available
    */
   public Site[] getSitesByType(String pSiteType) 
     throws SiteContextException;
     
   /** Returns all Sites in the adapter backing store */
   public Site[] getAllSites() 
     throws SiteContextException;
}
