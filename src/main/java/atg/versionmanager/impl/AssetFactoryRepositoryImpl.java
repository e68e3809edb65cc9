package atg.versionmanager.impl;

import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.versionmanager.Asset;
import atg.versionmanager.Constants;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.AssetFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The asset factory of a VersionManager whose state is kept in a repository: assets are named
 * by their URIs (versioned repository, item descriptor, id), and the workspace holding an asset
 * is found through the "assetLock" items of the version manager's repository.
 */
public class AssetFactoryRepositoryImpl implements AssetFactory, Serializable, Constants {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/AssetFactoryRepositoryImpl.java#1 $$Change: 651448 $";

  private VersionManager m_versionManager;

  private MutableRepository mRepository;

  //-------------------------------------
  public VersionManager getVersionManager() {
    return m_versionManager;
  }

  public void setVersionManager(VersionManager pVersionManager) {
    m_versionManager = pVersionManager;
    mRepository = pVersionManager.getRepository();
  }

  //-------------------------------------
  /** the asset named by an URI; a version in the URI is dropped */
  public Asset getAsset(VersionManagerURI pURI) {
    if (pURI == null)
      return null;
    return new AssetRepositoryImpl(m_versionManager, mRepository, pURI.getVersionlessURI());
  }

  /** the asset of an item of a versioned repository */
  public Asset getAsset(RepositoryItem pRepositoryItem) throws VersionException {
    if (pRepositoryItem == null)
      return null;
    try {
      return getAsset(VersionManagerURI.getURI(m_versionManager.getName(),
                                               pRepositoryItem.getRepository().getRepositoryName(),
                                               pRepositoryItem.getItemDescriptor().getItemDescriptorName(),
                                               pRepositoryItem.getRepositoryId()));
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /** the asset of a file of a versioned repository file system */
  public Asset getAsset(RepositoryVirtualFile pVirtualFile) throws VersionException {
    if (pVirtualFile == null)
      return null;
    return getAsset(pVirtualFile.getRepositoryItem());
  }

  public Set getAssets(VersionManagerURI pFolderURI) throws VersionException {
    return getAssets(pFolderURI, ALL);
  }

  /**
   * The assets under an URI: the items of the versioned repository it names (part 1), of one
   * item descriptor if the URI names one (part 2), else of all. File assets come from repositories
   * too, so FILE_ASSETS gives an empty set for a repository that backs no versioned file system.
   */
  public Set getAssets(VersionManagerURI pFolderURI, int pRecurse) throws VersionException {
    Set result = new HashSet();
    String repName = pFolderURI.getURIPart(1);
    Repository rep = m_versionManager.getVersionedRepository(repName);
    if (rep == null)
      return result;
    if (pRecurse == FILE_ASSETS && !m_versionManager.isVVFSRepository(m_versionManager.getVersionedRepository(repName)))
      return result;
    String descriptor = pFolderURI.getURIPart(2);
    try {
      String[] names = (descriptor != null && descriptor.length() > 0)
        ? new String[] { descriptor } : rep.getItemDescriptorNames();
      RqlStatement all = RqlStatement.parseRqlStatement("ALL");
      for (int i = 0; i < names.length; i++) {
        RepositoryView view = rep.getView(names[i]);
        RepositoryItem[] items = all.executeQuery(view, null);
        for (int j = 0; items != null && j < items.length; j++)
          result.add(getAsset(items[j]));
      }
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    return result;
  }

  //-------------------------------------
  /** the workspace whose asset lock holds the asset; null if none */
  public Workspace lockedBy(VersionManagerURI pURI) throws VersionException {
    if (pURI == null)
      return null;
    try {
      RepositoryItemDescriptor desc = mRepository.getItemDescriptor(ASSET_LOCK_TYPE_NAME);
      RqlStatement rql = RqlStatement.parseRqlStatement(
        "repositoryName = ?0 AND descriptorName = ?1 AND repositoryId = ?2");
      RepositoryItem[] locks = rql.executeQuery(desc.getRepositoryView(), new Object[] {
        pURI.getURIPart(1), pURI.getURIPart(2), pURI.getVersionlessURI().getNameURIPart() });
      if (locks == null || locks.length == 0)
        return null;
      RepositoryItem ws = (RepositoryItem)locks[0].getPropertyValue("workspace");
      return (ws == null) ? null : m_versionManager.getWorkspaceByID(ws.getRepositoryId());
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /** the workspaces that hold any of the assets */
  public Set lockedBy(Set pAssets) throws VersionException {
    Set result = new HashSet();
    for (Iterator it = pAssets.iterator(); it.hasNext();) {
      Asset asset = (Asset)it.next();
      Workspace ws = lockedBy(asset.getURI());
      if (ws != null)
        result.add(ws);
    }
    return result;
  }
}
