package atg.service.asset;

import atg.repository.RepositoryException;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;

/**
 * wrapper of VirtualFile assets.
 *
 */
public class VirtualFileAssetWrapper extends AssetInfoImpl
  implements AssetWrapper
{
  //---------------------------------------------------------------------------
  // constants

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/VirtualFileAssetWrapper.java#2 $$Change: 651448 $";

  /** Asset family of VirtualFile assets. */
  public static final String ASSET_FAMILY = "VirtualFile";

  //---------------------------------------------------------------------------
  // member variables


  //---------------------------------------------------------------------------
  /** the Asset object, the wrapped VirtualFile. */
  private VirtualFile mVirtualFile = null;


  //---------------------------------------------------------------------------
  // Class level

  //---------------------------------------------------------------------------
  /** Create asset wrapper
   * @param pURI the URI for the VirtualFile
   * @param pVirtualFile the VirtualFile that is wrapped.
   */
  public VirtualFileAssetWrapper (VirtualFile pVirtualFile, String pURI) {
    // The arguments come in the order file then URI.
    super (pURI);
    mVirtualFile = pVirtualFile;
  } // end VirtualFileAssetWrapper() constructor

  //***************************************************************************
  // AssetWrapper interface

  //---------------------------------------------------------------------------
  /** return the Asset, the POJO(plain old java) object representing the actual
   * asset in the application.
   * @return the asset object.
   */
  public Object getAsset() {
    return (mVirtualFile);
  }

  //---------------------------------------------------------------------------
  /** Get the display name for this asset. For example, if this asset represents
   * the repository item "joe", this method would return "joe".
   */
  public String getDisplayName () {
    return mVirtualFile.getName();
  }

  //---------------------------------------------------------------------------
  /** get the asset type for the wrapped component.
   */
  public String getType () {
    // Repository-backed files use their item descriptor's name. Every other VirtualFile keeps the
    // inherited type, as getTypeDisplayName does.
    if (!(mVirtualFile instanceof RepositoryVirtualFile)) {
      return (super.getType());
    }
    RepositoryVirtualFile rvf = (RepositoryVirtualFile)mVirtualFile;
    try {
      return (rvf.getRepositoryItem().getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      // A repository failure is rethrown unchecked because getType declares no checked exceptions.
      throw new RuntimeException(exc);
    }
  }
  
  //---------------------------------------------------------------------------
  /** Get the type displayname. If this is a repository file, use the display
   * name of its item descriptor.
   */
  public String getTypeDisplayName () {
    // Repository-backed files use the bean descriptor's display name of their item descriptor.
    // Every other VirtualFile keeps the inherited type display name.
    if (mVirtualFile instanceof RepositoryVirtualFile) {
      RepositoryVirtualFile rvf = (RepositoryVirtualFile)mVirtualFile;
      try {
        return (rvf.getRepositoryItem().getItemDescriptor().
                getBeanDescriptor().getDisplayName());
      }
      catch (RepositoryException exc) {
        throw new RuntimeException(exc);
      }
    }    
    else {
      return (super.getTypeDisplayName());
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
} // end VirtualFileAssetWrapper
