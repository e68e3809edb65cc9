package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.PurgeResult;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The repository backed implementation of a <code>Branch</code>. The work of a revert, merge or
 * purge is done by each versioned repository of the VersionManager, in one transaction.
 */
public class BranchRepositoryImpl
  extends DevelopmentLineRepositoryImpl
  implements Branch, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/BranchRepositoryImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // ctors
  //---------------------------------------------------------------------------

  public BranchRepositoryImpl(MutableRepositoryItem item, VersionManagerURI id,
                              VersionManager vm, MutableRepository pRepository,
                              DevelopmentLineFactoryRepositoryImpl df) {
    super(item, id, vm, pRepository, df);
  }

  //---------------------------------------------------------------------------
  // Branch
  //---------------------------------------------------------------------------

  /**
   * Reverts the assets of this branch to the state of the given workspace, in every versioned
   * repository.
   */
  public Workspace revertToWorkspace(Workspace destinationWS) throws VersionException {
    if (destinationWS == null)
      throw new IllegalArgumentException();
    runInTransaction(destinationWS, null);
    return destinationWS;
  }

  /**
   * Merges the changes of the given workspace into this branch, in every versioned repository.
   */
  public Workspace merge(Workspace ws) throws VersionException {
    if (ws == null)
      throw new IllegalArgumentException();
    runInTransaction(null, ws);
    return ws;
  }

  /**
   * Purges the versions of this branch older than minDate from every versioned repository.
   */
  public PurgeResult purge(long minDate, boolean traceOnly, Collection constrainingIDs)
    throws VersionException
  {
    PurgeResultImpl result = new PurgeResultImpl(minDate);
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(m_versionManager.getTransactionManager());
      Iterator reps = m_versionManager.getVersionedRepositoriesSet().iterator();
      while (reps.hasNext()) {
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository)reps.next());
        Map typeToCount = rvc.purge(this, minDate, traceOnly, constrainingIDs);
        result.addPurgeCount(rvc, typeToCount);
      }
      success = true;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    }
    finally {
      end(td, success);
    }
    return result;
  }

  //---------------------------------------------------------------------------
  // implementation
  //---------------------------------------------------------------------------

  /**
   * Reverts to pRevertTo, or merges pMerge, in every versioned repository.
   */
  void runInTransaction(Workspace pRevertTo, Workspace pMerge) throws VersionException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(m_versionManager.getTransactionManager());
      Iterator reps = m_versionManager.getVersionedRepositoriesSet().iterator();
      while (reps.hasNext()) {
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository)reps.next());
        if (pRevertTo != null)
          rvc.revertToWorkspace(pRevertTo, pRevertTo);
        else
          rvc.merge(pMerge, pMerge);
      }
      success = true;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    }
    finally {
      end(td, success);
    }
  }

  /** ends the transaction, rolling it back unless pSuccess */
  void end(TransactionDemarcation pTD, boolean pSuccess) throws VersionException {
    try {
      pTD.end(!pSuccess);
    }
    catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    }
  }
}
