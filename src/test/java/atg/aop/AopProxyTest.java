/*
 * Tests AOP proxies in two ways. The first test writes a config layer into a temporary folder: a
 * screen logger, two advice components each wrapped in a GenericServicePointcutAdvisor, and a
 * Greeter with $interface and both advisors. It then starts Nucleus on that layer, checks that the
 * component is an AOPObject, and checks that one greet call passes once through the counting
 * advice and once through the target and picks up the exclaiming suffix. The second test builds an
 * advisor directly and checks which of Object's methods its name pointcut matches.
 */
package atg.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.aop.advisor.PointcutAdvisorImpl;
import atg.nucleus.Nucleus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A component configured with $interface is a proxy whose calls go
 * through the advisors its configuration names.
 */
public class AopProxyTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * Writes UTF-8 text at a path under the temporary root and creates any missing parent
   * directories.
   */
  void write(String pPath, String pText) throws Exception
  {
    File f = new File(mTmp.getRoot(), pPath);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void proxyCallsGoThroughTheAdvice() throws Exception
  {
    // a Nucleus that logs to the screen, as the configuration layers have it
    write("Nucleus.properties", "logListeners=/test/ScreenLog\n");
    write("test/ScreenLog.properties", "$class=atg.nucleus.logging.PrintStreamLogger\n");
    write("test/Counter.properties", "$class=atg.aop.AopGreeter$CountingAdvice\n");
    write("test/CountingAdvisor.properties",
          "$class=atg.aop.advisor.GenericServicePointcutAdvisor\nadvice=/test/Counter\n");
    write("test/Exclaim.properties", "$class=atg.aop.AopGreeter$ExclaimAdvice\n");
    write("test/ExclaimAdvisor.properties",
          "$class=atg.aop.advisor.GenericServicePointcutAdvisor\nadvice=/test/Exclaim\n");
    // In the file "hi\ " keeps its trailing space through the properties escape, so the prefix is
    // "hi " and greet("you") returns "hi you" before ExclaimAdvice appends "!".
    write("test/Greeter.properties",
          "$class=atg.aop.AopGreeter\n$interface=atg.aop.AopGreeting\n" +
          "prefix=hi\\ \nadvisors=/test/CountingAdvisor,/test/ExclaimAdvisor\n");
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { mTmp.getRoot().getPath() });
    try {
      Object greeter = n.resolveName("/test/Greeter");
      assertTrue(greeter instanceof AOPObject);
      // Both counters are static and live for the whole JVM, so the test compares them before and
      // after the call.
      int before = AopGreeter.CountingAdvice.sCalls.get();
      int greets = AopGreeter.sGreets.get();
      // two interceptors: each runs once, the target once, and the result is theirs
      assertEquals("hi you!", ((AopGreeting)greeter).greet("you"));
      assertEquals(before + 1, AopGreeter.CountingAdvice.sCalls.get());
      assertEquals(greets + 1, AopGreeter.sGreets.get());
      // The two advisors are the ones listed in Greeter.properties, in that file's advisors line.
      assertEquals(2, ((AOPObject)greeter).getAdvisors().length);
    }
    finally {
      n.stopService();
    }
  }

  @Test
  public void methodNamePointcutMatchesAnInheritedMethod() throws Exception
  {
    // toString is inherited from Object: the call carries Object's method
    PointcutAdvisorImpl advisor =
      new PointcutAdvisorImpl(new StaticMethodNamePointcut("toString", AopGreeter.class), null);
    // The pointcut is built with AopGreeter.class yet matches the toString Method taken from
    // Object, and it rejects hashCode by name.
    assertTrue(advisor.applies(Object.class.getMethod("toString")));
    assertFalse(advisor.applies(Object.class.getMethod("hashCode")));
  }
}
