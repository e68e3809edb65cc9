package atg.server.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Checks that an HTTP server answers: requests a URL and, when a regular
 * expression is given, looks for it in the response body.
 */
public class HttpServerTester
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpServerTester.java#1 $";

  /** performTest: the server answered as expected */
  public static final int kSUCCESS = 0;
  /** performTest: the server could not be reached or gave an error status */
  public static final int kCONNECTION_ERROR = 1;
  /** performTest: the response did not match the regular expression */
  public static final int kNO_MATCH = 2;

  String mTestURL;
  String mHTTPResponseRegexStr;
  int mTimeout = 30000;

  //-------------------------------------
  /** The URL requested */
  public String getTestURL () { return mTestURL; }
  public void setTestURL (String pTestURL) { mTestURL = pTestURL; }

  /** A regular expression the response body must contain; null for any */
  public String getHTTPResponseRegexStr () { return mHTTPResponseRegexStr; }
  public void setHTTPResponseRegexStr (String pRegex) { mHTTPResponseRegexStr = pRegex; }

  /** Connect and read timeout in milliseconds */
  public int getTimeout () { return mTimeout; }
  public void setTimeout (int pTimeout) { mTimeout = pTimeout; }

  //-------------------------------------
  /**
   * Requests the URL.
   * @return kSUCCESS, kCONNECTION_ERROR or kNO_MATCH
   */
  public int performTest () {
    String body;
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(mTestURL).openConnection();
      conn.setConnectTimeout(mTimeout);
      conn.setReadTimeout(mTimeout);
      int status = conn.getResponseCode();
      if (status >= 400) {
        System.err.println(mTestURL + ": " + status + " " + conn.getResponseMessage());
        return kCONNECTION_ERROR;
      }
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try (InputStream in = conn.getInputStream()) {
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
      }
      body = buf.toString("ISO-8859-1");
    }
    catch (IOException exc) {
      System.err.println(mTestURL + ": " + exc);
      return kCONNECTION_ERROR;
    }
    if (mHTTPResponseRegexStr != null && !Pattern.compile(mHTTPResponseRegexStr).matcher(body).find()) {
      System.err.println(mTestURL + ": response does not match " + mHTTPResponseRegexStr);
      return kNO_MATCH;
    }
    return kSUCCESS;
  }
}
