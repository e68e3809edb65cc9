package atg.service.asset;

import atg.repository.RepositoryException;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.exceptions.VersionException;

/**
 * wraps a versioned object, one that is in a version repository, in the EDP
 * sense of the two repositories.
 *
 */
public class VersionedRepositoryAssetWrapper extends RepositoryAssetWrapper
  implements VersionedAssetWrapper
{
  //---------------------------------------------------------------------------
  // constants

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/VersionedRepositoryAssetWrapper.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // member variables

  
  //---------------------------------------------------------------------------
  /** The VersionRepository version of the object being wrapped. */
  private AssetVersion mAssetVersion = null;


  //---------------------------------------------------------------------------
  // Class level

  //---------------------------------------------------------------------------
  /** The only acceptable constructor for this object.
   */
  public VersionedRepositoryAssetWrapper (AssetVersion pAssetVersion) 
    throws VersionException, RepositoryException, AssetResolverException
  {
    // The superclass is given the version's repository item and a URI built from that item alone,
    // with every other argument null. Failures while reading the item or building the URI
    // propagate out of the constructor.
    super (pAssetVersion.getRepositoryItem(), 
      AssetUtils.createAssetURI(
        null, pAssetVersion.getRepositoryItem(), null, null, null, null, null)
    );
    mAssetVersion = pAssetVersion; 
  }

  //***************************************************************************
  // AssetWrapper interface

  //---------------------------------------------------------------------------
  /** get the unique url for this component.
   */
  public String geturi () {
    try {
      // A deleted working item answers with the URI of the version itself instead of the
      // item-based URI. A VersionException while checking is logged, if error logging is on, and
      // the item-based URI is used.
      if (isDeleted()) {
        return (mAssetVersion.getURI().getURIString());
      }
    }
    catch (VersionException exc) {
      if (AssetUtils.getVersionManager().isLoggingError()) {
        AssetUtils.getVersionManager().logError(exc);
      }
    }
    return (super.geturi());
  }

  public String getRawURI () {
    // This always returns the item-based URI built in the constructor, even for deleted items.
    return (super.geturi());
  }
  
  //---------------------------------------------------------------------------
  /** return the Asset, the POJO(plain old java) object representing the actual
   * asset in the application.
   * @return the asset object.
   */
  public Object getAsset() {
    // Unlike the superclass, the asset here is the AssetVersion, not the repository item. getType
    // and getTypeDisplayName still read the item.
    return (mAssetVersion);
  }

  //---------------------------------------------------------------------------
  /** Get the display name for this asset. For example, if this asset represents
   * the repository item "joe", this method would return "joe".
   */
  public String getDisplayName () {
    return (mAssetVersion.getDisplayName());
  }
  
  //***************************************************************************
  // VersionedAssetWrapper methods
  
  //---------------------------------------------------------------------------
  /** return the AssetVersion the object represents. The AssetVersion 
   * object encapsulates the underlying RepositoryItem
   */
  public Object getAssetVersion () {
    return (mAssetVersion);
  }

  //---------------------------------------------------------------------------
  /** Returns true if this is a newly added item in a working version.
   */
  public boolean isAdded () throws VersionException {
    // Only a WorkingVersion can report added, deleted or up to date. Any other AssetVersion
    // answers false to all three.
    return ((mAssetVersion instanceof WorkingVersion)
            ?((WorkingVersion)mAssetVersion).isAdded() 
            :false);
  }

  //---------------------------------------------------------------------------
  /** Returns true if this is a item that has been deleted in a working version.
   */
  public boolean isDeleted () throws VersionException {
    return ((mAssetVersion instanceof WorkingVersion)
            ?((WorkingVersion)mAssetVersion).isDeleted() 
            :false);
  }

  //---------------------------------------------------------------------------
  /** Returns true if this item is up to date with the version of the parent
   * version.
   */
  public boolean isUpToDate () {
    return ((mAssetVersion instanceof WorkingVersion)
            ?((WorkingVersion)mAssetVersion).isUpToDate() 
            :false);
  }

} // end VersionedRepositoryAssetWrapper
