package atg.servlet.http;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * Collects cookies that are to be sent later (for example on the next
 * response of the session, when the current one is already committed).
 */
public class CookieBuffer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/http/CookieBuffer.java#1 $$Change: 651448 $";

  List<Cookie> mCookies = new ArrayList<Cookie>();

  /** Adds a cookie to the buffer */
  public synchronized void addCookieToBuffer(Cookie pCookie) {
    mCookies.add(pCookie);
  }

  /** Returns the buffered cookies and empties the buffer */
  public synchronized Cookie[] removeCookies() {
    Cookie[] c = mCookies.toArray(new Cookie[mCookies.size()]);
    mCookies.clear();
    return c;
  }
}
