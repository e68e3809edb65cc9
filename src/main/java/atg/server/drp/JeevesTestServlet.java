/*
 * A test servlet that answers every request with status 200 after setting an HTML content type and
 * one fixed custom header, and logs entry and exit to standard output. The helper methods take a
 * request and a PrintStream. They dump the request's properties and headers, call each request
 * accessor without keeping the results, or echo the request body in three ways: a single read, a
 * loop of reads, or a loop of line reads.
 */
package atg.server.drp;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JeevesTestServlet extends HttpServlet {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/JeevesTestServlet.java#2 $$Change: 651448 $";


  /**
   * Return servlet information
   **/
  @Override
  public String getServletInfo () {
    return "JeevesTestServlet";
  }


  /**
   * Handle the request
   **/
  @Override
  public void service (HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException {

    // The console markers bracket the response work, so the output shows whether service was
    // entered and whether it returned.
    System.out.println ("** service");

    pResponse.setContentType ("text/html");
    pResponse.setHeader ("robin", "fairweather");
    // sendError commits the response, so the content type and header have to be set before this
    // call; once the response is committed, header changes no longer reach the client.
    pResponse.sendError (HttpServletResponse.SC_OK);

    System.out.println ("*** service complete");
  }


  /**
   * Print out a HttpServletRequest
   **/
  public void printRequest (HttpServletRequest pRequest, PrintStream pOut) {
    // String concatenation prints a null property as the text null, so absent values such as a
    // missing query string or auth type still get a line.
    pOut.println ("  ContentLength: " + pRequest.getContentLength ());
    pOut.println ("  ContentType: " + pRequest.getContentType ());
    pOut.println ("  Protocol: " + pRequest.getProtocol ());
    pOut.println ("  ServerName: " + pRequest.getServerName ());
    pOut.println ("  ServerPort: " + pRequest.getServerPort ());
    pOut.println ("  RemoteAddr: " + pRequest.getRemoteAddr ());
    pOut.println ("  Method: " + pRequest.getMethod ());
    pOut.println ("  RequestURI: " + pRequest.getRequestURI ());
    pOut.println ("  ServletPath: " + pRequest.getServletPath ());
    pOut.println ("  PathInfo: " + pRequest.getPathInfo ());
    pOut.println ("  PathTranslated: " + pRequest.getPathTranslated ());
    pOut.println ("  QueryString: " + pRequest.getQueryString ());
    pOut.println ("  RemoteUser: " + pRequest.getRemoteUser ());
    pOut.println ("  AuthType: " + pRequest.getAuthType ());

    pOut.println ("  Headers:");
    // The raw Enumeration needs the cast, and getHeader gives only the first value of a header
    // that was sent more than once.
    Enumeration e = pRequest.getHeaderNames ();
    while (e.hasMoreElements ()) {
      String key = (String)e.nextElement ();
      pOut.println ("    " + key + " = " + pRequest.getHeader (key));
    }
  }


  /**
   * Access a HttpServletRequest
   **/
  public void accessRequest (HttpServletRequest pRequest) {
    // Each result is discarded, so this method only drives the request's accessors; unlike
    // printRequest, it also calls getRemoteHost and walks the parameters.
    pRequest.getContentLength ();
    pRequest.getContentType ();
    pRequest.getProtocol ();
    pRequest.getServerName ();
    pRequest.getServerPort ();
    pRequest.getRemoteAddr ();
    pRequest.getRemoteHost ();
    pRequest.getMethod ();
    pRequest.getRequestURI ();
    pRequest.getServletPath ();
    pRequest.getPathInfo ();
    pRequest.getPathTranslated ();
    pRequest.getQueryString ();
    pRequest.getRemoteUser ();
    pRequest.getAuthType ();

    // Parameters
    Enumeration e = pRequest.getParameterNames ();
    while (e.hasMoreElements ()) {
      String key = (String)e.nextElement ();
      pRequest.getParameter (key);
    }

    // Headers
    e = pRequest.getHeaderNames ();
    while (e.hasMoreElements ()) {
      String key = (String)e.nextElement ();
      pRequest.getHeader (key);
    }
  }


  /**
   * read an input stream.
   **/
  public void readInputStream (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    byte[] buf = new byte[1024];
    // getInputStream sits outside the try, so a failure to obtain the stream propagates to the
    // caller; only failures during the read are reported as text.
    ServletInputStream in = pRequest.getInputStream ();

    try {
      // A single read fills at most the 1024-byte buffer and may return fewer bytes, so a
      // 3000-byte body shows only its first chunk. A result of -1 means end of stream, and nothing
      // is written in that case.
      int numread = in.read (buf);
      pOut.println ("numread = " + numread);
      pOut.flush ();
      if (numread >= 0) {
        pOut.write (buf, 0, numread);
        pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }


  /**
   * read an input stream.
   **/
  public void readFullInputStream (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    byte[] buf = new byte[1024];
    ServletInputStream in = pRequest.getInputStream ();

    try {
      // The loop reads until read returns -1, so the last line printed is always numread = -1. A
      // newline follows each chunk so that chunk boundaries are visible.
      for (;;) {
        int numread = in.read (buf);
        pOut.println ("numread = " + numread);
        pOut.flush ();
        if (numread < 0)
          break;
        pOut.write (buf, 0, numread);
        pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }


  /**
   * read an input stream.
   **/
  public void readFullInputStreamLines (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    byte[] buf = new byte[1024];
    ServletInputStream in = pRequest.getInputStream ();

    try {
      for (;;) {
        // readLine stops after a newline or after buf.length bytes, so a 1500-byte line arrives as
        // 1024 bytes and then 476. The newline stays inside the buffer, so the println that
        // follows adds a blank line.
        int numread = in.readLine (buf, 0, buf.length);
        pOut.println ("numread = " + numread);
        pOut.flush ();
        if (numread < 0)
          break;
        pOut.write (buf, 0, numread);
        pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }
}
