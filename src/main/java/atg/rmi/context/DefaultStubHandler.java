package atg.rmi.context;

import java.lang.reflect.Method;

/**
 * This stub handler invokes the skeleton with the given method and args and
 * the context from getCallingContext, which is null unless overridden.
 */
public class DefaultStubHandler
  implements ContextualStubHandler
{
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/DefaultStubHandler.java#2 $$Change: 651448 $";
   
  public Object invoke(ContextualStub stub, Method method, Object[] args)
    throws Throwable
  {
    return stub.invokeSkeleton(method, args, getCallingContext());
  }
  
  /**
   * Override this to supply the context sent with every call. The default null matches having no
   * stub handler at all.
   */
  public Object getCallingContext() {
    return null;
  }
}
