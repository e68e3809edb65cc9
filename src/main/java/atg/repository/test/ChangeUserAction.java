/*
 * Switches the security identity of the current thread to a named user. construct reads the name
 * attribute. execute looks up that user's persona through the repository's security configuration,
 * puts it in a new User and installs that User as the thread user.
 */
package atg.repository.test;

import atg.repository.RepositoryException;
import atg.repository.SecuredMutableRepository;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ChangeUserAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/ChangeUserAction.java#2 $$Change: 651448 $";

  public ChangeUserAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public String getUserName() {
    return mUserName;
  }

  public void setUserName(String userName) {
    mUserName = userName;
  }
    
  public void construct (Node pNode, Test pTest) 
    throws Exception
    { NamedNodeMap attrs = pNode.getAttributes();
      setUserName (ValidatedTestParser.getAttribute (attrs, NAME));
        super.construct (pNode, pTest);
    }
    
  public Object execute (Object pRuntimeArgs)
    throws RepositoryException
  {  
     //get the persona for the requested user:
     User user = new User();
    
     // Requires the configured repository to be a SecuredMutableRepository. Any other repository
     // fails here with a ClassCastException.
     UserAuthority authority = ((SecuredMutableRepository)getRepository()).getSecurityConfiguration().getUserAuthority(); 
     Persona persona = authority.getPersona(getUserName());
     user.addPersona(persona);
     
     //set the user to the thread 
     ThreadSecurityManager.setThreadUser(user);
     // Returns the installed User, whose only persona is the one just looked up.
     return user;
  }
  
  private String  mUserName;
}
