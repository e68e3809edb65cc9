package atg.nucleus.servlet;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;

/**
 * The tests' web application in Jetty: starts and stops it, and requests its
 * pages as one browser would (a session of its own, kept by its cookie).
 */
public class WebAppRunner
{
  final int mPort;
  /** the session cookie the last response set */
  public String cookie;
  /** request headers sent with every request */
  public final Map<String, String> headers = new HashMap<String, String>();

  public WebAppRunner(Server pServer) {
    mPort = pServer.getConnectors()[0].getLocalPort();
  }

  /** Starts pContext in Jetty on a free port with a work directory of its own in pDir (other tests'
   *  Jetty may run at the same time); the configuration path, if layers are given, is src/main/config
   *  and the layers */
  public static Server start(WebAppContext pContext, File pDir, File... pLayers) throws Exception {
    System.setProperty("atg.license.read", "true");
    String path = new File("src/main/config").getAbsolutePath();
    for (File layer : pLayers) path += File.pathSeparator + layer.getAbsolutePath();
    if (pLayers.length > 0) System.setProperty("atg.dynamo.configpath", path);
    Server server = new Server(0);
    pContext.setTempDirectory(new File(pDir, "work"));
    server.setHandler(pContext);
    server.start();
    return server;
  }

  /** Stops Jetty and the Nucleus the web application started (it stays up until stopped) */
  public static void stop(Server pServer) throws Exception {
    if (pServer != null) pServer.stop();
    if (Nucleus.getGlobalNucleus() != null) Nucleus.getGlobalNucleus().stopService();
    System.clearProperty("atg.dynamo.configpath");
  }

  /** Writes pText to the file pName in pDir */
  public static void write(File pDir, String pName, String pText) throws Exception {
    File f = new File(pDir, pName);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes("UTF-8"));
  }

  /** Copies pFrom (src/main/webapp, for pages of a test beside its own) to pTo */
  public static void copy(File pFrom, File pTo) throws Exception {
    if (pFrom.isDirectory()) {
      pTo.mkdirs();
      for (File f : pFrom.listFiles())
        copy(f, new File(pTo, f.getName()));
    }
    else
      Files.copy(pFrom.toPath(), pTo.toPath());
  }

  /** A copy of src/main/webapp in pDir with the tests' form pages (of the component /test/SampleFormHandler) */
  public static File webapp(File pDir) throws Exception {
    File web = new File(pDir, "webapp");
    copy(new File("src/main/webapp"), web);
    copy(new File(WebAppRunner.class.getResource("pages").toURI()), web);
    return web;
  }

  /** Requests a path (posting the form data, if any); returns status, Location, body and Cache-Control */
  public String[] fetch(String pPath, String pPost) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + mPort + pPath).openConnection();
    c.setInstanceFollowRedirects(false);
    if (cookie != null) c.setRequestProperty("Cookie", cookie);
    for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
    if (pPost != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      c.getOutputStream().write(pPost.getBytes("UTF-8"));
    }
    String setCookie = c.getHeaderField("Set-Cookie");
    if (setCookie != null) cookie = setCookie.split(";")[0];
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    return new String[] { String.valueOf(c.getResponseCode()), c.getHeaderField("Location"), body,
                          c.getHeaderField("Cache-Control") };
  }

  /** Requests the form page pPath; returns the session's confirmation number in its form */
  public String sessConf(String pPath) throws Exception {
    String form = fetch(pPath, null)[2];
    Matcher m = Pattern.compile("name=\"_dynSessConf\" value=\"(-?\\d+)\"").matcher(form);
    Assert.assertTrue(form, m.find());
    return m.group(1);
  }
}
