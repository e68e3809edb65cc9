/*
 * Ignores the context and calls the method on the target by reflection, unwrapping
 * InvocationTargetException so the target's own exception is thrown; subclasses can override
 * invoke to act on the context.
 */
package atg.rmi.context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This skeleton handler just invokes the target method
 */
public abstract class DefaultSkeletonHandler
  implements ContextualSkeletonHandler 
{
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/DefaultSkeletonHandler.java#2 $$Change: 651448 $";
   
  public Object invoke(Object target,
                       Method method,
                       Object[] args,
                       Object context)
    throws Throwable
  {
    try {
      return method.invoke(target, args);
    }
    catch(InvocationTargetException exc) {
      throw exc.getTargetException();
    }
  }
}
