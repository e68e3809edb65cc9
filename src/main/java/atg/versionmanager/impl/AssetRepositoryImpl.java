package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Constants;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.util.Messages;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the Asset interface that lives totally in the repository.
 */
public class AssetRepositoryImpl extends ManagedElementRepositoryImpl implements Asset, Serializable, Constants {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/AssetRepositoryImpl.java#2 $$Change: 651448 $";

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
   * Generates an AssetRepositoryImpl.
   */
  public AssetRepositoryImpl(VersionManager vm, MutableRepository pRepository, VersionManagerURI id) {
    // The version manager, repository and URI go to the superclass, and every lookup below goes
    // through them.
    super(vm, pRepository, id);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the asset version on the specified codeline. This may be null if the
   * asset version doesn't exist on the codeline.
   * 
   * @return the asset version.
   */
  public AssetVersion getVersion(DevelopmentLine line) throws VersionException {
    // A null line throws NullPointerException here, before the version manager is asked; a line
    // where the asset has no version gives null.
    return m_versionManager.getAssetVersion(this, line.getURI());
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the asset version on the main line.
   * 
   * @return the asset version on the main line.
   */
  public AssetVersion getMainVersion() throws VersionException {
    Branch main = m_versionManager.getMainBranch();
    return getVersion(main);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the working version of the asset in the given workspace.
   * 
   * @return the working version.
   */
  public WorkingVersion getWorkingVersion(Workspace workspace) {
    return workspace.getWorkingVersion(this);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns a list of the versions of the asset. The versions are returned as
   * AssetVersions; editable (working) versions are not included.
   * 
   * @return the list of version of this asset.
   */
  public List getAllVersions() throws VersionException {
    List itemList = new LinkedList();

    // Get the list of versions of the asset.
    //
    try {
      // Every branch below must set rep, itemDescriptorName and VHID, because the container lookup
      // after them uses all three.
      Repository rep = null;
      String itemDescriptorName = null;
      String VHID = null;

      // if this is the URI repository URI, we should get the main business rep,
      // otherwise, this is the virtual file URI
      if(m_uri.getType() == -3) {
        // Get Item_Descriptor and version identifier
        String repName = m_uri.getURIPart(1);
        rep = m_versionManager.getVersionedRepository(repName);
        itemDescriptorName = m_uri.getURIPart(2);
        // For this URI type the version history id is the URI's name part, not a numbered part.
        VHID =  m_uri.getNameURIPart();
      }
      else if (m_uri.getType() == -5) {
        // Get Item_Descriptor and version identifier
        String repName = m_uri.getURIPart(1);
        rep = m_versionManager.getVersionedRepository(repName);
        itemDescriptorName = m_uri.getURIPart(2);
        // For type -5 the version history id is numbered URI part 3 instead.
        VHID = m_uri.getURIPart(3);
      }
      else {
        // Get Item_Descriptor and version identifier
        String repName = m_uri.getURIPart(1);
        // Any other type is read as a virtual file: part 1 names the file system and part 2 the
        // file within it.
        RepositoryVirtualFileSystem rvfs = m_versionManager.getVersionedVirtualFileSystem(repName);

        rep = rvfs.getContentRepository();
        RepositoryVirtualFile file = (RepositoryVirtualFile)rvfs.getFile(m_uri.getURIPart(2));
        // Descriptor name and id come from the repository item behind the file, not from the URI.
        itemDescriptorName = file.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
        VHID = file.getRepositoryItem().getRepositoryId();
      }
      // The history is keyed by id and item descriptor name within the container of the repository
      // resolved above.
      RepositoryVersionContainer container = m_versionManager.findVersionContainer(rep);
      List versionHistory = Collections.EMPTY_LIST;
      versionHistory = container.getVersionHistory(VHID, itemDescriptorName);

      // The result keeps the container's history order; only non-editable entries are added.
      Iterator versions = versionHistory.iterator();

      while (versions.hasNext()) {
        RepositoryVersionItem item = (RepositoryVersionItem) versions.next();

        // Each entry's number is appended to the versionless URI, so version 3 becomes the
        // versionless URI, the version separator, then "3".
        Integer version = item.getVersion();

        // Make an URI for this new version
        //
        // Construct it by adding the version String to the versionless URI
        // of the asset
        //
        VersionManagerURI assetVersionURI =
          VersionManagerURI.getURI(m_uri.getType(),
                                   new StringBuffer(m_uri.getVersionlessURI().toString())
                                      .append(VersionManagerURI.getVersionSeparator())
                                      .append(version).toString());
  
        if (m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_FOUND_VERSION", String.valueOf(assetVersionURI)));

        // working versions are not added
        boolean isEditable = item.isEditable();
        
        // Stays null for editable (working) entries, so the check below drops them.
        AssetVersionRepositoryImpl assetVersion = null;
        if (!isEditable) {
          // When the item records a branch, that branch's URI is passed on with the version;
          // otherwise the constructor without a line is used.
          if (item.getBranch() != null)
            assetVersion = new AssetVersionRepositoryImpl(m_versionManager, mRepository, assetVersionURI, item,
                                                          item.getBranch().getURI());
          else
            assetVersion = new AssetVersionRepositoryImpl(m_versionManager, mRepository, assetVersionURI, item);
        } 
        else if (m_versionManager.isLoggingDebug()) {
          m_versionManager.logDebug(mFormatter.format("MSG_WORKING_VERSION_HISTORY", String.valueOf(version)));
        }

        if (assetVersion != null) // Must be a non-empty version
          itemList.add(assetVersion);
      }
    }
    catch (RepositoryException e) {
      // Repository failures from any step above are wrapped, so callers only see VersionException.
      throw new VersionException(e);
    }

    // Empty when the history has no entries or only editable ones.
    return itemList;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the number of versions of the Asset, or -1 if the versions
   * cannot be read.
   */
  public int getVersionCount() {
    int ret = 0;
    try {
      // Loads the full history and builds a version object for each non-editable entry just to
      // count them.
      ret = this.getAllVersions().size();
    } catch (VersionException e) {
      // -1 marks a read failure, distinct from 0 for no non-editable versions; the exception is
      // logged, not rethrown.
      ret = -1;
      if(m_versionManager.isLoggingError())
        m_versionManager.logError(e);
    }

    return ret;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns a particular version of the asset as an AssetVersion. This may be
   * null if the asset version doesn't exist.
   * 
   * @param id
   *          The identifier of the version being requested.
   */
  public AssetVersion getVersion(String id) throws VersionException {
    // Make the URI of the version.
    // Append the version string to the asset URI.
    //
    VersionManagerURI uri = VersionManagerURI.getURI(getURI().getType(),
      new StringBuffer(getURI().toString()).append(VersionManagerURI.getVersionSeparator()).append(id).toString());

    // Unlike getAllVersions, the URI above is built from getURI(), not the versionless URI, then
    // the separator and id.
    return m_versionManager.getAssetVersion(uri);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the initial version: "1". NOTE: This implementation returns
   * version 1 regardless of whether or not the asset has been placed on a
   * codeline.
   * 
   * @return the initial version: "1".
   */
  public AssetVersion getInitialVersion() throws VersionException {
    // Always asks for id "1", whether or not the asset is on any codeline.
    return getVersion("1");
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns true if this asset is live (not checked out) on the specified
   * development line.
   * 
   * @return true if this asset is live (not checked out) on the specified
   *         development line.
   */
  public boolean isLive(DevelopmentLine codeline) throws VersionException {
    AssetVersion v = getVersion(codeline);
    if (v == null)
      throw new VersionException(mFormatter.format("ERR_VERSION_NOT_IN_CODELINE", getName(), codeline.getURI()));
    return !v.isCheckedOut();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns true if this asset is deleted on the specified development line.
   * 
   * @return true if this asset is deleted on the specified development line.
   */
  public boolean isDeleted(DevelopmentLine codeline) throws VersionException {
    AssetVersion v = getVersion(codeline);
    // An existing version decides the answer; having no version on the line is an error, not
    // false.
    if (v != null) {
      return v.isDeleted();
    }

    String codelineURI = "null";
    if (codeline != null)
      codelineURI = codeline.getURI().toString();

    throw new VersionException(mFormatter.format("ERR_VERSION_NOT_IN_CODELINE", getName(), codeline.getURI()));
  }

  // ---------------------------------------------------------------------------
  /**
   * True if the asset is checked out to any workspace.
   * 
   * @return true if this asset is checked out to any workspace.
   */
  public boolean isLocked() throws VersionException {
    // Same lookup as lockedBy(); locked means some workspace holds this asset's URI.
    return m_versionManager.lockedBy(getURI()) != null;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the Workspace where this asset is locked. This returns null if the
   * asset is not locked.
   * 
   * @return the Workspace where this asset is locked.
   */
  public Workspace lockedBy() throws VersionException {
    return m_versionManager.lockedBy(getURI());
  }

  // ---------------------------------------------------------------------------
  /**
   * This method returns the display name of the Asset.
   */
  public String getDisplayName() {
    // Return the name extracted from the URIs' name part.
    //
    return m_uri.getNameURIPart();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns a handle to a working version of this asset.
   */
  public WorkingVersion getWorkingVersion(VersionManagerURI workspaceURI) throws VersionException {
    // The workspace is resolved by URI first, and the working version is then taken from it.
    return m_versionManager.getWorkspace(workspaceURI).getWorkingVersion(this);
  }

  // ---------------------------------------------------------------------------
  /**
   * Two assets are equal when their URIs are equal.
   */
  public boolean equals(Object obj) {
    boolean ret = false;

    // Only the URI is compared, so any Asset implementation with an equal URI is equal; instanceof
    // makes null give false.
    if (obj instanceof Asset && ((Asset) obj).getURI().equals(getURI())) {
      ret = true;
    }

    return ret;
  }

   /**
    * Returns the earliest version of this asset on the given branch, walking
    * back through parent versions created in workspaces of that branch.
    * @param branch The branch to look in.
    */
   public AssetVersion getInitialVersion(Branch branch)
        throws VersionException {

        // A null branch is rejected as a VersionException wrapping IllegalArgumentException.
        if (branch == null) {
            throw new VersionException(
                          new IllegalArgumentException(
                              mFormatter.format("ERR_NULL_BRANCH")));
        }
        AssetVersion version = branch.getAssetVersion(this);
        // No version on the branch gives null.
        if (version == null)
            return null;
        Workspace workspace = version.getCreatedInWorkspace();
        // A version not created in a workspace is returned as the earliest one.
        if (workspace == null)
            return version;
        Branch wsParent = workspace.getParentBranch();
        // Walks back while the version was made in a workspace of this branch and has a parent.
        // Example: 3 and 2 made in this branch's workspaces and 1 made elsewhere: the walk goes 3,
        // 2, 1 and returns 1.
        while (wsParent.equals(branch)
               && version.getParentVersion() != null) {
            version = version.getParentVersion();
            workspace = version.getCreatedInWorkspace();
            if (workspace == null)
                return version;
            wsParent = workspace.getParentBranch();
        }
        return version;
    }
}
