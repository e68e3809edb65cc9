package atg.server.drp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class TestHandler implements DrpClientHandler, DrpConstants {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/TestHandler.java#2 $$Change: 651448 $";


  /**
   * Reads consume this stream and nothing resets it, so an instance serves the text once and then
   * reports end of stream.
   */
  protected InputStream mIn;


  public TestHandler () {
    String str = "The Pilot Mac Pac is all you need to synchronize your Pilot with a Macintosh computer.\n" +
                 "  It includes a Pilot Desktop for Macintosh and a Macintosh serial adapter\n" +
                 " to connect your Pilot cradle to a modem or printer port.";
    byte[] buf = new byte[str.length ()];
    // This getBytes form copies the low-order byte of each char, so the buffer holds exactly one
    // byte per character.
    str.getBytes (0, str.length (), buf, 0);
    mIn = new ByteArrayInputStream (buf);
  }


  public void getParameter (DrpClient pClient, byte pNameCode) {
    // The groups here differ from the servlet handler's. For example, kContentType shares a group
    // with kMethod, and kAll sends only the first group.
    switch (pNameCode) {
    case kAll:
    case kContentType:
    case kProtocol:
    case kMethod:
    case kPathInfo:
      pClient.sendNameValuePair (kContentType, "STRING_ContentType");
      pClient.sendNameValuePair (kProtocol, "STRING_Protocol");
      pClient.sendNameValuePair (kMethod, "STRING_Method");
      pClient.sendNameValuePair (kPathInfo, "STRING_PathInfo");
      break;
    case kContentLength:
    case kAuthType:
    case kPathTranslated:
    case kQueryString:
    case kRequestURI:
    case kServletPath:
      pClient.sendNameValuePair (kAuthType, "STRING_AuthType");
      // Content length and server port go out through the int form of sendNameValuePair, not as
      // strings.
      pClient.sendNameValuePair (kContentLength, 1441);
      pClient.sendNameValuePair (kPathTranslated, "STRING_PathTranslated");
      pClient.sendNameValuePair (kQueryString, "STRING_QueryString");
      pClient.sendNameValuePair (kRequestURI, "STRING_RequestURI");
      pClient.sendNameValuePair (kServletPath, "STRING_ServletPath");
      break;
    case kParameters:
      // Fifteen pairs go out, named parameter-0 through parameter-14 with matching value-0 through
      // value-14.
      for (int i = 0; i < 15; i++)
        pClient.sendNameValuePair (kParameter, "parameter-" + i, "value-" + i);
      break;
    case kRemoteAddr:
    case kRemoteHost:
    case kServerName:
    case kServerPort:
    case kRemoteUser:
      pClient.sendNameValuePair (kRemoteAddr, "STRING_RemoteAddr");
      pClient.sendNameValuePair (kRemoteHost, "STRING_RemoteHost");
      pClient.sendNameValuePair (kServerName, "STRING_ServerName");
      pClient.sendNameValuePair (kServerPort, 419);
      pClient.sendNameValuePair (kRemoteUser, "STRING_RemoteUser");
      break;
    case kHeaders:
      {
        int i;
        for (i = 0; i < 15; i++) {
          pClient.sendNameValuePair (kHeaderName, i, "name-" + i);
          pClient.sendNameValuePair (kHeaderValue, i, "value-" + i);
        }
        // After the loop i is 15, so index 15 carries the current date and time as text and index
        // 16 a fixed numeric string, giving 17 headers numbered 0 to 16.
        pClient.sendNameValuePair (kHeaderName, i, "name-" + i);
        pClient.sendNameValuePair (kHeaderValue, i, new Date ().toString ());
        i++;
        pClient.sendNameValuePair (kHeaderName, i, "name-" + i);
        pClient.sendNameValuePair (kHeaderValue, i, "2218");
      }
      break;
    default:
      break;
    }
    // This runs for every code, including unknown ones. pNameCode is used as an array index, so it
    // must lie within kDefinedStrings.
    System.out.println ("** getParameter: " + kDefinedStrings[pNameCode]);
  }



  public int readInitialData (byte[] pBuf, int pOffset, int pLength) {
    // Unlike the servlet handler, there is no content-length check, so the initial read already
    // consumes the text.
    return readDataStream (pBuf, pOffset, pLength);
  }

  public int readDataStream (byte[] pBuf, int pOffset, int pLength) {
    System.out.print ("** readDataStream (" + pLength + ")");
    int ret;
    try {
      // The in-memory stream returns up to pLength bytes and returns -1 once the text is used up.
      ret = mIn.read (pBuf, pOffset, pLength);
    } catch (IOException exc) {
      ret = -1;
    }
    System.out.println ("    returning " + ret);
    return ret;
  }

  public boolean writeDataStream (byte[] pBuf, int pOffset, int pLength) {
    System.out.print ("** writeDataStream (" + pLength + "): ");
    // Flushing first makes the label appear before the raw bytes. No newline follows the data, so
    // the next message continues on the same line.
    System.out.flush ();
    System.out.write (pBuf, pOffset, pLength);
    return true;
  }

  public boolean flushDataStream () {
    System.out.println ("** flushDataStream");
    return true;
  }

  public boolean closeDataStream () {
    System.out.println ("** closeDataStream");
    return true;
  }

  public boolean sendHeader (int pStatusCode, String pStatusMessage, boolean pShouldSend,
                             int pNumHeaders, String[] pHeaderNames, String[] pHeaderValues) {
    System.out.println ("** sendHeader");
    System.out.println ("  ShouldSend: " + pShouldSend);
    System.out.println ("  Status " + pStatusCode + " - " + pStatusMessage);
    // pNumHeaders must not exceed either array's length, or the loop fails with an index
    // exception.
    for (int i = 0; i < pNumHeaders; i++)
      System.out.println ("    " + pHeaderNames[i] + ": " + pHeaderValues[i]);
    return true;
  }

}
