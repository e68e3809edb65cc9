/*
 * Downloads an image from a URL into a file on a worker thread, under a time limit. pump starts a
 * thread that executes run, waits up to the timeout, and reports a timeout, an interrupt or a
 * failure recorded by run as an IOException. run opens the connection: an HTTPPostConnection when
 * mPostData is set, otherwise the URL's own connection. It rejects content types that do not start
 * with "image/" and copies the body to the output file in 1024-byte chunks. run stores any
 * exception in mResult instead of throwing, so pump reads that field after the join.
 */
package atg.core.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

/**
 * Pump an image from a URL into a file
 */

public class HTTPImagePump implements Runnable {
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HTTPImagePump.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  

  protected URL mURL;
  protected int mTimeout;
  /**
   * Set only when run fails. A null after the join is what pump takes as success.
   */
  protected Exception mResult = null;
  protected String mPostData = null;
  protected InputStream mIn = null;
  protected String mOutputFileName;

  //-------------------------------------
  // Method declarations
  //-------------------------------------

  public HTTPImagePump(String iFileName, URL iURL, int iTimeout) {
    mOutputFileName = iFileName;
    mURL = iURL;
    mTimeout = iTimeout;
  }

  public void run() {
    // read the next object from the input stream
    // and pump it to the output stream
    try {
      URLConnection connection ;
      if (mPostData == null) {
         connection = mURL.openConnection();
      } 
      else {
         HTTPPostConnection postConnection = new HTTPPostConnection(mURL);
         postConnection.setPostData(mPostData);
         connection = postConnection;
      }
      connection.setAllowUserInteraction(false);
 
      String contentType = connection.getContentType();
      // A null or non-image type aborts before the file is opened. For example, "text/html" fails
      // here while "image/gif" passes.
      if (contentType == null || (! contentType.startsWith("image/")) ) {
         throw new UnknownServiceException("HTTPImagePump: content type is not image");
      }
      mIn = connection.getInputStream();

      // Opened only after the type check, so a rejected URL creates no file. An existing file of
      // that name is overwritten.
      FileOutputStream out = new FileOutputStream(mOutputFileName);
      try {
        byte[] buffer = new byte[1024];

        int bytesRead;
        while( (bytesRead=mIn.read(buffer)) != -1) {
           out.write(buffer, 0, bytesRead);
        }
        out.flush();
      } finally {
        out.close();
      }

    } catch (Exception e) {
      mResult = e;
    } finally {
      if (mIn != null) {
        try {
          mIn.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  public Exception getResult() {
    return mResult;
  }

  public static void pump(String iOutputFileName, String iURLString, int iTimeout) throws IOException, MalformedURLException {
     Thread pumpThread = null;
     try {
       URL urlToFetch = new URL(iURLString);
       HTTPImagePump pump = new HTTPImagePump(iOutputFileName, urlToFetch, iTimeout);

       pumpThread = new Thread(pump, "Pump");
       pumpThread.start();
       // The wait is in milliseconds. join(0) waits without limit, so a timeout of 0 has no
       // deadline, and a negative timeout makes join throw IllegalArgumentException.
       pumpThread.join(iTimeout);

       // A thread still alive after the wait has overrun the deadline. It is stopped so that it
       // does not keep writing the file after pump has failed.
       if (pumpThread.isAlive()) {
         pumpThread.stop();
         throw new IOException("HTTPImagePump: connection timed out");
       }

       Exception exc = pump.getResult();
       // IOExceptions, including the UnknownServiceException for a non-image type, pass through
       // unchanged. Any other recorded failure is printed and wrapped.
       if (exc instanceof IOException) {
         throw (IOException)exc;
       } else if (exc != null) {
         exc.printStackTrace();
         throw new IOException("HTTPImagePump: unexpected " + exc);
       }
     } catch (InterruptedException exc) {
       // If this thread is interrupted, the pump thread is stopped, the interrupt status is kept
       // and an InterruptedIOException is thrown.
       pumpThread.stop();
       Thread.currentThread().interrupt();
       throw new InterruptedIOException("HTTPImagePump: interrupted");
     }
  }

  public static void main(java.lang.String[] args) {
    try {
      System.out.println("first arg = " + args[0]);
      System.out.println("second arg = " + args[1]);
      System.out.println("third arg = " + args[2]);
      pump(args[0], args[1], Integer.parseInt(args[2]));
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}
