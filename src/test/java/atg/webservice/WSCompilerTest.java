/*
 * Runs WSCompiler.compileWS over a JAX-RPC configuration file written into a fresh temporary
 * directory. One test names HelloService and then reads the generated WSDL and checks that the
 * server tie class exists. The other names a class that does not exist and expects a
 * WebServiceException.
 */
package atg.webservice;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import atg.nucleus.logging.ApplicationLoggingImpl;

/** WSCompiler runs the served wscompile on a service interface. */
public class WSCompilerTest
{
  /**
   * Writes config.xml into pDir with one service named Hello whose interface element names
   * pInterface, and returns that file; Files.write replaces any earlier config.xml in the same
   * directory.
   */
  static File config(File pDir, String pInterface) throws Exception {
    File config = new File(pDir, "config.xml");
    Files.write(config.toPath(), (
      "<configuration xmlns=\"http://java.sun.com/xml/ns/jax-rpc/ri/config\">\n" +
      " <service name=\"Hello\" targetNamespace=\"urn:hello\" typeNamespace=\"urn:hello:types\"\n" +
      "          packageName=\"atg.webservice.hello\">\n" +
      "  <interface name=\"" + pInterface + "\"/>\n" +
      " </service>\n" +
      "</configuration>\n").getBytes());
    return config;
  }

  @Test
  public void compilesAServiceInterface() throws Exception {
    File dir = Files.createTempDirectory("wscompile").toFile();
    File config = config(dir, HelloService.class.getName());
    // The test's own class path is passed so the compiler can load HelloService; output goes to
    // dir, where the WSDL and tie class are looked for.
    WSCompiler.compileWS(new String[] {
      "-gen:server", "-d", dir.getPath(), "-classpath", System.getProperty("java.class.path"), config.getPath() },
      new ApplicationLoggingImpl());
    // The WSDL file is expected under the service name given in config.xml.
    String wsdl = new String(Files.readAllBytes(new File(dir, "Hello.wsdl").toPath()));
    assertTrue(wsdl, wsdl.contains("hello"));
    assertTrue(wsdl, wsdl.contains("urn:hello"));
    // the server side is generated and compiled
    assertTrue(new File(dir, "atg/webservice/HelloService_Tie.class").exists());
  }

  @Test(expected = WebServiceException.class)
  public void missingInterfaceFails() throws Exception {
    File dir = Files.createTempDirectory("wscompile").toFile();
    // With a class name that is not on the class path, compileWS must throw WebServiceException
    // rather than return.
    WSCompiler.compileWS(new String[] {
      "-define", "-d", dir.getPath(), "-classpath", System.getProperty("java.class.path"),
      config(dir, "atg.webservice.NoSuchService").getPath() },
      new ApplicationLoggingImpl());
  }
}
