package atg.rmi.context;

import java.lang.reflect.Method;

//------------------------------------------------------------------------------
/**
 * Handles the server-side logic for using a {@link ContextualProxy}.
 * When the {@link ContextualProxy#createProxy} is called, the handler is passed
 * as an argument. When the remote objects are invoked, the targets'
 * methods are invoked with the methods, args, and context that was propagated.
 * The target's invoked method result is returned.
 * <p>
 * The contextual skeleton handler will not be included when the proxy is
 * transmitted to the remote host. Therefore, if you want the skeleton to
 * perform any context-based logic, the stub must propagate the appropriate
 * context.
 * @see ContextualStubHandler
 */
public interface ContextualSkeletonHandler
{
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualSkeletonHandler.java#2 $$Change: 651448 $";

  /**
   * Invokes a targeted object's method.
   * @param pTarget the object whose method is to be invoked
   * @param pMethod the method to be invoked
   * @param pArgs the args for the method
   * @param pContext the calling context
   * @return the method's return value
   */
  Object invoke (Object pTarget, Method pMethod, Object[] pArgs, Object pContext)
    throws Throwable;
}
