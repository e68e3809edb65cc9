package atg.aop.advisor;

import java.lang.reflect.Method;

import org.springframework.aop.ThrowsAdvice;

/**
   This interface is a variant of the ThrowsAdvice that is passed
 the method, arguments and target of the current join point.
 **/

public interface StaticThrowsAdvice extends ThrowsAdvice {
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/StaticThrowsAdvice.java#2 $$Change: 651448 $";
	
  /**
   * Declared to throw Throwable, so an implementation may rethrow or replace the original
   * exception.
   */
  public void afterThrowing (Method pMethod, Object[] pArgs, Object pTarget, Throwable pThrowable) throws Throwable ;
}
