package atg.server.drp;

/**
 * The connection module's side of one DRP request: a DrpClient calls it
 * when the server asks for request elements or body data, and when the
 * response comes back.
 */
public interface DrpClientHandler
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpClientHandler.java#1 $";

  /** Sends the element pNameCode (and its group) through pClient.sendNameValuePair */
  public void getParameter (DrpClient pClient, byte pNameCode);

  /** Reads the first bytes of the body; 0 if there is none, -1 on error */
  public int readInitialData (byte[] pBuf, int pOffset, int pLength);

  /** Reads body bytes; -1 at the end or on error */
  public int readDataStream (byte[] pBuf, int pOffset, int pLength);

  /** Writes response bytes; false on error */
  public boolean writeDataStream (byte[] pBuf, int pOffset, int pLength);

  /** Flushes the response; false on error */
  public boolean flushDataStream ();

  /** Closes the response; false on error */
  public boolean closeDataStream ();

  /** Sets the response status and headers, sending them at once if pShouldSend */
  public boolean sendHeader (int pStatusCode, String pStatusMessage, boolean pShouldSend,
                             int pNumHeaders, String[] pHeaderNames, String[] pHeaderValues);
}
