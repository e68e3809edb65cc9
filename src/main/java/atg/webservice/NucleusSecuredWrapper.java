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
    // The method context wraps the wrapped object's current context.
    SecurityContext sc = pWrapped.getSecurityContext();
    mMethodSecurityContext = new MethodSecurityContext(sc, pWrapped.getFunctionalName(), pNucleusName, pMethodName, pArgs);

    // The method context is installed on the wrapped object only for the duration of each
    // secured call delegated to it, and the previous context is restored afterwards.
  }

  /** A secured call delegated to the wrapped object. */
  private interface SecuredCall<T>
  {
    T call() throws SecurityException;
  }

  /**
   * Runs pCall under the wrapped object's lock with the method context installed on it, and
   * restores the previous context afterwards.
   */
  private <T> T callWithMethodContext(SecuredCall<T> pCall) throws SecurityException
  {
    synchronized (mWrapped) {
      SecurityContext prev = mWrapped.getSecurityContext();
      mWrapped.setSecurityContext(mMethodSecurityContext);
      try {
        return pCall.call();
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
  }

  public boolean hasAccess(AccessRight pRight) throws SecurityException
  {
    return callWithMethodContext(() -> mWrapped.hasAccess(pRight));
  }

  /**
   * Returns the method context directly instead of asking the wrapped object; the wrapped object
   * carries it only while a delegated secured call runs.
   */
  public SecurityContext getSecurityContext() 
  {
    return mMethodSecurityContext;
  }

  public AccessControlList getAccessControlList() throws SecurityException
  {
    return callWithMethodContext(() -> mWrapped.getAccessControlList());
  }

  public void setAccessControlList(AccessControlList acl) throws SecurityException 
  {
    callWithMethodContext(() -> {
      mWrapped.setAccessControlList(acl);
      return null;
    });
  }

  public boolean supportsAccessControlList()
  {
    return mWrapped.supportsAccessControlList();
  }
  
  public Persona getOwner() throws SecurityException
  {
    return callWithMethodContext(() -> mWrapped.getOwner());
  }

  public void setOwner(Persona persona) throws SecurityException
  {
    callWithMethodContext(() -> {
      mWrapped.setOwner(persona);
      return null;
    });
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
