package atg.server.drp;

/**
 * The DRP2.0 (Dynamo Request Protocol) codes. A DRP server runs the
 * servlets for requests that a connection module (a DrpClient in another
 * web container) received; the request's elements are fetched from the
 * connection module as the servlets ask for them, and the response goes
 * back as it is written.
 * <p>The request elements: each is asked for by its code with a
 * GET_PARAMETER message, and the connection module answers with the
 * VALUE messages of its group of elements, ended by VALUES_DONE.
 * <p>Each message is one opcode byte followed by its fields, written as
 * with java.io.DataOutput; a string is its int length in UTF-8 bytes
 * (-1 for null) followed by those bytes.
 */
public interface DrpConstants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpConstants.java#1 $";

  //-------------------------------------
  // request elements (indexes of kDefinedStrings)
  //-------------------------------------
  public static final byte kAll = 0;
  public static final byte kContentLength = 1;        // int
  public static final byte kContentType = 2;
  public static final byte kParameter = 3;            // name and value
  public static final byte kParameters = 4;
  public static final byte kProtocol = 5;
  public static final byte kRemoteAddr = 6;
  public static final byte kRemoteHost = 7;
  public static final byte kServerName = 8;
  public static final byte kServerPort = 9;           // int
  public static final byte kAuthType = 10;
  public static final byte kHeaderName = 11;          // indexed
  public static final byte kHeaderValue = 12;         // indexed
  public static final byte kHeaders = 13;
  public static final byte kMethod = 14;
  public static final byte kPathInfo = 15;
  public static final byte kPathTranslated = 16;
  public static final byte kQueryString = 17;
  public static final byte kRemoteUser = 18;
  public static final byte kRequestURI = 19;
  public static final byte kServletPath = 20;
  public static final byte kScheme = 21;

  /** The names of the request elements, by code */
  public static final String[] kDefinedStrings = {
    "All", "ContentLength", "ContentType", "Parameter", "Parameters", "Protocol",
    "RemoteAddr", "RemoteHost", "ServerName", "ServerPort", "AuthType", "HeaderName",
    "HeaderValue", "Headers", "Method", "PathInfo", "PathTranslated", "QueryString",
    "RemoteUser", "RequestURI", "ServletPath", "Scheme"
  };

  /** The number of request elements */
  public static final int kNumElements = 22;

  //-------------------------------------
  // messages from the connection module to the server
  //-------------------------------------
  /** A request begins: int length and the first bytes of the body */
  public static final byte kMsgBegin = 1;
  /** A value: byte code, byte kind, then the value of that kind */
  public static final byte kMsgValue = 2;
  /** The values asked for have all been sent */
  public static final byte kMsgValuesDone = 3;
  /** Body data: int length (-1 at the end) and the bytes */
  public static final byte kMsgData = 4;

  /** Value kinds */
  public static final byte kKindInt = 0;
  public static final byte kKindString = 1;
  public static final byte kKindIndexed = 2;
  public static final byte kKindPair = 3;

  //-------------------------------------
  // messages from the server to the connection module
  //-------------------------------------
  /** Asks for a request element: byte code */
  public static final byte kMsgGetParameter = 10;
  /** Asks for body data: int most bytes */
  public static final byte kMsgReadData = 11;
  /** The response head: int status, string message, boolean send, int count, name/value strings */
  public static final byte kMsgHeader = 12;
  /** Response data: int length and the bytes */
  public static final byte kMsgWriteData = 13;
  /** Flush the response */
  public static final byte kMsgFlush = 14;
  /** The response is complete */
  public static final byte kMsgDone = 15;
}
