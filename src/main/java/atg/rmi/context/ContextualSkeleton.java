package atg.rmi.context;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

//------------------------------------------------------------------------------
/**
 * A remote object used to proxy the invocation of another remote object type
 * where the context has been isolated from the remote interfaces. A
 * contextual proxy is composed of two objects, the contextual stub and this
 * remote skeleton. The context is propagated from the stub to the skeleton.
 * <p>
 * The skeleton implements this interface and is created by a
 * {@link ContextualStub}, which the {@link ContextualProxy} class creates.
 * @see ContextualProxy
 */
public interface ContextualSkeleton
  extends Remote
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualSkeleton.java#2 $$Change: 651448 $";

  /**
   * Invokes a method on the skeleton remote object type, propagating the
   * calling context along.
   * @param pMethodKey a string that identifies the method, using the method
   * Name and method Signature
   * @param pArgs the arguments to the method
   * @param pContext the calling context
   * @exception RemoteException if a communication error occurs
   * @exception InvocationTargetException if there is an error in the remote
   * method invocation 
   */
  Object invoke (String pMethodKey, Object[] pArgs, Object pContext)
    throws InvocationTargetException, RemoteException;

}
