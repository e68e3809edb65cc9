package atg.rmi.context;

import java.io.Serializable;
import java.lang.reflect.Method;

//------------------------------------------------------------------------------
/**
 * Handles the client-side logic for using a {@link ContextualProxy}.
 * When the {@link ContextualProxy#createProxy} is called, the handler is passed
 * as an argument. When the remote objects are invoked, the handler's
 * <code>invoke</code> method is called with the stub, the method and the
 * method's original argument values.
 * @see ContextualSkeletonHandler
 * @see ContextualProxy#createProxy
 */
public interface ContextualStubHandler
  extends Serializable 
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualStubHandler.java#2 $$Change: 651448 $";

  /**
   * A handler's implementation. The calling context must be propagated to the
   * remote skeleton through calling <code>stub.invokeSkeleton</code>.
   * The method relies on the skeleton handler
   * to interpret the context and manipulate its target object's method
   * accordingly.
   * @param pStub the contextual stub
   * @param pMethod the target object's method to be invoked
   * @param pArgs the args for the method
   * @return the original object's return value
   */
  Object invoke (ContextualStub pStub, Method pMethod, Object[] pArgs)
    throws Throwable;
}
