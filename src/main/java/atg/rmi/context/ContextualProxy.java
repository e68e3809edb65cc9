package atg.rmi.context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
/**
 * This class has static methods for creating a <em>proxy</em> for a remote
 * object type that behaves similar to a normal java.lang.reflect proxy but
 * with stub/skeleton semantics. It allows the "calling context" to be
 * propagated from the client side to the server side <em>without</em>
 * altering these remote object types; in other words, the remote interfaces
 * do not need to adhere to special rules as to how remote methods should be
 * declared, such as taking the context as the first parameter. The calling
 * context is a generic object.
 * <p>
 * The proxy for a remote object type is created by calling
 * {@link #createProxy(Object,ContextualStubHandler,ContextualSkeletonHandler)}
 * with the Remote object. Internally, a ContextualStub is created that
 * has as a delegate the remote skeleton, ContextualSkeletonImpl. The
 * Java object-proxy is then returned as a java.lang.reflect.Proxy object set
 * with the ContextualStub.
 */
public class ContextualProxy
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualProxy.java#2 $$Change: 651448 $";

  //-----------------------------------
  /**
   * Creates a contextual proxy around a given Remote object.
   * @param pTarget the remote object to proxy
   * @param pStubHandler the program that handles the client-side logic
   * @param pSkeletonHandler the program that handles the server-side logic
   * @return the proxy object
   * @exception RemoteException if the skeleton cannot be created
   */
  public static Object
    createProxy(Object pTarget,
                ContextualStubHandler pStubHandler,
                ContextualSkeletonHandler pSkeletonHandler)
      throws RemoteException
  {
    // The stub is built first because it creates the skeleton, which may throw RemoteException
    // before any proxy exists.
    ContextualStub stub =
      new ContextualStub(pTarget,
                         pStubHandler,
                         pSkeletonHandler);

    // Only interfaces declared by the target's own class are considered here. Interfaces its
    // superclasses declare are not added.
    Class     cl         = pTarget.getClass();
    Class[]   interfaces = cl.getInterfaces();
    List      remoteList = new ArrayList();

    // Non-remote interfaces are dropped, so the proxy cannot be cast to them. A class declaring no
    // Remote interface gives a proxy implementing nothing beyond Object.
    for (int i = 0; i < interfaces.length; i++) {
      if (Remote.class.isAssignableFrom(interfaces[i])) {
        remoteList.add(interfaces[i]);
      }
    }

    Class[] remotes = new Class[remoteList.size()];
    remoteList.toArray(remotes);

    // Create proxy for remote object type
    Object proxy = Proxy.newProxyInstance(cl.getClassLoader(),
                                          remotes,
                                          stub);
    // The stub's toString reads its proxy, so the proxy is set before it is returned.
    stub.setProxy(proxy);

    return proxy;
  }

  //-------------------------------------
  /**
   * Returns whether the given object is a contextual proxy.
   */
  public static boolean isProxy(Object pObject) {
    // Testing isProxyClass first avoids getInvocationHandler's IllegalArgumentException for
    // ordinary objects. A null argument still throws NullPointerException.
    if (Proxy.isProxyClass(pObject.getClass()))
    {
      try {
        if (!(Proxy.getInvocationHandler(pObject) instanceof ContextualStub)) {
          return false;
        }
        return true;
      }
      catch (IllegalArgumentException exc) {
        return false;
      }
    } else {
      return false;
    }
  }

  //-------------------------------------
  /**
   * Gets the contextual stub for a given contextual proxy.
   * @exception IllegalArgumentException if the object is not a proxy or is a
   * proxy that is not a contextual proxy.
   */
  public static ContextualStub getStub(Object pProxy)
    throws IllegalArgumentException
  {
    // A non-proxy object makes this throw IllegalArgumentException, as the documentation states.
    InvocationHandler stub = Proxy.getInvocationHandler(pProxy);

    if (!(stub instanceof ContextualStub)) {
      throw new IllegalArgumentException("not a ContextualStub");
    }

    return (ContextualStub) stub;
  }

}
