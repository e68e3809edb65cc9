/*
 * Starts Nucleus with a temporary configuration layer that puts the DRP server on a free port with
 * an echo servlet as its handler, then sends requests to it over loopback through a DrpClientPool.
 * TestHandler supplies the request side, and the Handler subclass keeps the body and headers that
 * the server writes back. One test checks that two requests through the pool both get the echoed
 * answer; the other swaps in a servlet that changes the request encoding and checks that the
 * change does not carry into the next request.
 */
package atg.server.drp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.nucleus.Nucleus;

/** A request forwarded over DRP reaches the DRP server's servlet, and its response comes back. */
public class DrpServerTest
{
  /** Answers with the method, a header and the body of the request */
  public static class Echo extends HttpServlet {
    /**
     * Reads the body one byte at a time until read returns -1, then prints the method, the name-3
     * header, the declared length and the count of bytes actually read, so the caller can compare
     * the two lengths.
     */
    protected void service(HttpServletRequest pReq, HttpServletResponse pRes) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = pReq.getInputStream();
      for (int c; (c = in.read()) >= 0; ) body.write(c);
      pRes.setContentType("text/plain");
      pRes.setHeader("X-Echo", "yes");
      pRes.getWriter().print(pReq.getMethod() + " " + pReq.getHeader("name-3") + " " +
                             pReq.getContentLength() + " " + body.size());
    }
  }

  /** Answers with the request's character encoding, then overrides it */
  public static class Encoding extends HttpServlet {
    protected void service(HttpServletRequest pReq, HttpServletResponse pRes) throws IOException {
      pRes.getWriter().print(pReq.getCharacterEncoding());
      // This is set after the answer is written, so it could only show up in a later request that
      // reused state from this one.
      pReq.setCharacterEncoding("UTF-8");
    }
  }

  /** The DRP package's TestHandler, keeping what the server writes back */
  static class Handler extends TestHandler {
    ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    String mHeaders = "";
    /**
     * Each chunk is appended in order, and returning true tells the client that the data was
     * taken.
     */
    public boolean writeDataStream(byte[] pBuf, int pOffset, int pLength) {
      mOut.write(pBuf, pOffset, pLength);
      return true;
    }
    public boolean sendHeader(int pStatus, String pMessage, boolean pShouldSend,
                              int pNum, String[] pNames, String[] pValues) {
      // Only the first pNum array entries are headers; each becomes name=value; so that a test can
      // search for a single pair.
      for (int i = 0; i < pNum; i++) mHeaders += pNames[i] + "=" + pValues[i] + ";";
      return true;
    }
  }

  Nucleus mNucleus;

  @Before
  public void start() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    File layer = Files.createTempDirectory("drp").toFile();
    new File(layer, "atg/dynamo/server").mkdirs();
    new File(layer, "test").mkdirs();
    // port=0 lets the server take any free port, which the tests read back through getPort.
    Files.write(new File(layer, "atg/dynamo/server/DrpServer.properties").toPath(),
                "port=0\nhandler=/test/Echo\n".getBytes());
    Files.write(new File(layer, "test/Echo.properties").toPath(),
                "$class=atg.server.drp.DrpServerTest$Echo\n".getBytes());
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/atg/dynamo/server/DrpServer" });
  }

  @After
  public void stop() throws Exception {
    mNucleus.stopService();
  }

  /** Sends one request through a client of the pool and waits for its answer */
  static Handler send(DrpClientPool pPool) throws Exception {
    Handler handler = new Handler();
    DrpClient client = pPool.getClient();
    assertTrue(client.beginRequest(handler));
    client.pollUntilDone(handler);
    // Returning the client lets the next send take it from the pool again.
    pPool.returnClient(client);
    return handler;
  }

  @Test
  public void requestsGoThroughOneConnection() throws Exception {
    DrpServer server = (DrpServer) mNucleus.resolveName("/atg/dynamo/server/DrpServer");
    DrpClientPool pool = new DrpClientPool(InetAddress.getLoopbackAddress(), server.getPort(), 1);
    try {
      // Two rounds through the same pool show that a client returned after one request serves the
      // next one.
      for (int i = 0; i < 2; i++) {
        Handler handler = send(pool);
        // TestHandler sends its fixed method, headers, length 1441 and a 219-byte body
        assertEquals("STRING_Method value-3 1441 219", handler.mOut.toString("ISO-8859-1"));
        // The headers string is the failure message, so a miss shows what did arrive.
        assertTrue(handler.mHeaders, handler.mHeaders.contains("X-Echo=yes;"));
      }
    } finally {
      pool.destroy();
    }
  }

  @Test
  public void anEncodingSetByOneRequestIsNotTheNextOnesOnTheConnection() throws Exception {
    DrpServer server = (DrpServer) mNucleus.resolveName("/atg/dynamo/server/DrpServer");
    // Replaces the Echo handler on the running server with the Encoding servlet.
    server.setHandler(new Encoding());
    DrpClientPool pool = new DrpClientPool(InetAddress.getLoopbackAddress(), server.getPort(), 1);
    try {
      String[] answers = new String[2];
      for (int i = 0; i < 2; i++) {
        answers[i] = send(pool).mOut.toString("ISO-8859-1");
      }
      // Equal answers mean that the UTF-8 set during the first request did not become the second
      // request's encoding.
      assertEquals(answers[0], answers[1]);
    } finally {
      pool.destroy();
    }
  }
}
