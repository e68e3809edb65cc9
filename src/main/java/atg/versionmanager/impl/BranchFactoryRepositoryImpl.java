package atg.versionmanager.impl;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.BranchFactory;
import atg.versionmanager.impl.util.DevelopmentLineSet;
import atg.versionmanager.util.Messages;
import atg.versionmanager.util.RepositoryItemMap;
import atg.versionmanager.util.RepositoryItemSet;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Factory for branch lines. Storage and wrapping come from the line factory; this class adds the
 * branch-only rules: a unique name, a parent snapshot, and the parentless "main" branch.
 */
public class BranchFactoryRepositoryImpl 
     extends DevelopmentLineFactoryRepositoryImpl 
  implements BranchFactory, Serializable 
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/BranchFactoryRepositoryImpl.java#2 $$Change: 651448 $";

  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";

  private static Messages mFormatter = new Messages (RESOURCE_BUNDLE_NAME);

  /**
   * Transient cache filled by getMainBranch. After deserialization it is null, so main is looked
   * up again on first use.
   */
  private transient Branch m_mainBranch;

  //-------------------------------------
  /**
   * Creates a new branch with the given id, parented on a new snapshot of the
   * given parent branch. Only the main branch may be created without a parent.
   */  
  public Branch createBranch(VersionManagerURI id, Branch parent)
    throws VersionException
  {
    if (id == null)
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_NULL_BRANCH_ID")));

    String name = id.getNameURIPart();
    // Only a branch named "main" may be created without a parent.
    if (parent == null && !"main".equals(name))
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_NULL_PARENT_BRANCH")));
    
    if (PerformanceMonitor.isEnabled())
      PerformanceMonitor.startOperation("BranchFactory.createBranch");
    
    // This duplicate-name check runs outside the try below, so the monitor operation has to be
    // ended here by hand.
    if (getBranchByName(name) != null) {
      // end the operation started above before leaving
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation();
      throw new VersionException(mFormatter.format("ERR_BRANCH_EXISTS", name));
    }
     
    Branch newBranch = null;
    Branch tmpBranch = null;
    
    try {
      //Create a new parent snapshot to be stored as the parent of the new branch.
      Snapshot ss = null;
      // The new branch hangs off a fresh snapshot of the parent, named after the new branch. For
      // example, "dev" gets "devParentSnapshot". The main branch gets no snapshot.
      if (parent != null)
        ss = m_versionManager.createSnapshot(name + "ParentSnapshot", parent);
      
      //Now create the new branch repository item and wrapper.
      MutableRepositoryItem ri = createLine("branch", name, ss);
      // The wrapper keeps the caller's id as given. Wrappers from createLineWrapper build their id
      // with the separator and repository id added.
      tmpBranch = new BranchRepositoryImpl(ri, id, m_versionManager, 
                                           mRepository, this);
      // the versioned repositories give the new branch the versions of its parent
      for (Iterator i = (parent == null) ? Collections.EMPTY_SET.iterator()
             : m_versionManager.getVersionedRepositoriesSet().iterator(); i.hasNext();) {
        Repository rep = (Repository)i.next();
        if (rep instanceof GenericSecuredRepository)
          rep = ((GenericSecuredRepository)rep).getRepository();
        try {
          ((RepositoryVersionContainer)rep).createBranch(tmpBranch, parent);
        }
        catch (RepositoryException e) {
          throw new VersionException(e);
        }
      }
      newBranch = tmpBranch;
    }
    finally {
      
      if (newBranch == null && tmpBranch != null) {
        try {
        m_versionManager.removeBranch(tmpBranch,false);
        }
        catch (VersionException e) {
          if (m_versionManager.isLoggingError())
            m_versionManager.logError(e);
        }
      }

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation();

    }//-finally
    
    return newBranch;

  }//- createBranch
  
  
  public Branch createBranch(String name, Branch parent)
    throws VersionException 
  {
    // The URI is the version manager URI, a slash, then the name.
    String vmURI = m_versionManager.getURI() + "/" + name;

    return
      createBranch(VersionManagerURI.getURI(-2,
                                            vmURI),
                   parent);
  }//- createBranch
  
  
  /**
   * Retrieves the main branch for this versionmanager.
   */
  public Branch getMainBranch()
    throws VersionException
  {
    // A null result is not cached, so the lookup repeats until a main branch exists.
    if (m_mainBranch == null)
      m_mainBranch = getBranchByName("main");

    return m_mainBranch;
  }//-getMainBranch

  /**
   * Retrives a branch with a given id.
   */
  public Branch getBranch(VersionManagerURI id)
    throws VersionException
  {
    // Only the name part of the id is used. A null id throws NullPointerException.
    return getBranchByName(id.getNameURIPart());
  }//-getBranch
  
  
  /**
   * Retrieves the branch based on the name given.
   */
  public Branch getBranchByName(String name) 
    throws VersionException
  {
    
    Branch line = null;
    try {
      if (PerformanceMonitor
          .isEnabled())
        PerformanceMonitor.
          startOperation("BranchFactory.getBranchByName");

      // Branch items keyed by their "name" property. A fresh map is built on every call.
      Map nameRepositoryMap = new RepositoryItemMap(mRepository,
                                               "branch", 
                                               "name");
      
      MutableRepositoryItem repItem = (MutableRepositoryItem) 
        nameRepositoryMap.get(name);
      
      // An unknown name returns null. The finally block still ends the monitor operation.
      if (repItem == null)
        return null;
      
      line = (Branch) createLineWrapper(repItem);
    } finally {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation();
    }//- finally
    return line;
  }//-getBranchByName
  
  public Branch getBranchByID(String id) throws VersionException {
    Branch line = null;
    try {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("BranchFactory.getBranchByID");

      Map branchMap = new RepositoryItemMap(mRepository, "branch");
      // An unknown id gives a null item, which createLineWrapper turns into a null result.
      line = (Branch) createLineWrapper((MutableRepositoryItem) branchMap.get(id));
    } finally {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation();
    }//- finally
    return line;
  }
    
  /**
   * Returns an unmodifiable collection of all branches existing in this version manager.
   */
  public Set getBranches() {
    // Callers cannot add or remove through the returned set.
    RepositoryItemSet allDevLines = new RepositoryItemSet(mRepository, "branch");
    DevelopmentLineSet wrappedSet = new DevelopmentLineSet(allDevLines, this);
    return Collections.unmodifiableSet(wrappedSet);
  }//-getBranches
  
  /**
   * Returns all branches immediately branched from the given branch. 
   * 
   * Empty set is returned if this branch has no children branches.
   */
  public Set getBranchesByParent(Branch branch) throws VersionException {
    // child branches are parented on a snapshot of this branch, so match
    // on the parent of their parent
    RepositoryItemSet children = new RepositoryItemSet(mRepository, 
                                                       "branch", 
                                                       "parent.parent", 
                                                       branch.getID());
    // A null branch throws NullPointerException when its id is read.
    DevelopmentLineSet wrappedSet = new DevelopmentLineSet(children, this);
    return Collections.unmodifiableSet(wrappedSet);
  }//-getBranchesByParent
  
  
}//-class BranchFactoryRepositoryImpl
