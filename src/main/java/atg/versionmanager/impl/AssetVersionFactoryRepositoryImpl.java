package atg.versionmanager.impl;

import atg.repository.MutableRepository;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Constants;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.AssetVersionFactory;
import atg.versionmanager.util.Messages;

import java.io.Serializable;
import java.util.Set;

/**
 * This implementation of AssetVersionFactory which uses the repository
 */
public class AssetVersionFactoryRepositoryImpl implements AssetVersionFactory, Serializable, Constants {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/AssetVersionFactoryRepositoryImpl.java#2 $$Change: 651448 $";

  /**
   * Resource bundle name.
   */
  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";

  /**
   * Error messages.
   */
  private static Messages mFormatter = new Messages(RESOURCE_BUNDLE_NAME);

  // ---------------------------------------------------------------------------
  /**
   * The versionManager
   */
  private VersionManager m_versionManager;

  // ---------------------------------------------------------------------------
  /**
   * The repository
   */
  private MutableRepository mRepository;

  // -------------------------------------
  /**
   * Returns the asset version for the given asset URI on the given development
   * line, or null if there is none.
   */
  public AssetVersion getAssetVersion(VersionManagerURI assetURI, VersionManagerURI developmentLineURI)
      throws VersionException {

    // Verify that the assetURI belongs to this version manager.
    //
    if (m_versionManager.getURI().isParentOfURI(assetURI)) {
      // * We have an asset version URI
      // Check if the development line is a workspace
      //
      Workspace ws = m_versionManager.getWorkspace(developmentLineURI);
      // A URI that resolves to a workspace asks for a working version; any other line gets an
      // asset version on that codeline.
      if (ws != null) {
        // * We have a working version.
        //
        WorkingVersionRepositoryImpl workingVersion =
          new WorkingVersionRepositoryImpl(assetURI, null, m_versionManager, mRepository, ws);
        // The working version is built first and then checked; a null VersionID means none exists
        // in the workspace, reported as null.
        VersionID vid = workingVersion.getVersion();
        if(vid == null) {
          workingVersion = null;
        }
        return workingVersion;
      }
      else {
        // * We have an asset version.
        // We'll look for a specified version in the codeline
        //
        AssetVersionRepositoryImpl assetVersion =
          new AssetVersionRepositoryImpl(m_versionManager, mRepository, assetURI, null, developmentLineURI);
        // Same rule on a codeline: with no VersionID the asset has no version there, and null is
        // returned.
        VersionID vid = assetVersion.getVersion();
        if(vid == null) {
          assetVersion = null;
        }
        return assetVersion;
      }
    }
    else {
      // * We do not have an AssetVersion URI
      // Return null
      //
      return null;
    }
  }

  /**
   * @return the asset version.
   */
  public AssetVersion getAssetVersion(Asset asset, VersionManagerURI developmentLineURI) throws VersionException {
    // Both Asset overloads reduce to the URI form; a null asset, or a null line below, throws
    // NullPointerException.
    return getAssetVersion(asset.getURI(), developmentLineURI);
  }

  // -------------------------------------
  /**
   * Returns the asset version on the specified codeline. This may be null if the
   * asset version doesn't exist on the codeline.
   * 
   * @return the asset version.
   */
  public AssetVersion getAssetVersion(Asset asset, DevelopmentLine line) throws VersionException {
    return getAssetVersion(asset.getURI(), line.getURI());
  }

  // -------------------------------------
  /**
   * Returns the AssetVersion corresponding to the specified URI on a current
   * "branch" (AKA codeline or workspace) determined by the current
   * WorkingContext. If no context, then this defaults to the main codeline.
   * 
   * @return the asset version.
   */
  public AssetVersion getAssetVersion(VersionManagerURI assetURI) throws VersionException {
    // get the current context. If there is none, use the main codeline.
    DevelopmentLine current = WorkingContext.getCurrentDevelopmentLine();
    // Same fallback as getAssetVersion(Asset) below, so the result depends on the caller's working
    // context; keep the two in step.
    if (current == null)
      current = m_versionManager.getMainBranch();

    return getAssetVersion(assetURI, current.getURI());
  }

  // -------------------------------------
  /**
   * @return the asset version.
   */
  public AssetVersion getAssetVersion(Asset asset) throws VersionException {
    // get the current context. If there is none, use the main codeline.
    DevelopmentLine current = WorkingContext.getCurrentDevelopmentLine();
    if (current == null)
      current = m_versionManager.getMainBranch();

    return getAssetVersion(asset.getURI(), current.getURI());
  }

  // -------------------------------------------------------------------------------
  /**
   * Returns a set of the asset versions on the specified development line.
   * 
   * @return the set of asset versions.
   * 
   * @see #getCurrentAssetVersions(VersionManagerURI, int)
   */
  public Set getCurrentAssetVersions(VersionManagerURI developmentLineURI) throws VersionException {
    // Passes zero as whichOnes; the development line decides what that selects.
    return getCurrentAssetVersions(developmentLineURI, 0);
  }

  // -------------------------------------------------------------------------------
  /**
   * Gets a set of the asset versions on the specified development line.
   * 
   * @param developmentLineURI
   *          The URI of the development line.
   * @param whichOnes
   *          Indicates which set of asset/working versions is to be returned.
   * @return the set of asset versions.
   */
  public Set getCurrentAssetVersions(VersionManagerURI developmentLineURI, int whichOnes) throws VersionException {
    // An unknown development line URI raises an error rather than giving an empty set.
    DevelopmentLine line = m_versionManager.getLine(developmentLineURI);
    if (line == null) {
      // There is no development line associated with the given uri
      throw new VersionException(mFormatter.format("ERR_DEV_LINE_IS_NULL"));
    }
    return line.getCurrentAssetVersions(whichOnes);
  }

  public VersionManager getVersionManager() {
    return m_versionManager;
  }

  public void setVersionManager(VersionManager manager) {
    m_versionManager = manager;
    // Setting the manager also replaces the repository with the manager's, so call setRepository
    // afterwards to use a different one.
    mRepository = manager.getRepository();
  }

  public void setRepository(MutableRepository pRepository) {
    // Overwritten by a later setVersionManager call; the order of the two setters matters.
    mRepository = pRepository;
  }

}
