/*
 * Bridges a DrpClient to one servlet request and response. When the client asks for a request
 * value by code, getParameter sends back the whole group of values that code belongs to. The read
 * methods supply the request body, and the write, flush, close and sendHeader methods apply the
 * remote side's output to the servlet response. They report failure by returning -1 or false
 * instead of throwing. When timing is on, each callback prints the milliseconds elapsed since
 * construction.
 */
package atg.server.drp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletDrpClientHandler implements DrpClientHandler, DrpConstants {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/ServletDrpClientHandler.java#2 $$Change: 651448 $";


  protected HttpServletRequest mRequest;
  protected HttpServletResponse mResponse;
  /**
   * Set only when timing is on; otherwise it stays 0 and is never read.
   */
  protected long mStartTime;
  protected boolean mPrintTiming;



  /**
   * create instance
   **/
  public ServletDrpClientHandler (HttpServletRequest pRequest, HttpServletResponse pResponse,
                                  boolean pPrintTiming) {
    mRequest = pRequest;
    mResponse = pResponse;
    mPrintTiming = pPrintTiming;
    if (mPrintTiming)
      mStartTime = System.currentTimeMillis();
  }


  /**
   * Handle getParameter requests.  Related values are sent together
   * as one group, whichever of them was asked for.
   **/
  public void getParameter (DrpClient pClient, byte pNameCode) {
    if (mPrintTiming)
      System.out.println ("  getParameter: " + (System.currentTimeMillis() - mStartTime));

    // Asking for any one code sends its whole group. For example, kQueryString also sends the
    // method, both paths, the content length, the URI, the servlet path and every header.
    switch (pNameCode) {

    // kAll is mapped to this first group only. It sends none of the content type, auth type,
    // parameters, server values or remote values.
    case kAll:
    case kContentLength:
    case kHeaders:
    case kMethod:
    case kPathInfo:
    case kPathTranslated:
    case kQueryString:
    case kRequestURI:
    case kServletPath:
      {
        pClient.sendNameValuePair (kMethod, mRequest.getMethod ());
        pClient.sendNameValuePair (kPathInfo, mRequest.getPathInfo ());
        // getContentLength gives -1 when the length is unknown, and that -1 is sent unchanged.
        pClient.sendNameValuePair (kContentLength, mRequest.getContentLength ());
        pClient.sendNameValuePair (kPathTranslated, mRequest.getPathTranslated ());
        pClient.sendNameValuePair (kQueryString, mRequest.getQueryString ());
        pClient.sendNameValuePair (kRequestURI, mRequest.getRequestURI ());
        pClient.sendNameValuePair (kServletPath, mRequest.getServletPath ());

        // Headers are sent as indexed name/value pairs
        int i = 0;
        for (Enumeration e = mRequest.getHeaderNames (); e.hasMoreElements (); i++) {
          String name = (String)e.nextElement ();
          String value = mRequest.getHeader (name);
          pClient.sendNameValuePair (kHeaderName, i, name);
          pClient.sendNameValuePair (kHeaderValue, i, value);
        }
      }
      break;


    case kContentType:
    case kAuthType:
      {
        pClient.sendNameValuePair (kContentType, mRequest.getContentType ());
        pClient.sendNameValuePair (kAuthType, mRequest.getAuthType ());
      }
      break;


    case kParameters:
      {
        // One pair is sent per parameter name. getParameter yields only the first value, so
        // a=1&a=2 sends just a with 1.
        for (Enumeration e = mRequest.getParameterNames (); e.hasMoreElements (); ) {
          String name = (String)e.nextElement ();
          String value = mRequest.getParameter (name);
          pClient.sendNameValuePair (kParameter, name, value);
        }
      }
      break;


    case kProtocol:
    case kServerName:
    case kServerPort:
    case kScheme:
      {
        pClient.sendNameValuePair (kProtocol, mRequest.getProtocol ());
        pClient.sendNameValuePair (kServerName, mRequest.getServerName ());
        pClient.sendNameValuePair (kServerPort, mRequest.getServerPort ());
        // kScheme belongs to this group, so a request for the scheme also sends the protocol,
        // server name and port.
        pClient.sendNameValuePair (kScheme, mRequest.getScheme ());
      }
      break;


    case kRemoteAddr:
    case kRemoteHost:
    case kRemoteUser:
      {
        pClient.sendNameValuePair (kRemoteAddr, mRequest.getRemoteAddr ());
        pClient.sendNameValuePair (kRemoteHost, mRequest.getRemoteHost ());

        // The remote user is null when the request is not authenticated, and the null is passed to
        // sendNameValuePair as it is.
        String user = mRequest.getRemoteUser ();
        pClient.sendNameValuePair (kRemoteUser, user);
      }
      break;

    // An unrecognised code sends nothing back to the client.
    default:
      break;

    }
  }


  /**
   * read initial data from the request body.
   *
   * @return the number of bytes read.
   *         zero if the request has no content.
   *         -1 indicates an error occurred.
   **/
  public int readInitialData (byte[] pBuf, int pOffset, int pLength) {
    if (mPrintTiming)
      System.out.println ("  readInitialData: " + (System.currentTimeMillis() - mStartTime));

    // A length of 0, or -1 for an unknown length, returns 0 without touching the stream, so a body
    // of undeclared length is not read here. A positive length leads to one read, which may return
    // fewer bytes than the body holds.
    return (mRequest.getContentLength () <= 0)
           ? 0
           : readDataStream (pBuf, pOffset, pLength);
  }


  /**
   * read data from the request input stream.
   *
   * @return the number of bytes read.
   *         -1 indicates the end of the stream or an error.
   **/
  public int readDataStream (byte[] pBuf, int pOffset, int pLength) {
    if (mPrintTiming)
      System.out.println ("  readDataStream: " + (System.currentTimeMillis() - mStartTime));

    try {
      // The stream is fetched on each call. An IOException returns -1, the same value as end of
      // stream, so the caller cannot tell the two apart.
      InputStream in = mRequest.getInputStream ();
      return in.read (pBuf, pOffset, pLength);
    } catch (IOException exc) {
      return -1;
    }
  }


  /**
   * write data to the response output stream.
   *
   * @return true if no errors occurred
   **/
  public boolean writeDataStream (byte[] pBuf, int pOffset, int pLength) {
    if (mPrintTiming)
      System.out.println ("  writeDataStream: " + (System.currentTimeMillis() - mStartTime));

    try {
      // Errors while writing become false instead of an exception, leaving the client to decide
      // how to stop.
      OutputStream out = mResponse.getOutputStream ();
      out.write (pBuf, pOffset, pLength);
      return true;
    } catch (IOException exc) {
      return false;
    }
  }


  /**
   * flush the response output stream.
   *
   * @return true if successful.
   **/
  public boolean flushDataStream () {
    if (mPrintTiming)
      System.out.println ("  flushDataStream: " + (System.currentTimeMillis() - mStartTime));

    try {
      mResponse.getOutputStream ().flush ();
      return true;
    } catch (IOException exc) {
      return false;
    }
  }


  /**
   * close the response output stream.
   *
   * @return true if successful
   **/
  public boolean closeDataStream () {
    if (mPrintTiming)
      System.out.println ("  closeDataStream: " + (System.currentTimeMillis() - mStartTime));

    try {
      mResponse.getOutputStream ().close ();
      return true;
    } catch (IOException exc) {
      return false;
    }
  }


  /**
   * set the response status and headers, sending them if requested.
   *
   * @return true if successful
   **/
  public boolean sendHeader (int pStatusCode, String pStatusMessage, boolean pShouldSend,
                             int pNumHeaders, String[] pHeaderNames, String[] pHeaderValues) {
    if (mPrintTiming)
      System.out.println ("  sendHeader: " + (System.currentTimeMillis() - mStartTime));

    try {
      String location = null;
      // setHeader replaces any earlier value for the same name, so a repeated name keeps its last
      // value, and with status 302 the last Location header becomes the redirect target.
      // pNumHeaders must not exceed either array's length; only IOException is caught, so a bad
      // index propagates.
      for (int i = 0; i < pNumHeaders; i++) {
        if (pStatusCode == HttpServletResponse.SC_MOVED_TEMPORARILY &&
            "Location".equalsIgnoreCase (pHeaderNames[i]))
          location = pHeaderValues[i];
        mResponse.setHeader (pHeaderNames[i], pHeaderValues[i]);
      }

      if (pShouldSend) {
        // A redirect happens only for 302 with a Location header; a 302 without one goes through
        // sendError like any other status.
        if (pStatusCode == HttpServletResponse.SC_MOVED_TEMPORARILY && location != null)
          mResponse.sendRedirect (location);
        else if (pStatusMessage == null)
          mResponse.sendError (pStatusCode);
        else
          mResponse.sendError (pStatusCode, pStatusMessage);
      } else {
        // setStatus leaves the response uncommitted, so a body can still follow through
        // writeDataStream; sendError and sendRedirect above commit it.
        if (pStatusMessage == null)
          mResponse.setStatus (pStatusCode);
        else
          mResponse.setStatus (pStatusCode, pStatusMessage);
      }
      return true;
    } catch (IOException exc) {
      return false;
    }
  }
}
