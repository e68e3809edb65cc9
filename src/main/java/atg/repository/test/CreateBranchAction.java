/*
 * Creates a version-manager branch whose name is the configured name plus the current time in
 * milliseconds. It is made under a parent found through the runtime arguments, then by literal
 * name, then the main branch. It returns the generated name so later steps can refer to the
 * branch.
 */
package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The CreateBranchAction class creates an branch by name: branchName
 * The branch is created off the parent branch, or off the mainline
 * if no parent branch is found
 * <p>
 */
public class CreateBranchAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/CreateBranchAction.java#2 $$Change: 651448 $";

  public CreateBranchAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public void construct (Node pNode, Test pTest) 
    throws Exception
  {
    NamedNodeMap attrs = pNode.getAttributes();
    setBranchName (ValidatedTestParser.getAttribute (attrs, NAME));
    setParentBranchName(ValidatedTestParser.getAttribute (attrs, PARENT));
    super.construct (pNode, pTest); 
  }

  public Object execute (Object pRuntimeArgs)  
    throws RepositoryException 
  {  
    // The configured repository must be a VersionRepository, or this cast throws a
    // ClassCastException.
    VersionManager versionManager = ((VersionRepository)getRepository()).getVersionManager(); 
    Branch branch = null;
    String realBranchName = null;
    try {
      Branch parent = null;
      if (getParentBranchName() != null) {
        // If the runtime-args Map has an entry keyed by the parent name, its value is used as the
        // real branch name, for example a timestamped name returned by an earlier
        // CreateBranchAction.
        if (pRuntimeArgs instanceof Map && ((Map) pRuntimeArgs).containsKey(getParentBranchName())) 
        {
          parent = versionManager.getBranchByName(
            (String) ((Map) pRuntimeArgs).get(getParentBranchName())
            );
        }
        // Falls back to treating the attribute itself as a branch name when the map had no entry
        // or that branch was not found.
        if (parent == null) {
          parent = versionManager.getBranchByName(getParentBranchName());
        }
      }
      // Covers both a missing parent attribute and a parent that could not be resolved.
      if (parent == null) {
        parent = versionManager.getMainBranch();
      }

      Date date = new Date();
      // Appending the millisecond clock keeps repeated runs from clashing: name "dev" at time
      // 12345 gives "dev12345".
      realBranchName = getBranchName() + date.getTime();
      branch = 
        versionManager.createBranch(
           realBranchName,
           parent);
      } catch (VersionException e) 
      {
        // VersionException is wrapped so execute throws only RepositoryException.
        throw new RepositoryException(e);
      }
  
    // Returns the generated String name rather than the Branch object. It stays null only if an
    // exception was thrown first.
    return realBranchName;
  }

  public String getBranchName() {
    return mBranchName;
  }

  public void setBranchName(String mBranchName) {
    this.mBranchName = mBranchName;
  }

  private String mBranchName;

  public String getParentBranchName() {
    return mParentBranchName;
  }

  public void setParentBranchName(String mParentBranchName) {
    this.mParentBranchName = mParentBranchName;
  }

  private String mParentBranchName;
}
