/*
 * Starts an HttpServer on the loopback address with the Echo servlet as its handler and calls it
 * with HttpURLConnection. Echo chooses by request URI: /missing gets a 404, /fails writes text and
 * then throws, and any other path gets its URI, query and x-test header back. The tests check
 * status codes, a response header and the body, and that text written before a failure is left out
 * of the 500 page.
 */
package atg.server.http;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The built-in HTTP server hands a request to its servlet through HttpConnectionRequest/Response. */
public class HttpServerTest
{
  public static class Echo extends HttpServlet {
    protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
      throws IOException, ServletException {
      if (pRequest.getRequestURI().equals("/missing")) {
        pResponse.sendError(404);
        return;
      }
      if (pRequest.getRequestURI().equals("/fails")) {
        pResponse.getWriter().print("half done");
        // The text written just before this exception must not reach the client; the second test
        // checks that the 500 page lacks it.
        throw new ServletException("fails");
      }
      pResponse.setContentType("text/plain");
      pResponse.setHeader("X-Method", pRequest.getMethod());
      // For /a/b?x=1 sent with X-Test: hello, this prints "/a/b?x=1 hello".
      pResponse.getWriter().print(pRequest.getRequestURI() + "?" + pRequest.getQueryString()
                                  + " " + pRequest.getHeader("x-test"));
    }
  }

  @Test
  public void servesRequestsThroughItsServlet() throws Exception {
    HttpServer server = new HttpServer();
    server.setHostAddr(InetAddress.getLoopbackAddress());
    server.setHandler(new Echo());
    server.startServer();
    try {
      URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getPort(), "/a/b?x=1");
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setRequestProperty("X-Test", "hello");
      assertEquals(200, c.getResponseCode());
      assertEquals("GET", c.getHeaderField("X-Method"));
      try (InputStream in = c.getInputStream()) {
        assertEquals("/a/b?x=1 hello", new String(in.readAllBytes(), "ISO-8859-1"));
      }
      HttpURLConnection missing = (HttpURLConnection)
        new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getPort(), "/missing").openConnection();
      assertEquals(404, missing.getResponseCode());
    } finally {
      // Stopping in finally shuts the server down even when an assertion fails.
      server.stopServer();
    }
  }

  @Test
  public void aServletFailingAfterWritingTextGetsOnlyTheErrorPage() throws Exception {
    HttpServer server = new HttpServer();
    server.setHostAddr(InetAddress.getLoopbackAddress());
    server.setHandler(new Echo());
    server.startServer();
    try {
      HttpURLConnection c = (HttpURLConnection)
        new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getPort(), "/fails").openConnection();
      assertEquals(500, c.getResponseCode());
      // For an error status HttpURLConnection gives the body through getErrorStream, not
      // getInputStream.
      try (InputStream in = c.getErrorStream()) {
        assertFalse(new String(in.readAllBytes(), "ISO-8859-1").contains("half done"));
      }
    } finally {
      server.stopServer();
    }
  }
}
