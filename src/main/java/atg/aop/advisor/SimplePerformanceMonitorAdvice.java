package atg.aop.advisor;

import atg.nucleus.GenericService;
import atg.service.perfmonitor.PerformanceMonitor;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
   A simple perf monitor advice to example use of advice.
 **/

public class SimplePerformanceMonitorAdvice extends GenericService implements MethodInterceptor{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/SimplePerformanceMonitorAdvice.java#2 $$Change: 651448 $";

  private static String mPerfGroup;
  private static final String GROUP_NAME="Method Invocation";

  /**
   *   This implements the MethodInterceptor interface.  The invoke method will
   * be called to time the join point invocation with the performance monitor.
   **/

  public Object invoke (MethodInvocation pInvoke) throws Throwable {

    String opname = null;
    opname = pInvoke.getMethod().toString();

    //
    // Please note.  This is example code that shows how to use AOP concepts.
    //    This is not an optimized method of performance timing.
    //
    String groupName = GROUP_NAME + " " + pInvoke.getThis().toString();
    // The group name includes the target's toString, so getThis must not be null here.
    PerformanceMonitor.startOperation (groupName, opname);
    // Set only after proceed returns, so any exception from the join point cancels the operation
    // instead of ending it; the exception still propagates.
    boolean success = false;

    // insure we call the performance monitor

    try {
      Object ret = pInvoke.proceed();
      success = true;
      return ret;
    } finally {
      if (success) {
        PerformanceMonitor.endOperation (groupName, opname);
      } else {
        PerformanceMonitor.cancelOperation (groupName, opname);
      }
    }
  }
}
