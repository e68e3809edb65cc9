/*
 * Advisor service whose advice logs each upcoming call to this service's debug log. With no
 * pointcut set, it applies to every method.
 */
package atg.aop.advisor;

/**
 *   Overloaded advisor class to allow debug.
 *
 **/

public class DebugAllAdvisor extends GenericServicePointcutAdvisor {
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/DebugAllAdvisor.java#2 $$Change: 651448 $";

  public DebugAllAdvisor () {
    setAdvice (new DebugAdvice (this));
  }

  @Override
  public void doStartService () {
    System.out.println ("DebugAllAdvisor starting");
    logDebug ("starting");
  }
}
