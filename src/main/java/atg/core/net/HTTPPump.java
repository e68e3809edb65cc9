package atg.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

/**
 *
 * <p>This class pumps an ascii text file from an HTTP server.
 * This can be used by other HTTP methods to pump/dump text information.
 *
 */
public class HTTPPump
  implements Runnable
{
  //-------------------------------------
  //  Constants 
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HTTPPump.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Properties 
  //-------------------------------------
 
  protected URL mURL;
 
  /**
   * Stored by the constructors; run() itself never reads it, so the time limit comes only from the
   * join in pump().
   */
  protected int mTimeout;

  /**
   * Holds whatever run() threw, or null if the last run finished without an exception; pump()
   * reads it after the join.
   */
  protected Exception mResult = null;

  /**
   * Null sends a plain request through openConnection(); any other value, even empty, goes out
   * through an HTTPPostConnection.
   */
  protected String mPostData = null;

  //-------------------------------------
  //  Member variables
  //-------------------------------------

  protected InputStream mIn = null;

  protected OutputStream mOut;
  
  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Constructor for the pump.
   *
   */
  public HTTPPump ( OutputStream iOut, URL iURL, int iTimeout)
  {
    this(iOut, iURL, iTimeout, null);
  }

  /**
   * Constructor for the pump.
   *
   */
  public HTTPPump ( OutputStream iOut, URL iURL, int iTimeout, String iPostData)
  {
    mOut = iOut;
    mURL = iURL;
    mTimeout = iTimeout;
    mPostData = iPostData;
  }

  /**
   * Pump an ACSII text file from an HTTP server.
   * The content is written to the output stream.
   *
   */
  public void run()
  {
    try {
      URLConnection connection;
      if (mPostData == null)
        connection = mURL.openConnection();
      else {
        HTTPPostConnection postConnection = new HTTPPostConnection(mURL);
        postConnection.setPostData(mPostData);
        connection = postConnection;
      }
      // This must come before anything that connects, and getContentType() below already connects.
      connection.setAllowUserInteraction(false);

      String contentType = connection.getContentType();
      // A missing Content-Type header is refused just like a non-text type.
      // UnknownServiceException is an IOException, so pump() rethrows it unchanged.
      if (contentType == null ||
          contentType.startsWith("text/") == false)
        throw new UnknownServiceException(
            "HTTPPump: content type is not text");

      mIn = connection.getInputStream();
      
      byte[] buffer = new byte[1024];
      int bytesRead;
      // The last read may fill only part of the buffer, so only bytesRead bytes are written.
      while ((bytesRead = mIn.read(buffer)) != -1)
        mOut.write(buffer, 0, bytesRead);
      // Flushed but not closed: the caller owns the output stream.
      mOut.flush();
    }
    catch (Exception e) {
      // run() cannot throw checked exceptions, so the failure is kept for the caller instead.
      mResult = e;
    }
    finally {
      if (mIn != null) {
        try { mIn.close(); }
        catch (IOException e) { }
      }
    }
  }

  /**
   * Returns the result of the last pump.
   *
   */
  public Exception getResult()
  {
    return mResult;
  }

  /**
   * Pump an ACSII text file from an HTTP server.
   * The content is written to the output stream.
   *
   */
  public static void pump ( OutputStream iOut, String iURLString, int iTimeout) throws IOException
  {
    pump(iOut, iURLString, iTimeout, null);
  }

  /**
   * Pump an ACSII text file from an HTTP server.
   * The content is written to the output stream.
   *
   */
  public static void pump ( OutputStream iOut, String iURLString, int iTimeout, String i_postData) throws IOException, MalformedURLException
  {
    Thread pumpThread = null;

    try {                                                   
      // A malformed URL throws here, before any thread is started.
      HTTPPump pump = new HTTPPump(iOut, new URL(iURLString), iTimeout, i_postData);
      pumpThread = new Thread(pump, "Pump");
      pumpThread.start();
      // A timeout of 0 waits with no limit, and a negative one makes join throw
      // IllegalArgumentException.
      pumpThread.join(iTimeout);

      // A pump still running after the wait is stopped and reported as a timeout.
      if ( pumpThread.isAlive() ) {
        pumpThread.stop();
        throw new IOException("HTTPPump: connection timed out");
      }

      Exception exc = pump.getResult();
      // IOExceptions, including the non-text refusal, are passed through as is; anything else is
      // printed and wrapped.
      if ( exc instanceof IOException )
        throw (IOException)exc;
      else if ( exc != null ) {
        exc.printStackTrace();
        throw new IOException("HTTPPump: unexpected " + exc);
      }
    }
    catch ( InterruptedException exc ) {
      pumpThread.stop();
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("HTTPPump: interrupted");
    }
  }

  /**
   * Executes from command line.
   * Takes 2 arguments.
   * First is URL (full including HTTP).
   * Second is timeout in milliseconds.
   *
   */
  public static void main( String[] args )
  {
    // Missing or non-numeric arguments end up in the catch below and are printed.
    try { pump(System.out, args[0], Integer.parseInt(args[1])); }
    catch ( Exception exc ) { exc.printStackTrace(); }
  }

}
