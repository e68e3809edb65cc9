package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * Branches form a tree under the main branch. A null parent attaches a new branch to the main
 * branch, and getBranchesByParent returns a given parent's children. Existing branches can be
 * found by URI, by name or by ID.
 */
public interface BranchFactory extends Factory {
	/**
	 * getBranches declares no checked exception, so it cannot report a lookup failure as a
	 * VersionException, unlike every other method here.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/BranchFactory.java#2 $$Change: 651448 $";

	/**
	 * Creates and returns a new branch.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> which identifies the folder under which the branch is being created.
	 * @param parent a <code>Branch</code> object.  If null the branch will be created under the main branch.
	 * @return a <code>Branch</code> object
	 * @exception VersionException if an error occurs
	 * @exception ItemExistsException if a item with same name exists in this same URI
	 */
	public Branch createBranch(VersionManagerURI pURI, Branch parent) throws VersionException;

	/**
	 * Creates and returns a new branch.
	 * 
	 * @param pBranchName a <code>String</code> value
	 * @param parent a <code>Branch</code> object.  If null the branch will be created under the main branch.
	 * @return a <code>Branch</code> object
	 * @exception ItemExistsException if a item with same name exists in this same URI
	 * @exception VersionException if an error occurs
	 */
	public Branch createBranch(String pBranchName, Branch parent) throws VersionException;

	/**
	 * Returns the main branch of the repository.
	 * 
	 * @return a <code>Branch</code> object
	 * @exception VersionException if an error occurs
	 */
	public Branch getMainBranch() throws VersionException;
	
	/**
	 * Returns the branch specified by the VersionManagerURI.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> value representing the branch's location.
	 * @return a <code>Branch</code> object
	 * @exception VersionException if an error occurs
	 */	
	public Branch getBranch(VersionManagerURI pURI) throws VersionException;
	
	/**
	 * Returns the branch specified by the branch name.
	 * 
	 * @param pBranchName a <code>String</code> value
	 * @return a <code>Branch</code> object
	 * @exception VersionException if an error occurs
	 */
	public Branch getBranchByName(String pBranchName) throws VersionException;

	/**
	 * Returns the branch specified by the branchID.
	 * 
	 * @param pBranchID a <code>String</code> value
	 * @return a <code>Branch</code> object
	 * @exception VersionException if an error occurs
	 */
	public Branch getBranchByID(String pBranchID) throws VersionException;

	/**
	 * Returns a complete set of all branches.
	 * 
	 * @return a <code>Set</code> object
	 */
	public Set getBranches();

	/**
	 * Returns a set of branches having the same parent as that submitted.
	 * 
	 * @param pParent a <code>Branch</code> object.  The branch's children are being requested.
	 * @return a <code>Set</code> object
	 * @exception VersionException if an error occurs
	 */
	public Set getBranchesByParent(Branch pParent) throws VersionException;
}
