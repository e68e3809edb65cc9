package atg.service.asset;

import atg.naming.NameContext;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

/**
 * wrapper of Nucleus components.
 *
 */
public class NucleusAssetWrapper extends AssetInfoImpl implements AssetWrapper {
  //---------------------------------------------------------------------------
  // constants

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/NucleusAssetWrapper.java#2 $$Change: 651448 $";
  
  /** Asset family of Nucleus components. */
  public static final String ASSET_FAMILY = "nucleus";


  // asset type names
  //---------------------------------------------------------------------------
  /** Name constant for marking a nucleus namecontext in the Asset Table. */
  public static String TYPE_NAME_CONTEXT = "nameContext";
  /** Name constant for marking a nucleus component in the Asset Table. */
  public static String TYPE_COMPONENT = "component";

  //---------------------------------------------------------------------------
  // member variables


  //---------------------------------------------------------------------------
  /** the Asset object, resolved from the Nucleus path when the wrapper is
      created. */
  private Object mNucleusComponent = null;

  /** the components nucleus path */
  private String mNucleusPath = null;

  //---------------------------------------------------------------------------
  // Class level

  //---------------------------------------------------------------------------
  /** Create asset wrapper
   * @param pURI the URI for the component
   * @param pNucleusPath the Nucleus component path for this object
   */
  public NucleusAssetWrapper (String pURI, String pNucleusPath) {
    super (pURI);
    mNucleusPath = pNucleusPath;
    // The component is resolved once, here, and never again. A path that does not resolve leaves
    // the asset null for the life of the wrapper, and later changes in Nucleus are not picked up.
    mNucleusComponent = Nucleus.getGlobalNucleus().resolveName(mNucleusPath);
  } // end NucleusAssetWrapper() constructor

  //***************************************************************************
  // AssetWrapper interface

  //---------------------------------------------------------------------------
  /** return the Asset, the POJO(plain old java) object representing the actual
   * asset in the application.
   * @return the asset object.
   */
  public Object getAsset () {
    return (mNucleusComponent);
  }

  //---------------------------------------------------------------------------
  /** Get the display name for this asset. For example, if this asset represents
   * the repository item "joe", this method would return "joe".
   */
  public String getDisplayName () {
    if (mNucleusComponent == null) {
      // An unresolved path is shown with its path in brackets, for example "(/my/Comp) not found".
      return ("(" + mNucleusPath + ") not found");
    }
    else if (mNucleusComponent instanceof GenericService) {
      // GenericService is tested before NameContext, so an object that is both is named by its
      // GenericService name.
      return ((GenericService)mNucleusComponent).getName();
    }
    else if (mNucleusComponent instanceof NameContext) {
      return ((NameContext)mNucleusComponent).getName();
    }
    return mNucleusPath.substring(mNucleusPath.lastIndexOf("/") + 1);
  }

  //---------------------------------------------------------------------------
  /** get the asset type for the wrapped component.
   */
  public String getType () {
    // The type is the fully qualified Java class name of the resolved object, not
    // TYPE_NAME_CONTEXT or TYPE_COMPONENT. An unresolved path keeps the inherited type.
    if (mNucleusComponent == null) {
      return (super.getType());
    }
    return (mNucleusComponent.getClass().getName());
  }

  /** Get a more detailed displayable type name.
   */
  public String getTypeDisplayName () {
    // No separate display form exists, so this is the same value as getType.
    return (getType());
  }

  //---------------------------------------------------------------------------
  /**
   * get the asset type family
   */
  public String getAssetFamily() {
    return (ASSET_FAMILY);
  }
  
  //***************************************************************************
  // Object operations
  
  //---------------------------------------------------------------------------
  /** Return a string representation of the object.
   */
  public String toString () {
    return (super.toString() + " displayName: " + getDisplayName() +
            " asset: " + getAsset());
  } 
} // end NucleusAssetWrapper
