package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Constants;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.util.Messages;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * An AssetVersion that is stored in a versioned repository or virtual file
 * system.
 *
 */
public class AssetVersionRepositoryImpl extends ManagedElementRepositoryImpl
  implements AssetVersion, Serializable, Constants
{
  //-------------------------------------
  // Class Variables
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/AssetVersionRepositoryImpl.java#2 $$Change: 651448 $";

  /** Resource bundle name */
  private static final String RESOURCE_BUNDLE_NAME =
    "atg.versionmanager.VersionManagerResources";

  /** Message lookup and formatting */
  private static Messages mFormatter =
    new Messages(RESOURCE_BUNDLE_NAME);

  /** The development line this asset version is associated with */
  protected VersionManagerURI m_developmentLineURI;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Creates an AssetVersionRepositoryImpl.
   *
   * @param vm A reference to the <code>VersionManager</code> this
   *        <code>AssetVersionRepositoryImpl</code> exists within.
   * @param pRepository A <code>MutableRepository</code> for working with the
   *        cached items used to implement this class.
   * @param itemURI The <code>VersionManagerURI</code> of this object.
   */
  public AssetVersionRepositoryImpl(VersionManager vm, MutableRepository pRepository,
  VersionManagerURI itemURI)
  {
    super(vm, pRepository, itemURI);
  }

  /**
   * Create an AssetVersionRepositoryImpl.
   *
   * @param vm A reference to the <code>VersionManager</code> this
   *        <code>AssetVersionRepositoryImpl</code> exists within.
   * @param pRepository A <code>MutableRepository</code> for working with the
   *        cached items used to implement this class.
   * @param itemURI The <code>VersionManagerURI</code> of this object.
   * @param item The <code>RepositoryVersionItem</code> being referenced by
   *        this object.
   */
  public AssetVersionRepositoryImpl(VersionManager vm, MutableRepository pRepository,
  VersionManagerURI itemURI, RepositoryVersionItem item)
  {
    this(vm, pRepository, itemURI);

    // The version is appended only when an item is given and the URI has no version yet. For
    // example, a URI "x" whose item is version 3 becomes "x" + separator + "3". If reading the
    // version fails, the error is logged and the URI stays versionless.
    if ((item!=null) && m_uri.getVersionlessURI().equals(m_uri)) {
      Integer version = null;
      try {
        version = item.getVersion();
      } catch (RepositoryException e) {
        if (m_versionManager.isLoggingError())
          m_versionManager.logError(e);
      }

      // The string is built even when version is null, but it is only used when a version was
      // read.
      String newURI = m_uri +
        VersionManagerURI.getVersionSeparator() +
        version;
      if (version!=null)
        m_uri = VersionManagerURI.getURI(itemURI.getType(), newURI);
    }
  }

  /**
   * Create an AssetVersionRepositoryImpl.
   *
   * @param vm A reference to the <code>VersionManager</code> this
   *        <code>AssetVersionRepositoryImpl</code> exists within.
   * @param pRepository A <code>MutableRepository</code> for working with the
   *        cached items used to implement this class.
   * @param itemURI The <code>VersionManagerURI</code> of this object.
   * @param item The <code>RepositoryVersionItem</code> being referenced by
   *        this object.
   * @param developmentLine The <code>VersionManagerURI</code> of the
   *        <code>DevelopmentLine</code> that owns the <code>AssetVersion</code>
   *        represented by this object.
   */
  public AssetVersionRepositoryImpl(VersionManager vm, MutableRepository pRepository,
  VersionManagerURI itemURI, RepositoryVersionItem item,
  VersionManagerURI developmentLine)
  {
    this(vm, pRepository, itemURI, item);
    m_developmentLineURI = developmentLine;
  }

  //-------------------------------------------------------------------------
  // Utility methods
  //-------------------------------------------------------------------------

  /**
   *  Get the <code>Asset</code> this <code>AssetVersion</code> is
   *  a version of.
   *
   * @return The <code>Asset</code> this version is an a version of.
   *
   * @exception VersionException when the operation fails.
   */
  public Asset getAsset() throws VersionException {
    return m_versionManager.getAsset(getURI().getVersionlessURI());
  }
  
  /**
   * Gets the <code>VersionID</code> of this <code>ManagedElement</code>
   * if one has been set.
   *
   * @return The <code>VersionID</code> of this <code>ManagedElement</code>
   *         or null if it hasn't been set.
   *
   * @exception VersionException when the operation fails.
   */
  public VersionID getVersion() throws VersionException {
    VersionID version = m_uri.getVersionID();
    // A null or empty version ID is filled in from the backing item, and m_uri is replaced so
    // later calls skip this lookup. With no item, null is returned and m_uri is left unchanged.
    if ((version == null) || "".equals(version.getVersionAsString())) {
      RepositoryVersionItem item = getRepositoryVersionItem();
      if (item == null) return null;
      try {
        VersionManagerURI versionURI = VersionManagerURI.getURI( m_uri.getType(),
            (new StringBuffer(m_uri.toString())).
            append(VersionManagerURI.getVersionSeparator()).
            append(item.getVersion()).toString());
            m_uri = versionURI;
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
    return m_uri.getVersionID();
  }

  /**
   *  Gets the root <code>RepositoryItem</code> associated with this
   *  <code>AssetVersion</code> for the <code>VersionManagerURI</code> and
   *  <code>DevelopmentLine</code>.
   *
   *  @return The root <code>RepositoryItem</code> for the
   *  <code>VersionManagerURI</code> and <code>DevelopmentLine</code>.
   *
   *  @exception VersionException when the operation fails.
   */
  public RepositoryItem getRepositoryItem()
    throws VersionException
  {
    if (m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(
        mFormatter.format("MSG_GET_ITEM",
          String.valueOf(m_uri), String.valueOf(m_developmentLineURI)));

    //we aren't dealing with a versioned repository, so go through the virtual file
    if ((m_uri.getType() != -3) &&
     (m_uri.getType() != -5)){
      // Every URI type except -3 and -5 is resolved through its virtual file. For type -4 that is
      // the file's own item. For any other type getVirtualFile returns null, so this line would
      // throw NullPointerException.
      RepositoryVirtualFile file = getVirtualFile();
      return file.getRepositoryItem();
    }

    //we're dealing with a versioned repository
    String repositoryName = m_uri.getURIPart(1);
    RepositoryVersionContainer versionedRepository =
      m_versionManager.getVersionedRepository(repositoryName);
    if (versionedRepository == null)
      throw new VersionException(mFormatter.format("MSG_NO_REPOSITORY",
          String.valueOf(repositoryName), String.valueOf(m_uri)));

    RepositoryVersionItem item = null;
    try {
      DevelopmentLine line = m_versionManager.getLine(m_developmentLineURI);
      //if we're doing a workspace, we want to get the workingcopy of this item
      //if its been checked out
      if ((line instanceof Workspace) &&
        (m_uri.getVersionID()==null || "".equals(m_uri.getVersionID().getVersionAsString()))) {
        if (line==null)
          throw new VersionException(mFormatter.format("ERR_DEV_LINE_IS_NULL"));
        Workspace ws = (Workspace) line;
        // A workspace that is not checked in, or an item that is not checked out there, is fetched
        // straight from the line. Only a checked-in workspace with the item checked out scans the
        // line's items for the one whose repository, descriptor and id all match.
        if (!ws.isCheckedIn() || !ws.isCheckedOut(m_uri))
          item = versionedRepository.getVersionItem(
              m_uri.getURIPart(3), m_uri.getURIPart(2), line);
        else {
          Iterator vItr = versionedRepository.getVersionItemsInLine(line);
          RepositoryVersionItem rvi = null;
          while (vItr.hasNext()) {
            rvi = (RepositoryVersionItem)vItr.next();
            if (rvi!=null)
              if (m_uri.getURIPart(1).equals(rvi.getRepository().getRepositoryName()))
                if (m_uri.getURIPart(2).equals(
                    rvi.getItemDescriptor().getItemDescriptorName()))
                  if (m_uri.getURIPart(3).equals(rvi.getRepositoryId())) {
                    item = rvi;
                    break;
                  }
          }
          // The scan can end without a match. The plain line lookup is then the fallback, so item
          // is null only if that lookup also finds nothing.
          if (item==null)
            item = versionedRepository.getVersionItem(
                m_uri.getURIPart(3), m_uri.getURIPart(2), line);
        }
      } else if (!(line instanceof Snapshot) &&
             !(m_uri.getVersionID()==null || "".equals(m_uri.getVersionID().getVersionAsString())))
      {
        // Look up the specific version number after pushing the
        // development line, if any
        boolean pushed = false;
        // The line is pushed only when there is one, and the flag makes the finally pop only a
        // line this method pushed. Without it the working context would lose an entry that belongs
        // to the caller. A non-numeric version string makes parseInt throw NumberFormatException,
        // which is not wrapped in VersionException.
        try {
          if (line != null) {
            WorkingContext.pushDevelopmentLine(line);
            pushed = true;
          }
          item = versionedRepository.getVersionItem(
            m_uri.getURIPart(3), m_uri.getURIPart(2),
            Integer.parseInt(m_uri.getVersionID().getVersionAsString()));
        }
        finally {
          if (pushed) WorkingContext.popDevelopmentLine();
        }
      } else {
        // A snapshot, or any line with a versionless URI, resolves the item by line alone, so a
        // development line is required here.
        if (line==null)
          throw new VersionException(mFormatter.format("ERR_DEV_LINE_IS_NULL"));
        item = versionedRepository.getVersionItem(
          m_uri.getURIPart(3), m_uri.getURIPart(2), line);
      }
    } catch (RepositoryException e) {
      throw new VersionException(
        mFormatter.format("ERR_GET_ITEM_FAILED"), e);
    }
    if (m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_GET_ITEM_SUCCESS",
        String.valueOf(item)));
    return item;
  }

  RepositoryVersionItem getRepositoryVersionItem() throws VersionException {
    return ((RepositoryVersionItem)getRepositoryItem());
  }
  
  /** Gets the <code>VirtualFile</code> for this <code>AssetVersion</code>. */
  public RepositoryVirtualFile getVirtualFile()
  throws VersionException
  {
    // Only types -4 and -5 have a virtual file. Every other type returns null, and callers such as
    // getDisplayName use that null to fall back to the repository item.
    if ((m_uri.getType() != -4) &&
         (m_uri.getType() != -5))
      return null;
    if (m_versionManager.isLoggingDebug())
    m_versionManager.logDebug(mFormatter.format("MSG_GET_FILE",  m_uri, 
              m_developmentLineURI));
    DevelopmentLine line = m_versionManager.getLine(m_developmentLineURI);
    if (line == null)
       throw new VersionException(mFormatter.format("ERR_DEV_LINE_IS_NULL"));
    RepositoryVersionItem item = null;
    VirtualFileSystem vfs = null;
    String itemDescriptor = null;
    /*
     * We need to push the development line of this AssetVersion onto the
     * working context since that might change, which part of the VFS is
     * viewable.
     */
    if (m_uri.getType() == -4) {
       String rvfsName = m_uri.getURIPart(1);
       vfs = m_versionManager.getVersionedVirtualFileSystem(rvfsName);
       // The owning line must be current while the file is looked up, because the line decides
       // which part of the VFS is visible. The pop is in finally, so an exception here does not
       // leave this line on the caller's context.
       WorkingContext.pushDevelopmentLine(line);
       RepositoryItem repItem = null;
       RepositoryVirtualFile oldfile = null;
       try {
         oldfile = (RepositoryVirtualFile) vfs.getFile(m_uri.getURIPart(2));
         if (m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(
            mFormatter.format("MSG_GET_FILE_SUCCESS", String.valueOf(oldfile)));
          repItem = oldfile.getRepositoryItem();
       } finally {
         WorkingContext.popDevelopmentLine();
       }
       // A null item means the file is not visible on this line. Inside a workspace the lookup is
       // retried with the parent branch current, again popped in finally.
       if (repItem == null) {
          	if (m_versionManager.isLoggingDebug())
          		m_versionManager.logDebug(mFormatter.format("MSG_FILE_DELETED"));
          	if (line instanceof Workspace) {
          		try {
             		WorkingContext.pushDevelopmentLine( line.getParentBranch());
             		oldfile = (RepositoryVirtualFile) vfs.getFile(m_uri.getURIPart(2));
                  	if (m_versionManager.isLoggingDebug())
          				m_versionManager.logDebug(
          					mFormatter.format("MSG_GET_FILE_SUCCESS", String.valueOf(oldfile)));
					repItem = oldfile.getRepositoryItem();
             	} finally {
             		WorkingContext.popDevelopmentLine();
             	}
          	}
       }
       // If the item is still null, the file object itself is returned as it came back from the
       // VFS, and no versioned item is resolved.
       if (repItem == null) {
          	if (m_versionManager.isLoggingDebug())
				m_versionManager.logDebug(mFormatter.format("MSG_FILE_DELETED"));
          	return oldfile;
       }
       try {
         itemDescriptor = repItem.getItemDescriptor().getItemDescriptorName();
         String repositoryID = repItem.getRepositoryId();
         RepositoryVersionContainer rep =
            (RepositoryVersionContainer) repItem.getRepository();
         // Type -4 asks for the exact version number unless the line is a snapshot or the URI has
         // no version. In those two cases the item comes from the line.
         if (!(line instanceof Snapshot) &&
            !(m_uri.getVersionID()==null ||
             "".equals(m_uri.getVersionID().getVersionAsString())))
         {
            item = rep.getVersionItem(repositoryID, itemDescriptor, 
                      Integer.parseInt(m_uri.getVersionID().getVersionAsString()));
         } else
            item = rep.getVersionItem(repositoryID, itemDescriptor, line);
       } catch (RepositoryException e) {
          throw new VersionException(mFormatter.format("ERR_GET_VIRTUAL_FILE_FAILED"), e);
       }
    } else { // m_uri.getType() == -5
        String repName = m_uri.getURIPart(1);
        RepositoryVersionContainer rep =
             m_versionManager.getVersionedRepository(repName);
        itemDescriptor = m_uri.getURIPart(2);
        String id = m_uri.getURIPart(3);
        try {
           // Unlike the -4 branch, type -5 also resolves by line inside a workspace, even when the
           // URI names a version.
           if (!(line instanceof Snapshot) && !(line instanceof Workspace) &&
              !(m_uri.getVersionID()==null ||
             "".equals(m_uri.getVersionID().getVersionAsString())))
           {
              item = rep.getVersionItem(id, itemDescriptor, Integer.parseInt(
                              m_uri.getVersionID().getVersionAsString()));
           } else
              item = rep.getVersionItem(id, itemDescriptor, line);
        } catch (RepositoryException e) {
          throw new VersionException(mFormatter.format("ERR_GET_VIRTUAL_FILE_FAILED"), e);
        }
        // The VFS for type -5 is not in the URI. It is looked up from the repository's absolute
        // Nucleus name together with the item descriptor.
        String vfsName =
          m_versionManager.getVFSNameByItemDescriptor(
            ((GenericService)rep).getAbsoluteName(), itemDescriptor);
        vfs = m_versionManager.getVersionedVirtualFileSystem(vfsName);
    }
    RepositoryVirtualFile newfile = null;
    // Only content items and folders can back a RepositoryVirtualFile. Any other item is logged,
    // and the method returns null.
    if (item != null) {
        if (item instanceof ContentRepositoryItem) 
        { 
          newfile =
            new RepositoryVirtualFile((ContentRepositoryItem)item,
              (RepositoryVirtualFileSystem)vfs,
                  new VirtualPath(
                    ((ContentRepositoryItem)item).getItemPath(), vfs.separator()));
        } else if (item instanceof ContentRepositoryFolder) {
           newfile = new RepositoryVirtualFile(
           (ContentRepositoryFolder)item,
           (RepositoryVirtualFileSystem)vfs,
           new VirtualPath(
             ((ContentRepositoryFolder)item).getItemPath(), vfs.separator()));
        } else {
           if (m_versionManager.isLoggingError())
                m_versionManager.logError(mFormatter.format("ERR_ITEM_NOT_CONTENT", itemDescriptor));
        }
     }
    return newfile;
  }

  public VirtualFileSystem getVirtualFileSystem()
    throws VersionException {
    if ((m_uri.getType() != -4) &&
       (m_uri.getType() != -5))
       return null;
    DevelopmentLine line = m_versionManager.getLine(m_developmentLineURI);
       if (line == null)
           throw new VersionException(mFormatter.format("ERR_DEV_LINE_IS_NULL"));
    // Type -4 names its VFS directly in URI part 1. Type -5 derives it from repository and
    // descriptor, the same way as getVirtualFile.
    if ((m_uri.getType() == -4)) {
       String rvfsName = m_uri.getURIPart(1);
       return m_versionManager.getVersionedVirtualFileSystem(rvfsName);
    } else { // (m_uri.getType() == -5)
        String repName = m_uri.getURIPart(1);
        RepositoryVersionContainer rep =
          m_versionManager.getVersionedRepository(repName);
        String itemDescriptor = m_uri.getURIPart(2);
       String vfsName =
         m_versionManager.getVFSNameByItemDescriptor(
           ((GenericService)rep).getAbsoluteName(), itemDescriptor);
        return m_versionManager.getVersionedVirtualFileSystem(vfsName);
   }
  }

  /**
   * Gets the resource type of the object being referenced by the
   * <code>AssetVersion</code>.
   * <p>
   * This is either a <code>RepositoryItem</code> or a VirtualFile.
   *
   * @return The resource type of the object
   * @exception VersionException when the operation fails.
   */
  public java.lang.Class getResourceType()
    throws VersionException
  {
    // Types -4 and -5 are exposed as virtual files. All others are exposed as repository items.
    if ((getURI().getType() == -4) ||
        (getURI().getType() == -5))
      return VirtualFile.class;
    else
      return RepositoryItem.class;
  }

  /**
   * Gets the <code>DevelopmentLine</code> that owns the versioned object
   * referenced by this <code>ManagedElement</code>.
   *
   * @return The <code>DevelopmentLine</code> that owns the versioned object
   *         referenced by this <code>ManagedElement</code>
   *
   * @exception VersionException when the operation fails.
   */
  public DevelopmentLine getDevelopmentLine()
    throws VersionException
  {
    if (m_developmentLineURI!=null)
      return m_versionManager.getLine(m_developmentLineURI);
    else return null;
  }

  /**
   * Gets the Workspace this version was checked in to.
   *
   * @return The Workspace this version was originally created in.
   * @exception VersionException when the operation fails.
   */
  public Workspace getCreatedInWorkspace() throws VersionException {
    try {
      return getRepositoryVersionItem().getWorkspace();
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /**
   * Checks to see if this version represents a versioned deletion.
   *
   * @return <code>true</code> if this <code>ManagedElement</code> represents
   *         a versioned deletion.
   *
   * @exception VersionException when the operation fails.
   */
  public boolean isDeleted()
    throws VersionException
  {
    try {
      return getRepositoryVersionItem().isDeleted();
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /**
   * Checks to see if this version is currently checked out in a Workspace.
   *
   * @return <code>true</code> if this <code>ManagedElement</code> is currently
   *         checked out in a <code>Workspace</code>.
   *
   * @exception VersionException when the operation fails.
   */
  public boolean isCheckedOut()
    throws VersionException
  {
    try {
      return getRepositoryVersionItem().isEditable();
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /**
   * Get the <code>WorkingVersion</code>s that have this asset the parent
   * of their working version.
   *
   * @return A <code>Set</code> of <code>WorkingVersion</code>s based on this
   *         asset version.
   *
   * @exception VersionException when the operation fails.
   */
  public Set getWorkingVersions()
    throws VersionException
  {
    // Results are ordered by version number through AssetVersionComparator, so their order and
    // duplicate handling follow that comparator.
    Set workingVersions = new TreeSet(new AssetVersionComparator());
    RepositoryVersionContainer rep = (RepositoryVersionContainer)getRepositoryItem().getRepository();
    String repositoryId = getRepositoryItem().getRepositoryId();
    
    try {
      String itemDescriptor =
          getRepositoryItem().getItemDescriptor().getItemDescriptorName();

      // get all active workspaces, then for each pull off the working version
      // for each separately.  (Items could be checked out in multiple workspaces.)
      Set workspaces = getVersionManager().getActiveWorkspaces();
      Iterator workspaceIter = workspaces.iterator();
      while (workspaceIter.hasNext()) {
        Workspace ws = (Workspace) workspaceIter.next();
        if (ws.isCheckedIn())
          throw new VersionException(mFormatter.format("ERR_GET_WORKING_ON_CHECKED_IN"));
        RepositoryWorkingVersionItem item =
          rep.getWorkingVersionItem(repositoryId, itemDescriptor, ws);
        // A working version belongs here only if its predecessor is this version's number. The URI
        // built from it therefore carries this same version number.
        if ( (item!=null) && (item.getPredecessorVersion().intValue() ==
                        Integer.parseInt(getVersion().getVersionAsString())) ) {
          String newURIString = new StringBuffer(m_uri.getVersionlessURI().toString()).
          append(VersionManagerURI.getVersionSeparator()).
          append(item.getPredecessorVersion().toString()).toString();
          VersionManagerURI newURI = VersionManagerURI.getURI(m_uri.getType(), newURIString);
          WorkingVersion wv = new WorkingVersionRepositoryImpl(newURI, item,
                                     m_versionManager, mRepository, item.getWorkspace());
          workingVersions.add(wv);
        }
      } 
      return workingVersions;
    } catch (RepositoryException e) {
      throw new VersionException(mFormatter.format("ERR_GET_WV_FAILED"), e);
    }
  }

  /**
   * Returns the <code>AssetVersion</code> that this is a version and evolution
   * of.
   *
   * @return The <code>AssetVersion</code> that this version is a version and
   *         evolution of, or <code>null</code> if this is the initial version.
   *
   * @exception VersionException when the operation fails.
   */
  public AssetVersion getParentVersion()
    throws VersionException
  {
    Integer priorVersion;
    try {
      priorVersion = getRepositoryVersionItem().getPredecessorVersion();
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
    // The null development line is pushed before the null check. That way the finally pop always
    // has a matching push, even when null is returned.
    try{
        WorkingContext.pushNullDevelopmentLine();
    if (priorVersion == null)
      return null;

    VersionManagerURI priorVersionURI =
      VersionManagerURI.getURI(getURI().getType(),
        new StringBuffer(getURI().getVersionlessURI().toString()).
          append(VersionManagerURI.getVersionSeparator()).
          append(priorVersion.toString()).toString());
    return m_versionManager.getAssetVersion(priorVersionURI);}
    finally{
        WorkingContext.popDevelopmentLine();
        }
  }


  /**
   * Gets the set of all <code>AssetVersion</code>s that this version
   * is an evolution of.
   *
   * @return The <code>AssetVersions</code> that this asset version is an evolution
   *         of, or an empty <code>Set</code> if it is the root asset version and
   *         therefore does not evolve any other.
   *
   * @exception VersionException when the operation fails.
   */
  public java.util.Set getAllParentVersions()
    throws VersionException
  {
    Set parents = new TreeSet(new AssetVersionComparator());
    try {
      RepositoryVersionItem rvi = getRepositoryVersionItem().getPredecessorVersionItem();
      Integer parentVersionNumber = null;
      VersionManagerURI parentURI = null;
      AssetVersionRepositoryImpl parentVersion = null;

      // Walks the predecessor chain until it ends. The chain is empty for the first version, which
      // yields an empty set. Each lookup runs under a null development line, pushed and popped per
      // step.
      while (rvi != null) {
        parentVersionNumber = rvi.getVersion();
        try {
                WorkingContext.pushNullDevelopmentLine();
                parentURI = VersionManagerURI.getURI(getURI().getType(),
                  new StringBuffer(getURI().getVersionlessURI().toString()).
                    append(VersionManagerURI.getVersionSeparator()).
                    append(parentVersionNumber.toString()).toString());
                parentVersion = (AssetVersionRepositoryImpl) m_versionManager.getAssetVersion(parentURI);
                parents.add(parentVersion);
                } finally {
                        WorkingContext.popDevelopmentLine();
                }
        rvi = rvi.getPredecessorVersionItem();
      }
      return parents;
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /**
   * Determines if the <code>AssetVersion</code> passed in is an ancestor
   * of this <code>AssetVersion</code>.
   *
   * @param version the <code>AssetVersion</code> that could be an ancestor.
   *
   * @return <code>true</code> if the <code>AssetVersion</code> passed in is an
   * ancestor of this <code>AssetVersion</code>.
   *
   * @exception VersionException when the operation fails.
   */
  public boolean hasParentVersion(AssetVersion version)
    throws VersionException
  {
    // Versions of different assets are never ancestors. Otherwise each parent step is a separate
    // getParentVersion lookup, so the cost grows with the chain length.
    if (getURI().getVersionlessURI().equals(version.getURI().getVersionlessURI()))
      for (AssetVersion parent = getParentVersion();
           parent != null;
           parent = parent.getParentVersion())
        if (version.equals(parent))
          return true;

    return false;
  }

  /**
   * Find <code>AssetVersion</code>s of this <code>Asset</code> that evolve
   * from this <code>AssetVersion</code>.
   *
   * @return a <code>Set</code> of the <code>AssetVersions</code> which evolve
   *         from this <code>AssetVersion</code>, or an empty <code>Set</code>
   *         if none have yet been published.
   *
   * @exception VersionException when the operation fails.
   */
  public java.util.Set getLaterVersions()
    throws VersionException
  {
    Set laterVersions = new TreeSet(new AssetVersionComparator());
    // Only versions owned by a branch can have later versions. A workspace, a snapshot or a null
    // line gives an empty set.
    if ( !(getDevelopmentLine() instanceof Branch) ) {
      // only branches are considered, so this list has to be empty.
      return laterVersions;
    }

    /* return any versions published to the branch this version lives in
     * which have a version number higher than this one.
     */
    Branch thisBranch = (Branch) getDevelopmentLine();
    Asset asset = getAsset();
    List allVersions = asset.getAllVersions();
    AssetVersionRepositoryImpl nextVersion = null;
    int thisVersion = getVersion().getVersionAsInt();
    Iterator iter = allVersions.iterator();
    while (iter.hasNext()) {
      nextVersion = (AssetVersionRepositoryImpl)iter.next();
      try {
        if ( thisBranch.equals(nextVersion.getDevelopmentLine()) &&
                  (nextVersion.getRepositoryVersionItem().getVersion().intValue() > thisVersion) ) {
          // The copies are built without a development line URI, so getDevelopmentLine returns
          // null on them.
          laterVersions.add(new AssetVersionRepositoryImpl(m_versionManager, mRepository, nextVersion.getURI()));
        }
      }
      catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
    return laterVersions;
  }

  /**
   * Determines if the <code>AssetVersion</code> passed in is a descendent
   * of this <code>AssetVersion</code>.
   *
   * @param version the <code>AssetVersion</code> that could be a descendent.
   *
   * @return <code>true</code> if the <code>AssetVersion</code> passed in is a
   * decendent of this <code>AssetVersion</code>.
   *
   * @exception VersionException when the operation fails.
   */
  public boolean hasLaterVersion(AssetVersion version)
    throws VersionException
  {
    // This is the mirror of hasParentVersion. The walk starts from the argument's parent and looks
    // for this version.
    if (getURI().getVersionlessURI().equals(
                                      version.getURI().getVersionlessURI()))
      for (AssetVersion parent = version.getParentVersion();
           parent != null;
           parent = parent.getParentVersion())
        if (this.equals(parent))
          return true;
    return false;
  }

  /**
   * Gets the <code>WorkingVersion</code> of this <code>ManagedElement</code>.
   * This method is a shortcut to getting the <code>WorkingVersion</code> using
   * the <code>WorkingContext</code> and the <code>ManagedElement</code>
   * getWorkingVersion(Workspace ws) method. If the
   * current <code>DevelopmentLine</code>  is not a <code>Workspace</code>,
   * this method will return <code>null</code>.
   *
   * @return The <code>WorkingVersion</code> or <code>null</code> if there is
   *         none
   */
  public WorkingVersion getWorkingVersion()
  {
    DevelopmentLine currentLine =
      WorkingContext.getCurrentDevelopmentLine();
    // This reads the thread's current working context, not the line this version belongs to.
    if (currentLine instanceof Workspace)
      return ((Workspace)currentLine).getWorkingVersion(m_uri);
    return null;
  }

  /**
   * Gets the display name <code>String</code> of this <code>ManagedElement</code>.
   * <p>
   * This is the absolute path of the virtual file if there is one, otherwise
   * the display name of the repository item.
   *
   * @return The name <code>String</code> of this <code>ManagedElement</code>
   * or <code>null</code> if the display name is unknown.
   */
  @Override
  public String getDisplayName() {
    try {
      // The virtual file path is preferred. Only types without a virtual file fall back to the
      // item's display name. Any VersionException is logged and gives null.
      RepositoryVirtualFile vf = getVirtualFile();
      if (vf!=null) return vf.getAbsolutePath();
      RepositoryItem ri = getRepositoryItem();
      if (ri==null) return null;
      return ri.getItemDisplayName();
    } catch (VersionException e) {
      if (m_versionManager.isLoggingError())
        m_versionManager.logError(e);
      return null;
    }
  }

  /**
   * Gets the name <code>String</code> of this <code>ManagedElement</code>.
   * <p>
   * The name is the name part of the URI followed by the version separator
   * and the version id.
   *
   * @return The name <code>String</code> of this <code>ManagedElement</code>.
   */
  @Override
  public String getName() {
    return getURI().getNameURIPart() +
      VersionManagerURI.getVersionSeparator() +
      getURI().getVersionID();
  }

  /**
   * Checks to see if this <code>AssetVersion</code> is the current head of the
   * <code>DevelopmentLine</code> that owns this <code>AssetVersion</code>.
   *
   * @param line The <code>DevelopmentLine</code> to check against.
   *
   * @throws <code>VersionException</code> when the operation fails.
   *
   * @return True if this <code>AssetVersion</code> is the head at the
   * <code>DevelopmentLine</code>.
   */
  public boolean isHeadOfLine(DevelopmentLine line) throws VersionException {
    VersionManagerURI headVersionURI =
      getURI().getVersionlessURI();
    // The head is fetched by versionless URI within this version's own development line. Its
    // version ID is then compared with this one.
    AssetVersion headVersion =
      m_versionManager.getAssetVersion(headVersionURI, m_developmentLineURI);
    VersionID headVersionID = headVersion.getVersion();
    if (m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_LINE_HEAD_VER", String.valueOf(headVersionID)));
    return getVersion().equals(headVersionID);
  }

  /**
   * Gets the integer value of the status of the asset version.
   *
   * @return The int value of the status of the AssetVersion.
   */
  public int getStatusCode() throws VersionException {
    if (isDeleted())
      return STATUS_DELETED_CODE;
    else
      return STATUS_MODIFIED_CODE; // fudge it a bit
  }

  /**
   * Gets a human readable display string of the status of the <code>ManagedElement</code>.
   *
   * @return A String describing the status of this ManagedElement.
   */
  public String getStatus() throws VersionException {
    if (isDeleted())
      return "deleted";
    else
      return "modified";
  }

  /** Returns the AssetVersion's VersionManagerURI, adding the version if
   * it is missing.
   *
   * @return the AssetVersion's VersionManagerURI.
   */
  @Override
  public VersionManagerURI getURI() {
    // A versionless URI is completed once and cached in m_uri. If the version cannot be read, a
    // URI ending in "unknown" is returned but not stored, so the next call tries again.
    if (m_uri.getVersionlessURI().equals(m_uri)) {
      try {
        m_uri = VersionManagerURI.getURI(m_uri.getType(), m_uri.toString()+
            VersionManagerURI.getVersionSeparator()+getVersion());
      } catch (VersionException e) {
        if (m_versionManager.isLoggingError())
          m_versionManager.logError(e);
        return VersionManagerURI.getURI(m_uri.getType(), m_uri.toString()+
            VersionManagerURI.getVersionSeparator()+"unknown");
      }
    }
    return m_uri;
  }

  /**
   * Return a String representation of the VersionManagerURI of this
   * <code>ManagedElement</code> for user consumption.
   */
  @Override
  public String toString() {
    // Any VersionException is logged, and null is returned instead of a string.
    try {
      return getURIAsString();
    } catch (VersionException e) {
      if (m_versionManager.isLoggingError()) {
        m_versionManager.logError(e);
      }
      return null;
    }
  }

  /**
   * Tests for equality between the given <code>Object</code> in
   * the version and repository item ID.
   */
  @Override
  public boolean equals(Object obj) {
    // Equal means the same versioned URI and the same repository id. Each comparison can resolve
    // items, and any exception counts as not equal.
    if (obj instanceof AssetVersion) {
      try {
        AssetVersion av = (AssetVersion)obj;
        if (!getURI().equals(av.getURI())) return false;
        if (!getRepositoryItem().getRepositoryId().equals(
          av.getRepositoryItem().getRepositoryId())) return false;
        return true;
      } catch (VersionException e) {
        return false;
      } catch (RepositoryException e) {
        return false;
      }
    }
    return false;
  }


  /**
   * AssetVersionComparator compares asset versions by comparing their
   * version id's.
   */
  public class AssetVersionComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      // This ordering is what TreeSet uses to treat elements as equal: it returns 0 only for equal
      // objects. Two unequal versions with the same number always give 1.
      if (o1.equals(o2))
        return 0;
      AssetVersion one = (AssetVersion) o1;
      AssetVersion two = (AssetVersion) o2;

      int versionOne, versionTwo;

      // A non-numeric or unreadable version is logged and compares as 0. A TreeSet then keeps only
      // the first of the two.
      try {
        versionOne = Integer.parseInt(one.getVersion().getVersionAsString());
        versionTwo = Integer.parseInt(two.getVersion().getVersionAsString());
      } catch (NumberFormatException e) {
        if (m_versionManager.isLoggingError())
          m_versionManager.logError(e);
        return 0;
      } catch (VersionException e) {
        if (m_versionManager.isLoggingError())
          m_versionManager.logError(e);
        return 0;
      }

      if (versionOne < versionTwo) {return -1;}
      return 1;
    }
  }
}
