/*
 * Starts a Nucleus over the shipped config plus a temporary layer written in start(). That layer
 * puts the built-in HTTP server on a free port, routes it through a HeadPipelineServlet to the
 * page compiler, and roots the documents and build directory in the temp directory. Most tests
 * write pages into mDocs and fetch them over loopback HTTP with get(). Two tests call
 * JSPPageProcessor.generateSource directly. stop() shuts down the server and then Nucleus after
 * each test.
 */
package atg.servlet.pagecompile;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.nucleus.Nucleus;
import atg.server.http.HttpServer;

/**
 * The built-in server's page compiler compiles a page (text, JSP
 * declarations, scriptlets, expressions, a server-side include) to a
 * servlet and serves it; a changed page is compiled again.
 */
public class PageCompileServletTest
{
  Nucleus mNucleus;
  HttpServer mServer;
  File mDocs;

  @Before
  public void start() throws Exception {
    // This has to be set before startNucleus.
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    File layer = Files.createTempDirectory("pagecompile").toFile();
    mDocs = new File(layer, "docs");
    mDocs.mkdirs();
    new File(layer, "atg/dynamo/servlet/pagecompile").mkdirs();
    new File(layer, "test").mkdirs();
    // Each directory has to exist before its properties file below is written.
    new File(layer, "atg/dynamo/server").mkdirs();
    // the shipped built-in server, on a free port, with a pipeline to the page compiler
    Files.write(new File(layer, "atg/dynamo/server/HttpServer.properties").toPath(),
                "port=0\nhandler=/test/PageHandler\n".getBytes());
    // Session scope gives each HTTP session its own Vector, which the session test counts.
    Files.write(new File(layer, "test/Visits.properties").toPath(),
                "$class=java.util.Vector\n$scope=session\n".getBytes());
    // Backslashes are turned into slashes because a backslash in a properties value is read as an
    // escape, which would break Windows paths.
    Files.write(new File(layer, "atg/dynamo/servlet/pagecompile/PageCompileServlet.properties").toPath(),
                ("pageProcessor=/atg/dynamo/servlet/pagecompile/PageProcessor\n" +
                 "documentRoot=" + mDocs.getPath().replace('\\', '/') + "\n" +
                 "workingDir=" + new File(layer, "pagebuild").getPath().replace('\\', '/') + "\n").getBytes());
    Files.write(new File(layer, "test/PageHandler.properties").toPath(),
                ("$class=atg.servlet.pipeline.HeadPipelineServlet\n" +
                 "nextServlet=/atg/dynamo/servlet/pagecompile/PageCompileServlet\n" +
                 "genericSessionManager=/atg/dynamo/servlet/sessiontracking/GenericSessionManager\n" +
                 "mimeTyper=/atg/dynamo/servlet/pipeline/MimeTyper\n" +
                 "requestScopeManager=/atg/dynamo/servlet/pipeline/RequestScopeManager\n").getBytes());
    // The temporary layer comes after src/main/config in the path, and /test/PageHandler is named
    // as the initial service.
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/test/PageHandler" });
    // Because of port=0, the real port is read later through getPort().
    mServer = (HttpServer) mNucleus.resolveName("/atg/dynamo/server/HttpServer");
  }

  @After
  public void stop() throws Exception {
    mServer.stopServer();
    mNucleus.stopService();
  }

  String get(String pPath) throws Exception {
    return get(pPath, null);
  }

  /**
   * The Set-Cookie header of the last response, or null if there was none. The session test reads
   * it.
   */
  String mSetCookie;

  String get(String pPath, String pCookie) throws Exception {
    URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), mServer.getPort(), pPath);
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    if (pCookie != null) c.setRequestProperty("Cookie", pCookie);
    // Any status other than 200 fails the test.
    assertEquals(200, c.getResponseCode());
    mSetCookie = c.getHeaderField("Set-Cookie");
    try (InputStream in = c.getInputStream()) {
      // ISO-8859-1 maps each byte to one char, so the page bytes compare exactly.
      return new String(in.readAllBytes(), "ISO-8859-1");
    }
  }

  @Test
  public void compilesAndServesAPage() throws Exception {
    File page = new File(mDocs, "hello.jsp");
    Files.write(new File(mDocs, "part.jspf").toPath(), "<i><%= who.length() %></i>".getBytes());
    Files.write(page.toPath(), ("<html><%! int twice(int x) { return 2 * x; } %>\n" +
                                "<% String who = request.getParameter(\"who\"); %>" +
                                "<b>Hello <%= who %>, \"<%= twice(21) %>\"</b>" +
                                "<%@ include file=\"part.jspf\" %>\n" +
                                "<!--#echo var=\"QUERY_STRING\" --></html>\n").getBytes());
    // The declaration and the scriptlet print nothing but the newline after the declaration. who
    // is "Ann" and twice(21) is 42. The included part prints "Ann".length(), which is 3. The echo
    // prints the query string "who=Ann".
    assertEquals("<html>\n<b>Hello Ann, \"42\"</b><i>3</i>\nwho=Ann</html>\n", get("/hello.jsp?who=Ann"));

    Files.write(page.toPath(), "<p><%= 6 * 7 %></p>".getBytes());
    // The time is moved 2000 ms ahead so that the page counts as changed even if the rewrite left
    // its modification time unchanged.
    page.setLastModified(page.lastModified() + 2000);
    assertEquals("<p>42</p>", get("/hello.jsp"));
  }

  @Test
  public void flastmodTakesAPathWithABackslashAsWritten() throws Exception {
    // The page holds one backslash. The generated Java must hold the escaped literal with two
    // backslashes, which are written as four in this test's literal.
    String source = new atg.servlet.pagecompile.jsp11.JSPPageProcessor().generateSource(
      "<!--#flastmod file=\"old\\new.txt\" -->", null, null, "_p", true, null);
    assertTrue(source, source.contains("fileLastMod(request, \"old\\\\new.txt\")"));
  }

  @Test
  public void rendersADropletsOParamForEachElement() throws Exception {
    // ForEach over two strings prints the output oparam for each one. "none" is never set, so its
    // valueof prints its body "-".
    Files.write(new File(mDocs, "list.jsp").toPath(),
                ("<ul><droplet bean=\"/atg/dynamo/droplet/ForEach\">\n" +
                 "  <param name=\"array\" value='`new String[] {\"Ann\", \"Bob\"}`'>\n" +
                 "  <oparam name=\"output\"><li><valueof param=\"element\"></valueof>" +
                 "<valueof param=\"none\">-</valueof></li></oparam>\n" +
                 "</droplet></ul>").getBytes());
    assertEquals("<ul><li>Ann-</li><li>Bob-</li></ul>", get("/list.jsp"));
  }

  @Test
  public void keepsSessionScopedComponentsInTheRequestsSession() throws Exception {
    Files.write(new File(mDocs, "visits.jsp").toPath(),
                ("<% java.util.Vector v = (java.util.Vector) request.resolveName(\"/test/Visits\");" +
                 " v.add(\"x\"); %><%= v.size() %>").getBytes());
    assertEquals("1", get("/visits.jsp"));
    // Keeps the name=value part before the first ';', or the whole header if it has none.
    String cookie = mSetCookie.substring(0, mSetCookie.indexOf(';') < 0 ? mSetCookie.length() : mSetCookie.indexOf(';'));
    assertTrue(cookie, cookie.startsWith("JSESSIONID="));
    assertEquals("2", get("/visits.jsp", cookie));
    // The session cookie is still found when it follows another cookie.
    assertEquals("3", get("/visits.jsp", "other=1; " + cookie));
    // without the cookie (or with an unknown one) a new session
    assertEquals("1", get("/visits.jsp"));
    // A session id the server does not know also starts a new session.
    assertEquals("1", get("/visits.jsp", "JSESSIONID=NOSUCHID"));
  }

  @Test
  public void reportsATagWithoutItsEndTag() throws Exception {
    try {
      // The oparam opens on the second line and is never closed.
      new atg.servlet.pagecompile.jsp11.JSPPageProcessor().generateSource("a\n<oparam name=\"x\">b", null, null, "_p", false, null);
      fail("no error for the unclosed oparam");
    }
    catch (PageCompileException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Line 2: the <oparam> tag does not have a matching end tag"));
    }
  }
}
