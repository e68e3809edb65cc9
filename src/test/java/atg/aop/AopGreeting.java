package atg.aop;

/**
 * The interface through which the AOP test proxies AopGreeter.
 */
public interface AopGreeting
{
  public String greet(String pName);
  public void setPrefix(String pPrefix);
}
