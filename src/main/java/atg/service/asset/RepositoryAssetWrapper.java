package atg.service.asset;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * wrapper of repository assets.
 *
 */
public class RepositoryAssetWrapper extends AssetInfoImpl implements AssetWrapper {
  //---------------------------------------------------------------------------
  // constants

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/RepositoryAssetWrapper.java#2 $$Change: 651448 $";

  /** Asset family of items inside Repository assets. */
  public static final String ASSET_FAMILY = "RepositoryItem";


  //---------------------------------------------------------------------------
  // member variables


  //---------------------------------------------------------------------------
  /** the Asset object, the wrapped repository item. */
  private RepositoryItem mRepositoryItem = null;


  //---------------------------------------------------------------------------
  // Class level

  //---------------------------------------------------------------------------
  /** Create asset wrapper
   * @param pURI the URI for the Repository item
   * @param pRepositoryItem the Repository item that is wrapped.
   */
  public RepositoryAssetWrapper (RepositoryItem pRepositoryItem, String pURI) {
    // The arguments come in the order item then URI, which is the reverse of NucleusAssetWrapper.
    super (pURI);
    mRepositoryItem = pRepositoryItem;
  } // end RepositoryAssetWrapper() constructor

  //***************************************************************************
  // AssetWrapper interface

  //---------------------------------------------------------------------------
  /** return the Asset, the POJO(plain old java) object representing the actual
   * asset in the application.
   * @return the asset object.
   */
  public Object getAsset () {
    return (mRepositoryItem);
  }

  //---------------------------------------------------------------------------
  /** Get the display name for this asset. For example, if this asset represents
   * the repository item "joe", this method would return "joe".
   */
  public String getDisplayName () {
    // The item is not checked for null, so the wrapper must be built with a real item.
    return mRepositoryItem.getItemDisplayName();
  }

  //---------------------------------------------------------------------------
  /** get the asset type for the wrapped component.
   */
  public String getType () {
    try {
      return (mRepositoryItem.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      // getType declares no checked exceptions, so a repository failure is rethrown unchecked with
      // the original as its cause.
      throw new RuntimeException(exc);
    }
  }

  /** Get a more detailed displayable type name.
   */
  public String getTypeDisplayName () {
    try {
      // The type display name comes from the item descriptor through AssetUtils, not from
      // getType's descriptor name.
      return (AssetUtils.getRepositoryItemDescriptorDisplayName(
        mRepositoryItem.getItemDescriptor()));
    }
    catch (RepositoryException exc) {
      throw new RuntimeException(exc);
    }
  }

  /** Get the "path" (for display) of the object containing this asset.
   *  If the object adheres to the Nucleus nested resource model, this path
   *  will be the Nucleus path of the container.
   */
  public String getContainerPath () {
    // A repository that is a GenericService gives its absolute Nucleus name as the container path.
    // Any other repository falls back to the inherited container path.
    if (mRepositoryItem.getRepository() instanceof GenericService) {
      GenericService svc = (GenericService)mRepositoryItem.getRepository();
      return svc.getAbsoluteName();
    }      
    else {
      return super.getContainerPath();
    }
  }  

  //***************************************************************************
  // Object operations
  
  //---------------------------------------------------------------------------
  /** Return a string representation of the object.
   */
  public String toString () {
    return (super.toString() + " displayName: " + getDisplayName() +
            " asset: " + getAsset().toString ());
  } 
} // end RepositoryAssetWrapper
