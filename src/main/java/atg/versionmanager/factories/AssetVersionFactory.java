package atg.versionmanager.factories;

import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * Resolves AssetVersion objects in two ways: from an asset together with a development line, given
 * either as a URI or as an object, or from a single URI or Asset with no line. The
 * getCurrentAssetVersions pair parallels AssetFactory.getAssets. pRecurse is an int rather than a
 * boolean, so the implementation decides which values it accepts.
 */
public interface AssetVersionFactory extends Factory {
	/**
	 * As an interface field this is implicitly static and final.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/AssetVersionFactory.java#2 $$Change: 651448 $";

	/**
	 * Retrieves a specific asset version object from the asset and line URIs.
	 * 
	 * @param pAssetURI a <code>VersionManagerURI</code> which identifies the asset.
	 * @param pLineURI a <code>VersionManagerURI</code> which identifies the development line.
	 * @return an <code>AssetVersion</code> object
	 * @exception VersionException if an error occurs retrieving the asset
	 */
	public AssetVersion getAssetVersion(VersionManagerURI pAssetURI,
			VersionManagerURI pLineURI) throws VersionException;

	/**
	 * Retrieves a specific asset version object from the asset and line URIs.
	 * 
	 * @param pAssetVersion an <code>Asset</code> which identifies the asset.
	 * @param pLineURI a <code>VersionManagerURI</code> which identifies the development line.
	 * @return an <code>AssetVersion</code> object
	 * @exception VersionException if an error occurs retrieving the asset
	 */
	public AssetVersion getAssetVersion(Asset pAssetVersion,
			VersionManagerURI pLineURI) throws VersionException;
	

	/**
	 * Retrieves a specific asset version object from the asset and line
	 * 
	 * @param pAssetVersion
	 *            an <code>Asset</code> which identifies the asset.
	 * @param pLineURI
	 *            a <code>DevelopmentLine</code> object.
	 * @return an <code>AssetVersion</code> object
	 * @exception VersionException
	 *                if an error occurs retrieving the asset
	 */
	public AssetVersion getAssetVersion(Asset pAssetVersion,
			DevelopmentLine pLineURI) throws VersionException;

	/**
	 * Retrieves a specific asset version object from the asset version URI.
	 * 
	 * @param pAssetVersionURI a <code>VersionManagerURI</code> which identifies the asset.
	 * @return an <code>AssetVersion</code> object
	 * @exception VersionException if an error occurs retrieving the asset
	 */
	public AssetVersion getAssetVersion(VersionManagerURI pAssetVersionURI)
			throws VersionException;

	/**
	 * Retrieves a specific asset version object from the asset version .
	 * 
	 * @param pAssetVersion an <code>Asset</code> which contains the asset.
	 * @return an <code>AssetVersion</code> object
	 * @exception VersionException if an error occurs retrieving the asset
	 */
	public AssetVersion getAssetVersion(Asset pAssetVersion)
			throws VersionException;
	
	/**
	 * Retrieves set of current Assets contained within the specified folder.
	 * 
	 * @param pFolderURI a <code>VersionManagerURI</code> containing the URI of a directory
	 * @return a <code>Set</code> of all assets in the repository visible from the attached user's workspace and matching
	 * the criteria, or an empty set if none exist
	 * @exception UnsupportedOperationException operation not supported
	 */	
	public Set getCurrentAssetVersions(VersionManagerURI pFolderURI) throws VersionException;

	/**
	 * Retrieves set of current Assets contained within the specified folder.
	 * 
	 * @param pFolderURI a <code>VersionManagerURI</code> containing the URI of a directory
	 * @param pRecurse an <code>int</code> value indicating whether child folders should be searched
	 * @return a <code>Set</code> of all assets in the repository visible from the attached user's workspace and matching
	 * the criteria, or an empty set if none exist
	 * @exception UnsupportedOperationException operation not supported
	 */	
	public Set getCurrentAssetVersions(VersionManagerURI pFolderURI, int pRecurse) throws VersionException;
	

}
