/*
 * Implements a servlet whose HTTP service writes a fixed HTML page, plus public helpers that dump
 * request fields, read the request body in several ways, and write a canned text or a set of
 * headers to a response. The helpers share the text in mStr and its byte copy mStrBuf, which the
 * constructor fills. service calls none of the helpers. init stores the config that
 * getServletConfig later returns, and destroy has nothing to release.
 */
package atg.server.drp;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple servlet which always returns a static message.
 */
public class TestServlet implements Servlet, DrpConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/TestServlet.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  protected String mStr =
    "The Pilot Mac Pac is all you need to synchronize your Pilot with a Macintosh computer.\n  It includes a Pilot Desktop for Macintosh and a Macintosh serial adapter\n to connect your Pilot cradle to a modem or printer port.";

  /**
   * Sized at one byte per char of mStr; mStr is declared first, so it is already assigned when
   * this initializer reads its length.
   */
  protected byte[] mStrBuf = new byte[mStr.length()];

  protected ServletConfig mConfig;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public TestServlet ()
  {
    // The deprecated getBytes(int,int,byte[],int) keeps only the low eight bits of each char, so
    // every char fills exactly one slot of mStrBuf.
    mStr.getBytes(0, mStr.length(), mStrBuf, 0);
  }

  //-------------------------------------
  // Servlet methods
  //-------------------------------------

  public void init (ServletConfig pConfig)
    throws ServletException
  {
    // Kept only so getServletConfig can return it; it stays null until the container calls init.
    mConfig = pConfig;
  }

  public ServletConfig getServletConfig ()
  {
    return mConfig;
  }

  public String getServletInfo ()
  {
    return "TestServlet";
  }

  public void destroy ()
  {
  }

  public void service (ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, java.io.IOException
  {
    // HTTP request and response pairs go to the overload below; any other pair only prints a
    // marker to stdout and gets no response body.
    if (pRequest instanceof HttpServletRequest &&
	pResponse instanceof HttpServletResponse) {
      service ((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
    } else {
      System.out.println ("** service");
    }
  }

  public void service (HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, java.io.IOException
  {
    // The content type is set before anything is written to the stream obtained next.
    pResponse.setContentType ("text/html");
    ServletOutputStream out = pResponse.getOutputStream ();
    out.println ("<html>");
    out.println ("<head><title>Jane</title></head>");
    out.println ("<body>");
    out.println ("Hello!");
    out.println ("</body></html>");
  }


  //-------------------------------------
  // helper methods
  //-------------------------------------

  public void printRequest (HttpServletRequest pRequest, PrintStream pOut)
  {
    // Each accessor result is printed as it comes, so absent values such as PathInfo print as null
    // and an unknown content length prints as -1.
    pOut.println ("  ContentLength: " + pRequest.getContentLength ());
    pOut.println ("  ContentType: " + pRequest.getContentType ());
    pOut.println ("  Protocol: " + pRequest.getProtocol ());
    pOut.println ("  ServerName: " + pRequest.getServerName ());
    pOut.println ("  ServerPort: " + pRequest.getServerPort ());
    pOut.println ("  RemoteAddr: " + pRequest.getRemoteAddr ());
    pOut.println ("  RemoteHost: " + pRequest.getRemoteHost ());
    pOut.println ("  Method: " + pRequest.getMethod ());
    pOut.println ("  RequestURI: " + pRequest.getRequestURI ());
    pOut.println ("  ServletPath: " + pRequest.getServletPath ());
    pOut.println ("  PathInfo: " + pRequest.getPathInfo ());
    pOut.println ("  PathTranslated: " + pRequest.getPathTranslated ());
    pOut.println ("  QueryString: " + pRequest.getQueryString ());
    pOut.println ("  RemoteUser: " + pRequest.getRemoteUser ());
    pOut.println ("  AuthType: " + pRequest.getAuthType ());
    pOut.println ("  Parameters:");
    // Only the first value of each parameter is shown, since getParameter returns a single value.
    Enumeration e = pRequest.getParameterNames ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      pOut.println ("    " + key + " = " + pRequest.getParameter (key));
    }
    pOut.println ("  Headers:");
    e = pRequest.getHeaderNames ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      pOut.println ("    " + key + " = " + pRequest.getHeader (key));
    }
  }

  /**
   * Calls the same accessors as printRequest but discards every result, so it touches all request
   * fields without producing output.
   */
  public void accessRequest (HttpServletRequest pRequest)
  {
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
    Enumeration e = pRequest.getParameterNames ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      pRequest.getParameter (key);
    }
    e = pRequest.getHeaderNames ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      pRequest.getHeader (key);
    }
  }

  public void readInputStream (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    // A single read fills at most 1024 bytes and may return fewer, so any longer body is left
    // unread.
    byte[] buf = new byte[1024];
    ServletInputStream in = pRequest.getInputStream ();
    try {
      int numread = in.read (buf);
      pOut.println ("numread = " + numread);
      pOut.flush ();
      // read returns -1 at end of stream; that value is printed as numread but must not reach
      // write as a length.
      if (numread >= 0) {
	pOut.write (buf, 0, numread);
	pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }

  public void readFullInputStream (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    byte[] buf = new byte[1024];
    ServletInputStream in = pRequest.getInputStream ();
    try {
      // Loops until read reports -1, echoing each chunk of up to 1024 bytes followed by a newline,
      // so chunk boundaries show in the output.
      while (true) {
	int numread = in.read (buf);
	pOut.println ("numread = " + numread);
	pOut.flush ();
	if (numread < 0) {
	  return;
	}
	pOut.write (buf, 0, numread);
	pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }

  public void readFullInputStreamLines (HttpServletRequest pRequest, PrintStream pOut)
    throws IOException
  {
    byte[] buf = new byte[1024];
    ServletInputStream in = pRequest.getInputStream ();
    try {
      while (true) {
	// readLine stops after a newline or when the 1024-byte buffer is full, so a longer line
	// arrives over several iterations, and the newline itself stays in buf.
	int numread = in.readLine (buf, 0, buf.length);
	pOut.println ("numread = " + numread);
	pOut.flush ();
	if (numread < 0) {
	  return;
	}
	pOut.write (buf, 0, numread);
	pOut.println ();
      }
    } catch (IOException exc) {
      pOut.println ("  read got IOException");
    }
  }

  public void writeOutputStream (HttpServletResponse pResponse, PrintStream pOut)
    throws IOException
  {
    ServletOutputStream out = pResponse.getOutputStream ();
    try {
      // Writes mStrBuf as raw bytes, then closes the stream, so nothing more can be written to the
      // response afterwards.
      out.write (mStrBuf);
      out.flush ();
      out.close ();
    } catch (IOException exc) {
      exc.printStackTrace (pOut);
    }
  }

  public void printOutputStream (HttpServletResponse pResponse, PrintStream pOut)
    throws IOException
  {
    ServletOutputStream out = pResponse.getOutputStream ();
    try {
      // The first three calls add no separators, so the text is followed directly by 44103-44103
      // before the println calls add line breaks.
      out.print (mStr);
      out.print (44103);
      out.print (-44103L);
      out.println (mStr);
      out.println (44103);
      out.println (-44103L);
      out.println ();
    } catch (IOException exc) {
      exc.printStackTrace (pOut);
    }
  }

  public void writeHeaders (HttpServletResponse pResponse)
  {
    // The declared length of 1010 is fixed and does not depend on any body the caller writes.
    pResponse.setContentLength (1010);
    pResponse.setContentType ("text/html");
    pResponse.setHeader ("jane","doe");
    pResponse.setHeader ("john","roe");
    pResponse.setHeader ("mary","major");
    pResponse.setIntHeader ("age", 27);
    // The value is the current time in milliseconds since the epoch.
    pResponse.setDateHeader ("birthday", (new java.util.Date()).getTime());
    // Adds twenty headers, header-0 = value-0 through header-19 = value-19.
    for (int i = 0; i < 20; i++)
      pResponse.setHeader ("header-"+i, "value-"+i);
  }

}
