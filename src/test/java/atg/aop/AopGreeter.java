package atg.aop;

import java.util.concurrent.atomic.AtomicInteger;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * A component the AOP test proxies, and the advice it counts calls with.
 */
public class AopGreeter implements AopGreeting
{
  String mPrefix = "hello ";
  public void setPrefix(String pPrefix) { mPrefix = pPrefix; }
  public String greet(String pName) { return mPrefix + pName; }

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
