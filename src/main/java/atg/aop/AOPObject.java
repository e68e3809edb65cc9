/*
 * Added to each proxy that AOPProxyFactory builds, so callers can reach its invocation handler and
 * read or replace its advisors at runtime.
 */
package atg.aop;

import atg.aop.advisor.Advisor;

public interface AOPObject
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AOPObject.java#2 $$Change: 651448 $";

  public AspectInvocationHandler getInvocationHandler();

  public Advisor[] getAdvisors();

  public void setAdvisors(Advisor[] pAdvisors);
}
