/*
 * Declares one operation: supplying the advice that an advisor carries.
 */
package atg.aop.advisor;

import org.aopalliance.aop.Advice;

public interface Advisor {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/Advisor.java#2 $$Change: 651448 $";
	
  Advice getAdvice();
}
