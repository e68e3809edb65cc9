package atg.repository.test;

import atg.repository.RepositoryException;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The CheckinWorkspaceAction checks in the workspace
 * provided as part of parameters. All the versioned items
 * will be checked into the branch provided while constructing
 * an workspace through CreateWorkspaceAction.
 */
public class CheckinWorkspaceAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/CheckinWorkspaceAction.java#2 $$Change: 651448 $";

  public CheckinWorkspaceAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }


   public void construct (Node pNode, Test pTest) 
    throws Exception
    { NamedNodeMap attrs = pNode.getAttributes();
      // This name is the key looked up in the runtime-argument Map in execute.
      setWorkspaceName (ValidatedTestParser.getAttribute (attrs, NAME)); 
      
      // get user name that does checkin if specified
      if (ValidatedTestParser.getAttribute (attrs, USER) != null) {
        setUserName(ValidatedTestParser.getAttribute (attrs, USER));
      }
      // get the comment if specified
      if (ValidatedTestParser.getAttribute (attrs, COMMENT) != null) {
        setCheckinComment(ValidatedTestParser.getAttribute (attrs, COMMENT)); 
      }
      super.construct (pNode, pTest);
    }

  public Object execute (Object pRuntimeArgs)
    throws RepositoryException
  {  
     // get the workspace that is used to checkin
     Workspace workspace = null; 
          
     // Without a Map of runtime args or a name, no workspace is found, nothing is checked in and
     // null is returned.
     if (pRuntimeArgs != null &&
         mWorkspaceName != null &&
         pRuntimeArgs instanceof Map)
     {
       workspace = 
         (Workspace) ((Map) pRuntimeArgs).get(mWorkspaceName);
     }
    
    // If workspace exists, then we have to checkin items
    // to the branch from which the workspace was created.
    // We also pop this workspace from stack of development 
    // lines that currently exists in this context.
    if (workspace != null) 
    {
      try 
      {
         workspace.checkInAll(
            getUserName(), 
            getCheckinComment()
            );
         // The pop runs only after a successful check-in. It pairs with the push in
         // CreateWorkspaceAction.
         WorkingContext.popDevelopmentLine();
      } 
      catch (VersionException e) 
      {
         e.printStackTrace();
         // Version failures surface as RepositoryException after the trace is printed.
         throw new RepositoryException(e);
      }
    }

    return workspace;
  }

  public String getUserName() {
    return mUserName;
  }

  public void setUserName(String userName) {
    mUserName = userName;
  }

  public String getWorkspaceName() {
    return mWorkspaceName;
  }

  public void setWorkspaceName(String workspaceName) {
    mWorkspaceName = workspaceName;
  }

  public String getCheckinComment() {
    return mCheckinComment;
  }

  public void setCheckinComment(String checkinComment) {
    mCheckinComment = checkinComment;
  }

  /**
   * These defaults are used when the node has no user or comment attribute. The workspace name
   * default is overwritten by whatever construct reads.
   */
  private String mUserName = "ARTS";
  private String mWorkspaceName = "ARTS";
  private String mCheckinComment = "Test scenario";
}
