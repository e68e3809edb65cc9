package atg.webservice;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.security.SecuredContainer;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.SecurityException;

import java.util.Map;

/*
* Associates a MethodSecurityContext with a SecuredObject
* for an invocation and delegates all other calls to it.
*/
public class NucleusSecuredWrapper
  implements SecuredObject
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/NucleusSecuredWrapper.java#2 $$Change: 651448 $";

  NucleusSecuredObject mWrapped;
  MethodSecurityContext mMethodSecurityContext;
  
  NucleusSecuredWrapper(NucleusSecuredObject pWrapped, String pNucleusName, String pMethodName, Map pArgs) 
  {
    mWrapped = pWrapped;
    // Read the existing context before it is replaced below, so the method context wraps the prior
    // one rather than itself.
    SecurityContext sc = pWrapped.getSecurityContext();
    mMethodSecurityContext = new MethodSecurityContext(sc, pWrapped.getFunctionalName(), pNucleusName, pMethodName, pArgs);

    // Installs the method context on the wrapped object itself, so calls delegated to it carry
    // this invocation's nucleus name, method and arguments. This class never restores the previous
    // context.
    mWrapped.setSecurityContext(mMethodSecurityContext);
  }

  public boolean hasAccess(AccessRight pRight) throws SecurityException
  {
    return mWrapped.hasAccess(pRight);
  }

  /**
   * Returns the method context directly instead of asking the wrapped object; both give the same
   * instance unless the wrapped object's context is reset after construction.
   */
  public SecurityContext getSecurityContext() 
  {
    return mMethodSecurityContext;
  }

  public AccessControlList getAccessControlList() throws SecurityException
  {
    return mWrapped.getAccessControlList();
  }

  public void setAccessControlList(AccessControlList acl) throws SecurityException 
  {
    mWrapped.setAccessControlList(acl);
  }

  public boolean supportsAccessControlList()
  {
    return mWrapped.supportsAccessControlList();
  }
  
  public Persona getOwner() throws SecurityException
  {
    return mWrapped.getOwner();
  }

  public void setOwner(Persona persona) throws SecurityException
  {
    mWrapped.setOwner(persona);
  }
  
  public boolean supportsOwner()
  {
    return mWrapped.supportsOwner();
  }

  public AccessControlList unsecuredGetAccessControlList() throws SecurityException
  {
    return mWrapped.unsecuredGetAccessControlList();
  }

  public void unsecuredSetAccessControlList(AccessControlList acl) throws SecurityException
  {
    mWrapped.unsecuredSetAccessControlList(acl);
  }

  public Persona unsecuredGetOwner() throws SecurityException
  {
    return mWrapped.unsecuredGetOwner();
  }

  public void unsecuredSetOwner(Persona owner) throws SecurityException
  {
    mWrapped.unsecuredSetOwner(owner);
  }

  public SecuredContainer[] unsecuredGetContainers() throws SecurityException
  {
    return mWrapped.unsecuredGetContainers();
  }

}
