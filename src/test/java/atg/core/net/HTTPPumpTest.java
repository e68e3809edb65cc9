/*
 * Starts the built-in HttpServer on the loopback address with a servlet that echoes the request
 * URI. HTTPPump then pumps one page from it into a byte buffer, and the test checks the echo; the
 * server is stopped in a finally block even when the check fails.
 */
package atg.core.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import atg.server.http.HttpServer;

/** The HTTP tools fetch pages from a server on this machine (the built-in HTTP server). */
public class HTTPPumpTest
{
  @Test
  public void pumpsAPageFromALocalServer() throws Exception {
    HttpServer server = new HttpServer();
    server.setHostAddr(InetAddress.getLoopbackAddress());
    server.setHandler(new HttpServlet() {
      protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        pResponse.setContentType("text/plain");
        pResponse.getWriter().print("page " + pRequest.getRequestURI());
      }
    });
    server.startServer();
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The URL uses the address the server was bound to and the port it reports once started, so
      // the request can only reach this server.
      HTTPPump.pump(out, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getPort() + "/a.html", 5000);
      assertTrue(out.toString("ISO-8859-1"), out.toString("ISO-8859-1").contains("page /a.html"));
    } finally {
      server.stopServer();
    }
  }
}
