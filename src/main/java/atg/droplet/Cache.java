package atg.droplet;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * Caches the rendered text of its "output" oparam under the "key"
 * parameter, for "cacheCheckSeconds" seconds (default defaultCacheCheckSeconds).
 * The dsp:droplet tag asks it for cached content and hands it newly
 * rendered content.
 */
public class Cache extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/Cache.java#1 $$Change: 651448 $";

  public static final ParameterName KEY = ParameterName.getParameterName("key");
  public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
  public static final String CACHE_CHECK_SECONDS = "cacheCheckSeconds";

  static class Entry {
    final char[] mContent;
    final long mExpires;
    Entry(char[] pContent, long pExpires) { mContent = pContent; mExpires = pExpires; }
  }

  Map<String, Entry> mCache = new ConcurrentHashMap<String, Entry>();

  //-------------------------------------
  // property: enabled
  boolean mEnabled = true;
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public boolean getEnabled() { return mEnabled; }

  //-------------------------------------
  // property: defaultCacheCheckSeconds
  long mDefaultCacheCheckSeconds = 60;
  public void setDefaultCacheCheckSeconds(long p) { mDefaultCacheCheckSeconds = p; }
  public long getDefaultCacheCheckSeconds() { return mDefaultCacheCheckSeconds; }

  //-------------------------------------
  /** Rendered outside the dsp:droplet tag's caching: just renders output */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
  }

  String key(DynamoHttpServletRequest pRequest) {
    Object k = pRequest.getObjectParameter(KEY);
    return k == null ? null : k.toString();
  }

  /** The cached text for the request's key, or null when none or expired */
  public char[] getCachedContent(DynamoHttpServletRequest pRequest) {
    String key = key(pRequest);
    if (key == null || !mEnabled) return null;
    Entry e = mCache.get(key);
    if (e == null) return null;
    if (e.mExpires < System.currentTimeMillis()) {
      mCache.remove(key);
      return null;
    }
    return e.mContent;
  }

  /** Stores newly rendered text under the request's key */
  public void setCachedContent(DynamoHttpServletRequest pRequest, char[] pContent) {
    String key = key(pRequest);
    if (key == null || !mEnabled) return;
    long secs = mDefaultCacheCheckSeconds;
    String s = pRequest.getParameter(CACHE_CHECK_SECONDS);
    if (s != null) {
      try { secs = Long.parseLong(s.trim()); } catch (NumberFormatException e) { }
    }
    mCache.put(key, new Entry(pContent, System.currentTimeMillis() + secs * 1000L));
  }

  /**
   * Removes the request's session id from the text, so that cached text
   * does not carry one session's id to another.
   */
  public String ensureNoIds(DynamoHttpServletRequest pRequest, String pContent) {
    String id = pRequest.getRequestedSessionId();
    if (id == null || id.length() == 0) return pContent;
    return pContent.replace(";jsessionid=" + id, "").replace(id, "");
  }

  /** Empties the cache */
  public void flushCache() {
    mCache.clear();
  }
}
