package atg.aop;

import java.util.concurrent.atomic.AtomicInteger;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * A component the AOP test proxies, and the advice it counts calls with.
 */
public class AopGreeter implements AopGreeting
{
  public static final AtomicInteger sGreets = new AtomicInteger();
  String mPrefix = "hello ";
  public void setPrefix(String pPrefix) { mPrefix = pPrefix; }
  public String greet(String pName) { sGreets.incrementAndGet(); return mPrefix + pName; }

  /** Advice that changes the result */
  public static class ExclaimAdvice implements MethodInterceptor
  {
    public Object invoke(MethodInvocation pInvocation) throws Throwable
    {
      Object ret = pInvocation.proceed();
      return pInvocation.getMethod().getName().equals("greet") ? ret + "!" : ret;
    }
  }

  /** Advice that counts the calls it sees */
  public static class CountingAdvice implements MethodInterceptor
  {
    public static final AtomicInteger sCalls = new AtomicInteger();
    public Object invoke(MethodInvocation pInvocation) throws Throwable
    {
      if (pInvocation.getMethod().getName().equals("greet"))
        sCalls.incrementAndGet();
      return pInvocation.proceed();
    }
  }
}
