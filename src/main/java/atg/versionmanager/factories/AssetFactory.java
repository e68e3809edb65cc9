package atg.versionmanager.factories;

import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.Set;

/**
 * Interface for asset-based factory operations.  Provides factory methods for creating Asset
 * objects.
 *
 *
 **/
public interface AssetFactory extends Factory {
	/**
	 * Lookups report absence in different ways. getAsset by URI returns null for an unknown asset,
	 * while the repository-item and virtual-file overloads report failure through
	 * VersionException. getAssets and both lockedBy methods may throw the unchecked
	 * UnsupportedOperationException, so callers should handle implementations that do not provide
	 * them. The returned Sets are raw types, so callers cast each element.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/AssetFactory.java#2 $$Change: 651448 $";

	/**
	 * Retrieves an asset object based on the URI.
	 * 
	 * @param pURI
	 *            a <code>VersionManagerURI</code> which identifies the asset. The asset must already exist in Version
	 *            Manager.
	 * @return a <code>Asset</code> object if the asset exists; <code>null</code> otherwise.
	 */
	public Asset getAsset(VersionManagerURI pURI);

	/**
	 * Retrieves an asset object based on the repository item. The repository item must be based upon a repository
	 * defined as a "Content" repository within the AssetManager. If that is not the case then the asset cannot be retrieved
	 * and returned with all of its attributes.
	 * 
	 * @param pRepositoryItem
	 *            a <code>RepositoryItem</code> based on an asset
	 * @return an <code>Asset</code> object based on the provided item.
	 * @exception VersionException
	 *                if an error occurs
	 */
	public Asset getAsset(RepositoryItem pRepositoryItem) throws VersionException;

	/**
	 * Retrieves an asset object based on the VFS file.
	 * 
	 * @param pVirtualFile
	 *            a <code>RepositoryVirtualFile</code> based on an asset
	 * @return an <code>Asset</code> object based on the provided item.
	 * @exception VersionException
	 *                if an error occurs
	 */
	public Asset getAsset(RepositoryVirtualFile pVirtualFile) throws VersionException;
	
	/**
	 * Retrieves set of current Assets contained within the specified folder.
	 * 
	 * @param pFolderURI a <code>VersionManagerURI</code> containing the URI of a directory
	 * @return a <code>Set</code> of all assets in the repository visible from the attached user's workspace and matching
	 * the criteria, or an empty set if none exist
	 * @exception UnsupportedOperationException operation not supported
	 */	
	public Set getAssets(VersionManagerURI pFolderURI) throws VersionException;

	/**
	 * Retrieves set of current Assets contained within the specified folder.
	 * 
	 * @param pFolderURI a <code>VersionManagerURI</code> containing the URI of a directory
	 * @param pRecurse an <code>int</code> value indicating whether child folders should be searched
	 * @return a <code>Set</code> of all assets in the repository visible from the attached user's workspace and matching
	 * the criteria, or an empty set if none exist
	 * @exception UnsupportedOperationException operation not supported
	 */	
	public Set getAssets(VersionManagerURI pFolderURI, int pRecurse) throws VersionException;

    /**
     * Returns the Workspace that has the specified asset locked.
     * @param pURI a <code>VersionManagerURI</code> value
     * @return a <code>Workspace</code> value
     * @exception VersionException if an error occurs
     * @exception UnsupportedOperationException operation not supported
     */
    public Workspace lockedBy(VersionManagerURI pURI) throws VersionException;

    /**
     * Returns the Workspace that has the set of specified assets locked.
     * @param pAssets a <code>Set</code> value
     * @return a <code>Set</code> value
     * @exception VersionException if an error occurs
     * @exception UnsupportedOperationException operation not supported
     */
    public Set lockedBy(Set pAssets) throws VersionException;
}
