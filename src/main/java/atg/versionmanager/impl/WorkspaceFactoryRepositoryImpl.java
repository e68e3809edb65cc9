/*
 * Creates, looks up and lists workspace development lines stored as "workspace" items in the
 * version manager's repository, and returns them as Workspace wrappers. Creation first checks the
 * parent and name. It then creates the item through the inherited createLine inside a transaction
 * and builds a URI from the manager's URI, the name and the repository ID. Lookups and listings
 * each build a fresh RepositoryItemMap or RepositoryItemSet over "workspace", filtered by a
 * property where needed. Results are wrapped through the inherited createLineWrapper or the
 * DevelopmentLineSet and DevelopmentLineMap adapters, and collections are returned unmodifiable.
 * All methods read the inherited mRepository and m_versionManager fields.
 */
package atg.versionmanager.impl;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.WorkspaceFactory;
import atg.versionmanager.impl.util.DevelopmentLineMap;
import atg.versionmanager.impl.util.DevelopmentLineSet;
import atg.versionmanager.util.Messages;
import atg.versionmanager.util.RepositoryItemCollection;
import atg.versionmanager.util.RepositoryItemMap;
import atg.versionmanager.util.RepositoryItemSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * WorkspaceFactory implementation.
 */

public class WorkspaceFactoryRepositoryImpl 
    extends DevelopmentLineFactoryRepositoryImpl 
    implements WorkspaceFactory, Serializable{
    
    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/WorkspaceFactoryRepositoryImpl.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/WorkspaceFactoryRepositoryImpl.java#2 $$Change: 651448 $";
    //-------------------------------------
    // Constants
    //-------------------------------------
    private static final String RESOURCE_BUNDLE_NAME =
        "atg.versionmanager.VersionManagerResources";

    //-------------------------------------
    // Message formatter
    //-------------------------------------
    private static Messages mFormatter =
        new Messages(RESOURCE_BUNDLE_NAME);

    //-------------------------------------
    // Workspace creation
    //-------------------------------------
    public Workspace createWorkspace(VersionManagerURI id, Branch parent)
        throws VersionException
    {
        // Only the name part of the URI is used here; the other parts, including which version
        // manager it names, are not looked at.
        return createWorkspace(id.getNameURIPart(),parent);
    }
    
    /**
     * A null or empty name lets createLine choose the name, which is read back afterwards. A
     * non-empty name must not match the name property of any existing workspace. A null parent is
     * rejected before any repository work starts.
     */
    public Workspace createWorkspace(String name, Branch parent)
        throws VersionException {
        // Validate the parent
        if (parent == null) {
            // The argument error becomes the cause of a VersionException, the only checked
            // exception this method declares.
            throw new VersionException
                (new IllegalArgumentException
                 (mFormatter.format("ERR_NULL_PARENT_LINE",
                                    name)));
        }

        // Validate the name
        if ("".equals(name))
            name = null;

        // Uniqueness is checked against a map keyed by the name property, before the transaction
        // below is opened.
        if (name != null) {
            // Check to see that no workspace with this name exists
            RepositoryItemMap checkMap = new RepositoryItemMap
                (mRepository, "workspace", "name");
            
            if (checkMap.containsKey(name)) {
                // Fail......workspace with this name already exists
                throw new VersionException
                    (mFormatter.format("ERR_WORKSPACE_EXISTS", name));
            }
        }
        
        // Create the workspace
        MutableRepositoryItem ri = null;
        // This stays true unless every step of the inner try completes, so td.end rolls back on a
        // thrown exception or a null item.
        boolean shouldRollback = true;
        TransactionDemarcation td = new TransactionDemarcation();
        TransactionManager tm = m_versionManager.getTransactionManager();
        try {
            // Workspace creation must be transactional
            try {
                // REQUIRED joins a transaction already active on this thread or starts a new one,
                // so a nested creation ends along with the caller's work.
                td.begin(tm, TransactionDemarcation.REQUIRED);

                ri = createLine("workspace", name, parent);
                // A null item counts as failure; throwing here leaves shouldRollback true.
                if (ri == null) {
                    throw new VersionException
                        (mFormatter.format("ERR_CREATE_WORKSPACE_FAILED"));
                }
                
                // For a chosen name, the stored name is read back so that the log message and the
                // URI below use it. For example, an input of "" becomes null and then takes the
                // item's assigned name.
                if (name == null)
                    name = (String)ri.getPropertyValue("name");
            } catch (TransactionDemarcationException e) {
                throw new VersionException
                    (mFormatter.format("ERR_CREATE_LINE", name), e);
            }
            // Reached only once the item exists and its name is known.
            shouldRollback = false;
        }
        
        finally {
            try {
                // Runs on success and on failure alike, ending the demarcation begun above and
                // rolling back while shouldRollback is still true. A failure here is reported as a
                // VersionException.
                td.end(shouldRollback);
            } catch (TransactionDemarcationException e) {
                throw new VersionException
                    (mFormatter.format("ERR_CREATE_LINE", name), e);
            }
        }
        
        // Log message if debugging is enabled
        if (m_versionManager.isLoggingDebug()) {
            m_versionManager.logDebug
                (mFormatter.format("MSG_CREATE_WORKSPACE",name));
        }

        // Create a wrapper
        VersionManagerURI id = VersionManagerURI.getURI
                    (-2,
                     new StringBuffer(m_versionManager.getURI().toString())
                     .append(VersionManagerURI.getPartSeparator())
                     .append(name)
                     .append(VersionManagerURI.getVersionSeparator())
                     .append(ri.getRepositoryId())
                     .toString());
        
        // The URI built above is the manager's URI, the part separator, the workspace name, the
        // version separator and the repository ID. The wrapper is constructed directly here, not
        // through createLineWrapper.
        return new WorkspaceRepositoryImpl
            (ri, 
             id,
             m_versionManager,
             mRepository,
             this);
    }

    /**
     * Covers every workspace item, wrapped as development lines by DevelopmentLineSet; the
     * returned set cannot be modified.
     */
    public Set getWorkspaces() {
        RepositoryItemSet allDevLines =
            new RepositoryItemSet(mRepository, "workspace");
        DevelopmentLineSet wrappedSet =
            new DevelopmentLineSet(allDevLines, this);
        return Collections.unmodifiableSet(wrappedSet);
    }

    /**
     * Keeps the keys as RepositoryItemMap gives them and wraps the values through
     * DevelopmentLineMap.
     */
    public Map getWorkspacesMap() {
        RepositoryItemMap allDevLines =
            new RepositoryItemMap(mRepository, "workspace");
        DevelopmentLineMap wrappedMap =
            new DevelopmentLineMap(allDevLines, this);
        return Collections.unmodifiableMap(wrappedMap);
    }

    /**
     * Rekeys every workspace entry by the name part of its URI key, copying into a new HashMap. If
     * two keys share a name part, the one iterated later replaces the earlier one. Values are
     * copied from the repository map's entries unchanged.
     */
    public Map getWorkspacesMapByName() {
        // have to wrap this one since the key is not a string.
        Map byName = new HashMap();
        Map workspaces = new RepositoryItemMap(mRepository, "workspace");
        Set entries = workspaces.entrySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The cast requires every key of the workspace map to be a VersionManagerURI; any
            // other key type throws ClassCastException.
            byName.put(((VersionManagerURI)entry.getKey()).getNameURIPart(), entry.getValue());
        }
        return Collections.unmodifiableMap(byName);
    }

    //-------------------------------------
    // Workspace retrieval
    //-------------------------------------
    public Workspace getWorkspace(VersionManagerURI id)
        throws VersionException {
        // Part 0 of the URI must equal this manager's name. A URI for another manager is an
        // argument error rather than a miss.
        String vmName = id.getURIPart(0);
        if (!m_versionManager.getName().equals(vmName)) {
            String[] args =
                { String.valueOf(id),
                  vmName,
                  m_versionManager.getName() };
                      
            throw new VersionException
                (new IllegalArgumentException
                 (mFormatter.format("ERR_URI_WRONG_VM", args)));
        }
        
        // A URI for the right manager that is not under this manager's URI yields null instead of
        // an exception.
        if (m_versionManager.getURI().isParentOfURI(id))
            return getWorkspaceByName(id.getNameURIPart());

        return null;
    }

    public Workspace getWorkspaceByName(String name)
        throws VersionException {
        // Looks the workspace up by its name property and returns null when no workspace has that
        // name.
        Map repositoryMap = new RepositoryItemMap(mRepository, "workspace", "name");
        MutableRepositoryItem ri = (MutableRepositoryItem)repositoryMap.get(name);
        if (ri != null) {
            return (Workspace)createLineWrapper(ri);
        } else
            return null;
    }

    public Workspace getWorkspaceByID(String uniqueid)
        throws VersionException {
        // Keyed by the repository ID, not by the name.
        Map workspaces = new RepositoryItemMap(mRepository, "workspace");
        MutableRepositoryItem ri = (MutableRepositoryItem)workspaces.get(uniqueid);
        return (Workspace)createLineWrapper(ri);
    }

    public Set getWorkspacesByParent(Branch branch) throws VersionException {

        // Selects workspaces whose parent property equals the branch's ID. The branch must not be
        // null, since its ID is read first.
        RepositoryItemSet children = new RepositoryItemSet(mRepository, 
					     "workspace", 
					     "parent", 
					     branch.getID());
        DevelopmentLineSet wrappedSet =
            new DevelopmentLineSet(children, this);
        return Collections.unmodifiableSet(wrappedSet);
    }

    public Set getActiveWorkspaces() throws VersionException {
        // Active means the checkedIn property is false.
        RepositoryItemSet active = 
            new RepositoryItemSet(mRepository, 
				  "workspace", 
				  "checkedIn", 
				  Boolean.FALSE);
        DevelopmentLineSet wrappedSet =
            new DevelopmentLineSet(active, this);
        return Collections.unmodifiableSet(wrappedSet);
    }

    public Set getWorkspacesCheckedInSince(long time)
        throws VersionException {
        // The time is in milliseconds since the epoch, as java.sql.Timestamp takes it. The
        // comparison is strict, so a workspace checked in exactly at that time is left out.
        RepositoryItemSet checkedInSince = 
            new RepositoryItemSet(mRepository,
				  "workspace",
				  "checkinTime",
				  new Timestamp(time),
				  RepositoryItemCollection.ComparisonOperator.GREATER_THAN);
        DevelopmentLineSet wrappedSet =
            new DevelopmentLineSet(checkedInSince, this);
        return Collections.unmodifiableSet(wrappedSet);
    }

    /**
     * @param pVersionManager - VersionManager
     */
    @Override
    public void setVersionManager(VersionManager pVersionManager) {
        super.setVersionManager(pVersionManager);
    }

}
