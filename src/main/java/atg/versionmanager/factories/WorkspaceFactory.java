package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * Interface for operations on workspace items.
 *
 *
 **/
public interface WorkspaceFactory extends Factory {
	/**
	 * Every workspace is based on a branch. The name-only createWorkspace picks its location from
	 * the user name instead of taking a URI. getWorkspacesCheckedInSince takes epoch milliseconds;
	 * for example, System.currentTimeMillis() - 86400000L asks for workspaces checked in during
	 * the last 24 hours. getWorkspaces declares no checked exception, and the returned Sets are
	 * raw types.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/WorkspaceFactory.java#2 $$Change: 651448 $";

	/**
	 * Creates and returns a new workspace.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> value which identifies the
	 * location at which the workspace is created.
	 * @param parent a <code>Branch</code> value which identifies the branch off
	 * which the workspace is based.
	 * @return a <code>Workspace</code> object created based on the specified
	 * branch and at the URI specified.
	 * @exception VersionException if an error occurs
	 */
	public Workspace createWorkspace(VersionManagerURI pURI, Branch parent) throws VersionException;

	/**
	 * Creates a workspace at the default location (based on user name).
	 * 
	 * @param pWorkspaceName a <code>String</code> value.  The name of the workspace to 
	 * create.
	 * @param parent a <code>Branch</code> object. The branch off which the workspace is
	 * based.
	 * @return a <code>Workspace</code> object created based on the specified branch and
	 * at the default location based on the user name.
	 * @exception VersionException if an error occurs
	 */
	public Workspace createWorkspace(String pWorkspaceName, Branch parent) throws VersionException;

	/**
	 * Returns a complete set of all workspaces.
	 * 
	 * @return a <code>Set</code> object
	 */
	public Set getWorkspaces();

	/**
	 * Returns the workspace specified by the VersionManagerURI.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> value representing the workspace's location.
	 * @return a <code>Workspace</code> object
	 * @exception VersionException if an error occurs
	 */	
	public Workspace getWorkspace(VersionManagerURI pURI) throws VersionException;
	
	/**
	 * Returns the workspace specified by the workspace name.
	 * 
	 * @param pWorkspaceName a <code>String</code> value
	 * @return a <code>Workspace</code> object
	 * @exception VersionException if an error occurs
	 */
	public Workspace getWorkspaceByName(String pWorkspaceName) throws VersionException;

	/**
	 * Returns the workspace specified by the workspaceID.
	 * 
	 * @param pWorkspaceID a <code>String</code> value
	 * @return a <code>Workspace</code> object
	 * @exception VersionException if an error occurs
	 */
	public Workspace getWorkspaceByID(String pWorkspaceID) throws VersionException;

	/**
	 * Returns a set of workspaces having the same parent as that submitted.
	 * 
	 * @param pParent a <code>Branch</code> object.  The branch's children are being requested.
	 * @return a <code>Set</code> object
	 * @exception VersionException if an error occurs
	 */
	public Set getWorkspacesByParent(Branch pParent) throws VersionException;
	
	/**
	 * Returns a set of workspaces that have been checked out but not yet checked in.
	 * 
	 * @return a <code>Set</code> object
	 * @exception VersionException if an error occurs
	 */
	public Set getActiveWorkspaces() throws VersionException;
	
	/**
	 * Retrieves set of workspaces that have been checked in since the specified time.
	 *
	 * @param pTime   the time in milliseconds (see <code>Date.getTime()</code>) 
	 * to use as the basis for the search. Note that this cannot include the time
	 * for any currently active workspaces.
	 * @return a <code>Set</code> containing matching <code>Workspace</code> objects
	 **/
	public Set getWorkspacesCheckedInSince(long pTime) throws VersionException;
	
}
