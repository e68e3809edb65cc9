package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The CreateWorkspaceAction class creates an workspace
 * by name: workspaceName on the branch branchName
 * <p>
 * The workspace is created on the branch branchName
 * <p>This test action has two parameters <b>name</b>
 * and <b>branch</b>.
 * <p>
 * The <b>branch</b> is optional and the workspace will be created
 * off the mainline if not defined.
 */
public class CreateWorkspaceAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/CreateWorkspaceAction.java#2 $$Change: 651448 $";


  public CreateWorkspaceAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public void construct (Node pNode, Test pTest) 
    throws Exception
  { NamedNodeMap attrs = pNode.getAttributes();
    setWorkspaceName (ValidatedTestParser.getAttribute (attrs, NAME));
    // The branch attribute may name a runtime-args key or a branch directly; see execute.
    setBranchName(ValidatedTestParser.getAttribute (attrs, BRANCH));
    super.construct (pNode, pTest); }

  public Object execute (Object pRuntimeArgs)  
    throws RepositoryException 
  {  
    VersionManager versionManager = ((VersionRepository)getRepository()).getVersionManager(); 
    Workspace workspace = null;

    // create workspace:
    // 1. we get a branch
    // 2. we get a name and add a time stamp to it
    // 3. push workspace on the ws stack
 
    try {
      Date date = new Date();
      // The timestamp suffix keeps names distinct per run, e.g. "ws" becomes "ws1234567890123".
      String nameWithTimestamp = getWorkspaceName() + date.getTime();
      Branch branch = null;
      if(getBranchName() != null)
      {
        // Branch lookup order: first the runtime-args value under the branch attribute, cast to
        // String as CreateBranchAction returns it, then the literal branch name, then the main
        // branch.
        if (pRuntimeArgs instanceof Map && ((Map) pRuntimeArgs).containsKey(getBranchName())) 
        {
          branch = versionManager.getBranchByName(
            (String) ((Map) pRuntimeArgs).get(getBranchName())
            );
        }
        if (branch == null) {
          branch = versionManager.getBranchByName(getBranchName());
        }
      }
      if(branch == null) {
        branch = versionManager.getMainBranch();
      }
      workspace = 
        versionManager.createWorkspace(
           nameWithTimestamp,
           branch);
      // The workspace is pushed only after creation succeeds. CheckinWorkspaceAction pops it after
      // a successful check-in.
      WorkingContext.pushDevelopmentLine(workspace);

      } catch (VersionException e) 
      {
        throw new RepositoryException(e);
      }
  
    // The Workspace object is returned, and CheckinWorkspaceAction expects to find it in its
    // runtime-args Map. A VersionException is rethrown as a RepositoryException.
    return workspace;
  }

  public String getWorkspaceName() {
    return mWorkspaceName;
  }

  public void setWorkspaceName(String mWorkspaceName) {
    this.mWorkspaceName = mWorkspaceName;
  }

  public String getBranchName() {
    return mBranchName;
  }

  public void setBranchName(String mBranchName) {
    this.mBranchName = mBranchName;
  }

  private String mWorkspaceName;
  private String mBranchName;
}
