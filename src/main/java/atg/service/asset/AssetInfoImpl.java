package atg.service.asset;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.versionmanager.VersionManager;
import atg.vfs.VirtualFileSystem;

import java.util.Collection;

/**
 * The family is decided by the resolved container component. A Repository gives repository item
 * parts, and a VirtualFileSystem gives a file path. Any other component makes getId,
 * getAssetFamily and getTypeDisplayName throw, while getType returns null.
 */
public class AssetInfoImpl implements AssetInfo {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetInfoImpl.java#2 $$Change: 651448 $";

    private String mURI = null;
    private String[] mURIParts = null;

    private Object mComponent = null;


    public AssetInfoImpl(String pURI) {
        // Defaults to '/' as the separator; use the other constructor to specify one.
        this(pURI, '/');
    }

    /**
     * The container component is resolved once here. Every later getter relies on that result and
     * never resolves it again.
     */
    public AssetInfoImpl(String pURI, char pSeparator) {
        mURI = pURI;
        AssetResolverImpl assetResolver = AssetUtils.getAssetResolver();
        mURIParts = AssetUtils.parseURI(mURI, pSeparator);

        mComponent = assetResolver.getAssetSourceComponent(AssetUtils.getURIComponentName(mURIParts));
    }

    //-------------------------------------
    /**
     * Get the asset's id with respect to its asset family and its container.
     * @return the asset's id
     */
    public String getId() {
        if (mComponent instanceof Repository) {
            return AssetUtils.getURIItemId(mURIParts);
        }
        else if (mComponent instanceof VirtualFileSystem) {
            return AssetUtils.getURIVirtualFile(mURIParts);
        }
        else {
            throw new RuntimeException(Resources.getString("AssetInfoImpl.1") + mURI);
        }
    }

    //-------------------------------------
    /**
     * Returns the asset's asset family.
     * @return the asset family this asset belongs to
     */
    public String getAssetFamily() {
        if (mComponent instanceof Repository) {
            return "RepositoryItem";
        }
        else if (mComponent instanceof VirtualFileSystem) {
            return "VirtualFile";
        }
        else {
            throw new RuntimeException(Resources.getString("AssetInfoImpl.2") + mURI + Resources.getString("AssetInfoImpl.3"));
        }
    }

    //-------------------------------------
    /**
     * Return the asset's type if it has one.
     */
    public String getType() {
        if (mComponent instanceof Repository) {
            return AssetUtils.getURIItemDescriptorName(mURIParts);
        }
        else if (mComponent instanceof VirtualFileSystem) {
            return Resources.getString("CantDetermineFileTypeInAssetInfo");
        }

        return null;
    }

    //-------------------------------------
    /**
     * Return the asset's "display type" if it has one.
     * When displaying the type of an asset in a UI it is
     * sometimes desirable to use an alternative value to
     * the actual internal ATG type. For example in a UI it
     * would be nicer to display "Static Html Page" where the
     * internal ATG says "contentitem".
     *
     * @return the asset type to use in a UI
     */
    public String getTypeDisplayName() {
        if (mComponent instanceof Repository) {
            try {
                return ((Repository)mComponent).
                    getItemDescriptor(AssetUtils.getURIItemDescriptorName(mURIParts)).
                    getBeanDescriptor().
                    getDisplayName();
            }
            catch (RepositoryException e) {
                // Wrapped in an unchecked exception because the interface method declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
        else if (mComponent instanceof VirtualFileSystem) {
            // No display type is determined for virtual files.
            return null;
        }
        else {
            throw new RuntimeException(Resources.getString("AssetInfoImpl.4") + mURI + Resources.getString("AssetInfoImpl.5"));
        }
    }

    //-------------------------------------
    /**
     * returns the fully qualified URI for the asset.
     */
    public String geturi() {
        return mURI;
    }

    //-------------------------------------
    /**
     * Returns the name of the container that the asset is in.
     * @return the name of the container the asset lives in
     */
    public String getContainerName() {
        return AssetUtils.getURIComponentName(mURIParts);
    }

    //-------------------------------------
    /**
     * Returns the path of the asset's container.
     * @return the path of the container the asset lives in
     */
    public String getContainerPath() {
        if (mComponent instanceof VirtualFileSystem) {
            // See if there is a single VersionManager. If not use the EPublishing one.
            Collection vms = AssetUtils.getAssetResolver().getVersionManagers();
            VersionManager vm = null;
            // With exactly one version manager it is used directly. Otherwise the named component
            // is looked up, and if that yields null the method falls through to the GenericService
            // check.
            if (vms.size() == 1) {
                vm = (VersionManager) vms.iterator().next();
            }
            else {
                vm = (VersionManager)AssetUtils.getAssetResolver()
                    .resolveName("/atg/epub/version/VersionManagerService");
            }

            if (vm != null) {
                return vm.getVersionedVirtualFileSystemPath(getContainerName());
            }
        }

        if (mComponent instanceof GenericService) {
            return ((GenericService)mComponent).getAbsoluteName();
        }

        // Reached for a non-service component, or for a file system that is not a GenericService
        // and has no version manager.
        throw new RuntimeException(Resources.getString("AssetInfoImpl.6"));
    }

    @Override
    public String toString() {
        // Calls getContainerPath and getAssetFamily, so this throws for the same components those
        // getters reject.
        return "uri: " + geturi() + " containerPath: " + getContainerPath() + " typeDisplayName: " + getTypeDisplayName() + " assetFamily: " + getAssetFamily();
    }

}   /* end class AssetInfoImpl */
