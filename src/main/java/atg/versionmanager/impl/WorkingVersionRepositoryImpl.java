package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.util.Messages;

import java.io.Serializable;

import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------
/**
 * This is the implementation for WorkingVersion interface.<P>
 *
 * A WorkingVersion is a assetVersion object that make sense only in the context of a Workspace. 
 * <P>
 *
 * WorkingVersionRepositoryImpl remembers which workspace it belongs to.
 */ 
//--------------------------------------------------------------------------------
public class WorkingVersionRepositoryImpl extends AssetVersionRepositoryImpl 
implements WorkingVersion, Serializable
{
  
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/WorkingVersionRepositoryImpl.java#2 $$Change: 651448 $";
   
  private static final String RESOURCE_BUNDLE_NAME =
     "atg.versionmanager.VersionManagerResources";
 
  private static Messages mFormatter   = new Messages(RESOURCE_BUNDLE_NAME);

  // The workspace which makes this working version relevant
  private Workspace m_workspace;

  /**
   * Set after a successful revert. Once true, resetParentVersion and setDeleted do nothing.
   */
  private boolean m_isRevertedOrCheckedIn = false;
 
  /** Cached added/deleted flags, used only once the matching "Set" flag is true. */
  private boolean mAdded;
  /**
   * Until setAddedFlag or setDeletedFlag is called, isAdded and isDeleted compute their answer on
   * every call. Once set, a flag is never cleared.
   */
  private boolean mAddedSet;
  private boolean mDeleted;
  private boolean mDeletedSet;

  /** Cached version of the display name. */
  private String mDisplayNameCache;
  
  //---------------------------------------------------------------------------
  // ctor
  //---------------------------------------------------------------------------
  public WorkingVersionRepositoryImpl(VersionManagerURI id,
                                 RepositoryWorkingVersionItem item, 
                                 VersionManager vm,
                                 MutableRepository pRepository,
                                 Workspace ws) {


    // The workspace URI is passed up as the parent URI, so ws must not be null.
    super(vm,pRepository,id,item,ws.getURI());
    m_workspace = ws;
  }

  public WorkingVersionRepositoryImpl(VersionManagerURI id,
                                 RepositoryWorkingVersionItem item, 
                                 VersionManager vm,
                                 MutableRepository pRepository,
                                 Workspace ws,
                                 String pDisplayName) {

    this(id, item, vm, pRepository, ws);

    mDisplayNameCache = pDisplayName;  
  }

  //---------------------------------------------------------------------------
  // public interface
  //---------------------------------------------------------------------------
 
  public Workspace getWorkspace() { return m_workspace; }

  /**
   * Revert the workingVersion through its workspace and mark it as reverted.
   */
  public void revert() throws VersionException { 
    m_workspace.revert(this);
    // Marked only after the workspace revert returns; if the revert throws, this version stays
    // active.
    m_isRevertedOrCheckedIn = true;
  }

  /**
   * This resets the parent working version: the item is resolved again in the workspace,
   * the URI is updated to the resolved version and a version event is fired.
   */
  public void resetParentVersion() throws VersionException {
    if(m_isRevertedOrCheckedIn)
      return;
    // begin the transaction
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    // Stays true on every failure path, so the finally block rolls back unless the event has been
    // fired.
    boolean shouldRollback = true;
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // The global edit lock is taken inside the transaction. A timeout surfaces as
      // ERR_CANT_GET_ASSET_EDIT_LOCK without its cause.
      m_versionManager.acquireGlobalAssetEditLock( false );

      RepositoryVersionItem rvi = getRepositoryVersionItem();
      RepositoryVersionContainer rvc = rvi.getContainer();
      
      try {
        // store the old version in case the move is successful
        VersionManagerURI oldURI = getURI();
        // find the parent
        RepositoryWorkingVersionItem item =
                                             rvc.resolve(rvi.getRepositoryId(),
                                                         rvi.getItemDescriptor().getItemDescriptorName(),                                                                     m_workspace);
        // update the URI
        m_uri = VersionManagerURI.getURI(m_uri.getType(), 
                                         m_uri.getVersionlessURI().toString() + 
                                         VersionManagerURI.getVersionSeparator() + 
                                         item.getVersion());

        // if the move is successful, fire an event
        VersionEvent ev = new VersionEvent(4, m_versionManager, getWorkspace(),
                                           m_uri, oldURI);
        // Listeners are notified before the transaction ends in the finally block, and the URI is
        // already changed even if ending the transaction then fails.
        m_versionManager.fireVersionEvent(ev);
        // commit the transaction
        shouldRollback = false;
      }
      catch (RepositoryException e) {
        throw new VersionException(mFormatter.format("ERR_RESET_FAILED"), e);
      }
    }
    catch (TransactionDemarcationException e) {
      throw new VersionException(mFormatter.format("ERR_RESET_FAILED"), e);
    }
    catch (TimeExceededException e) {
      throw new VersionException(mFormatter.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    }
    finally {
      // Errors from ending the transaction are only logged, so they do not replace an exception
      // already being thrown.
      try { td.end(shouldRollback); }
      catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError())
          m_versionManager.logError(e);
      }
    }
  }

  
  /**
   * set the deleted flag of the working version 
   */
  public void setDeleted(boolean delete) throws VersionException { 
    if(m_isRevertedOrCheckedIn)
      return;
    if(m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_SET_DELETED",getDisplayName()));
    try {
      getRepositoryWorkingVersionItem().setDeleted(delete);
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }


  /** 
   * Check if this working version was added in the current workspace.
   * The current implementation checks the predecessor. If it is null, the working version is
   * considered added.
   * If the predecessor item is deleted and the current wv is not deleted, it was deleted
   * and re-added in this WS.
   *
   * Otherwise, if the branch of the predecessor is not the parent branch of this workspace,
   * this workingVersion is an added one. 
   */
  public boolean isAdded() throws VersionException { 
    if(mAddedSet)
      return mAdded;
    else {
      RepositoryVersionItem pred;
      try {
        // Rules in order: no predecessor means added. A deleted predecessor with this version not
        // deleted means deleted and re-added here. Otherwise it is added only when the predecessor
        // lies off the workspace's parent branch.
        pred = getRepositoryVersionItem().getPredecessorVersionItem();
        // no predecessor
        if (pred == null)
          return true;
        // case where this working version was deleted, not yet committed, then re-added!
        if(pred.isDeleted() && !isDeleted())
          return true;
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
    
      Branch thisBranch = getWorkspace().getParentBranch();
      try {
        if (pred.getBranch().equals(thisBranch) )
          // predecessor is on the workspace's parent branch
          return false;
        // predecessor is along another branch 
        return true;
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
  }

  /**
   * Check if this working version was deleted.
   * Uses the cached deleted flag if it was set, otherwise the base class functionality.
   */
  @Override
  public boolean isDeleted() throws VersionException {
    // A flag from setDeletedFlag takes precedence over the item's state, and isAdded sees it too.
    if (mDeletedSet)
      return mDeleted;
    return super.isDeleted();
  }


  void setAddedFlag(boolean pAdded) {
          mAdded = pAdded;
          mAddedSet = true;
  }

  void setDeletedFlag(boolean pDeleted) {
          mDeleted = pDeleted;
          mDeletedSet = true;
  }


  //--- new API methods, defined only for WorkingVersion -----------------------------

  /**
   * Check whether this working version was reverted or checked in.
   */
  public boolean isRevertedOrCheckedIn() {
    return m_isRevertedOrCheckedIn;
  }

  /**
   * Up to date when the predecessor version equals the head version on the parent branch. For
   * example, predecessor 3 and head 3 give true; head 4 gives false. A missing predecessor counts
   * as 0, and an asset absent from the parent branch is always up to date.
   */
  public boolean isUpToDate() {
    int  parentVersionNumber = 0;
    int headVersionNumber = 0;
    try {
      RepositoryVersionItem rvi = getRepositoryVersionItem();
      Integer pred = rvi.getPredecessorVersion();
      if(pred ==null) {
        parentVersionNumber = 0;
      } else 
        parentVersionNumber = pred.intValue();
         
      if(m_versionManager.isLoggingDebug())
        m_versionManager.logDebug(mFormatter.format("MSG_PARENT_VER",String.valueOf(pred)));

      // first find the branch's head
      VersionManagerURI headVersionURI = m_uri.getVersionlessURI();

      AssetVersion headVersion = m_versionManager.getAssetVersion(headVersionURI, m_workspace.getParentBranch().getURI());
      headVersionNumber =0;  // means asset not there.
      if(headVersion == null) { // means asset not there.
        return true;
      } else {
        VersionID headVersionID = headVersion.getVersion();
        headVersionNumber = Integer.parseInt(headVersionID.getVersionAsString());
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_HEAD_VER",String.valueOf(headVersionNumber)));
      }
    } catch (VersionException e) {
      // Lookup failures are logged and reported as not up to date.
      if(m_versionManager.isLoggingError())
        m_versionManager.logError(e);
      return false;     
    } catch(RepositoryException e) {
      if(m_versionManager.isLoggingError())
        m_versionManager.logError(e);
      return false;
    }
    return (parentVersionNumber == headVersionNumber);
  }


  //---------------------------------------------------------------------------
  // protected methods
  //---------------------------------------------------------------------------

  RepositoryWorkingVersionItem getRepositoryWorkingVersionItem() throws VersionException {
    return (RepositoryWorkingVersionItem) getRepositoryVersionItem();
  }

  /**
   * Returns 10 if this working version was added, otherwise the inherited status code.
   */
  @Override
  public int getStatusCode() throws VersionException { 
    // Added takes precedence over the inherited status code.
    if(isAdded())
      return STATUS_ADDED_CODE;
    return super.getStatusCode();
  }

  /**
   * Returns "added" if this working version was added, otherwise the inherited status.
   */
  @Override
  public String getStatus() throws VersionException { 
    if(isAdded())
      return "added" ;
    return super.getStatus();
  }
 

  /**
  * Logically move the item to another workspace
  */
 public void move(Workspace pWorkspace) throws VersionException { 
   try {
   // Compares workspace references, so moving to the same instance does nothing.
   if( getWorkspace() != pWorkspace )
     getRepositoryWorkingVersionItem().move(pWorkspace);
   } catch( Exception e) {
     // Every exception, unchecked ones included, is wrapped.
     throw new VersionException(e);
   }
 }


/**
* Cached version of the display name for readonly mode, should only be set by this class 
* or one of its subclasses. 
**/
  @Override
  public String getDisplayName()
  {
    // Only the constructor taking a display name fills the cache; otherwise the inherited name is
    // fetched on each call.
    if ( mDisplayNameCache != null )
      return mDisplayNameCache;
  
    return super.getDisplayName();
  }
 
  
}
