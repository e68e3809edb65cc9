package atg.service.asset;

import atg.versionmanager.exceptions.VersionException;

/** The versioned interface defines methods that are necessary to work with the
 * versioned object. The asset object for versioned IAsset objects is often
 * a AssetVersion object encapsulating the underlying asset object.
 *
 */
public interface VersionedAssetWrapper extends AssetWrapper {
  /**
   * For the added, deleted and up-to-date queries, only the first two may throw VersionException.
   * Callers of isUpToDate get no checked exception.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/VersionedAssetWrapper.java#2 $$Change: 651448 $";

  //***************************************************************************
  // Version specific
   
  //---------------------------------------------------------------------------
  /** return the AssetVersion the object represents. The AssetVersion 
   * object encapsulates the underlying RepositoryItem
   */
  public Object getAssetVersion ();
        
  //---------------------------------------------------------------------------
  /** Returns true if this is a newly added item in a working version.
   */
  public boolean isAdded () throws VersionException;

  //---------------------------------------------------------------------------
  /** Returns true if this is a item that has been deleted in a working version.
   */
  public boolean isDeleted () throws VersionException;

  //---------------------------------------------------------------------------
  /** Returns true if this item is up to date in a working version.
   */
  public boolean isUpToDate ();
} // end VersionedAssetWrapper
