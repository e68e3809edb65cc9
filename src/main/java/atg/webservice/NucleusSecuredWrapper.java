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

    // The method context is installed on the wrapped object only for the duration of each
    // secured call delegated to it, and the previous context is restored afterwards.
  }

  private SecurityContext installMethodContext()
  {
    SecurityContext prev = mWrapped.getSecurityContext();
    mWrapped.setSecurityContext(mMethodSecurityContext);
    return prev;
  }

  public boolean hasAccess(AccessRight pRight) throws SecurityException
  {
    synchronized (mWrapped) {
      SecurityContext prev = installMethodContext();
      try {
        return mWrapped.hasAccess(pRight);
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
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
    synchronized (mWrapped) {
      SecurityContext prev = installMethodContext();
      try {
        return mWrapped.getAccessControlList();
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
  }

  public void setAccessControlList(AccessControlList acl) throws SecurityException 
  {
    synchronized (mWrapped) {
      SecurityContext prev = installMethodContext();
      try {
        mWrapped.setAccessControlList(acl);
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
  }

  public boolean supportsAccessControlList()
  {
    return mWrapped.supportsAccessControlList();
  }
  
  public Persona getOwner() throws SecurityException
  {
    synchronized (mWrapped) {
      SecurityContext prev = installMethodContext();
      try {
        return mWrapped.getOwner();
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
  }

  public void setOwner(Persona persona) throws SecurityException
  {
    synchronized (mWrapped) {
      SecurityContext prev = installMethodContext();
      try {
        mWrapped.setOwner(persona);
      } finally {
        mWrapped.setSecurityContext(prev);
      }
    }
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
