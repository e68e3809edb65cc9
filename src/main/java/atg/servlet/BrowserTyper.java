package atg.servlet;

import atg.core.util.LRUMap;
import atg.core.util.MiniRegex;

import java.io.IOException;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 *
 * This class contains a set of available BrowserType definitions,
 * along with a method for evaluating the type of the current request.
 *
 * Each BrowserType contains a set of patterns for matching the type
 * of a particular browser.  Regular expressions are used for this
 * matching.
 *
 */
public class BrowserTyper extends DynamoServlet {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/BrowserTyper.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------

  /**
   * An array of the available browser type definitions
   */
  BrowserType[] mBrowserTypes;

  /**
   *  Mapping from type names to indexes in the above array
   */
  Dictionary mBrowserTypeIndexTable;

  /**
   *  Table mapping User Agent strings to a TypeCache.
   *  Each element of the cache corresponds to the type defined in
   *  the same position of the mBrowserTypes array, and is true if
   *  the user agent string matches that type.
   *  It keeps the last 1000 user agents added; the eldest goes first.
   */
  Map mUserAgentTable;

  //-----------------------------------
  // DynamoServlet methods
  //-----------------------------------

  /**
   * This servlet method prints out the results of the browser typing
   * to an output stream
   */
  public void service (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    ServletOutputStream out = pResponse.getOutputStream();
    String userAgent = pRequest.getHeader("USER-AGENT");

    if (userAgent == null) {
      out.println("USER-AGENT is null");
      return;
    }

    if (mBrowserTypes != null) {

      int len = mBrowserTypes.length;

      for (int c = 0; c < len; c++) {
        String name = mBrowserTypes[c].getName();
        out.println(name + "=" + isBrowserType(name, userAgent));
      }
    }
    else {
      out.println("property browserTypes is null");
    }

  }

  //-----------------------------------
  // public methods
  //-----------------------------------

  /**
   * Returns true if the current request is of the specified browser type.
   * @param pType the type name
   * @param pUserAgent a String representing the user agent
   */
  public boolean isBrowserType (String pType, String pUserAgent)
  {
    Integer indexObj = (Integer)mBrowserTypeIndexTable.get(pType);
    if (indexObj == null) {
      throw new NoSuchElementException("No definition for browser type: " + pType);
    }

    if (pUserAgent == null) {
      return false;
    }

    TypeCache typeCache = (TypeCache)mUserAgentTable.get(pUserAgent);
    if (typeCache == null) {
      // initialize a new type cache
      typeCache = initTypeCache(pUserAgent);
    }

    int index = (int)indexObj;

    return getTypeCacheEntry(index, typeCache, pUserAgent);
  }
  

  /**
   * Returns true if the specified browser type matches the given User Agent
   * @param pType the BrowserType object
   * @param pUserAgent a String representing the user agent
   */
  public static boolean isBrowserType (BrowserType pType, String pUserAgent)
  {
    String[] patterns = pType.getPatterns();
    if (patterns == null) {
      throw new NoSuchElementException("No patterns defined for BrowserType: " + pType);
    }

    if (pUserAgent == null) {
      return false;
    }

    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < patterns.length; i++) {

      buf.setLength(0);
      buf.append(patterns[i]);
      buf.append(".*");  // must append match pattern

      MiniRegex regex = new MiniRegex(buf.toString());
      if (regex.matches(pUserAgent)) {
        // found a matching pattern
        return true;
      }
    }

    return false;
  }
  
  //-----------------------------------
  // setters and getters for properties
  //-----------------------------------

  /**
   * Sets the browserTypes property, needs to be called with a
   * valid array of objects of type atg.servlet.BrowserType
   */
  public synchronized void setBrowserTypes (BrowserType[] pTypes)
  {
    mBrowserTypes = pTypes;
    initTables();
  }

  /**
   * Returns the browserTypes property.
   */
  public BrowserType[] getBrowserTypes ()
  {
    return mBrowserTypes;
  }

  //-----------------------------------
  // private methods
  //-----------------------------------

  /**
   * Initialize the tables.
   */
  void initTables ()
  {
    mUserAgentTable = Collections.synchronizedMap(new LRUMap(1000));
    mBrowserTypeIndexTable = new Hashtable();

    int i;

    if (mBrowserTypes != null) {
      for (i = 0; i < mBrowserTypes.length; i++) {
        mBrowserTypeIndexTable.put(mBrowserTypes[i].getName(), new Integer(i));
      }
    }

  }

  /**
   * Initializes the mUserAgentTable entry for the specified User Agent.
   */
  synchronized TypeCache initTypeCache (String pUserAgent)
  {
    TypeCache typeCache = (TypeCache)mUserAgentTable.get(pUserAgent);
    if (typeCache == null) {
      typeCache = new TypeCache(mBrowserTypes.length);
      mUserAgentTable.put(pUserAgent, typeCache);
    }
    return typeCache;
  }
  

  /**
   * Returns one entry of the browser type cache for the specified User Agent
   * string, initializing just that entry if it is not valid yet
   */
  synchronized boolean getTypeCacheEntry (int pIndex, TypeCache pTypeCache, String pUserAgent)
  {
    if (!pTypeCache.isValid[pIndex]) {
      pTypeCache.isTrue[pIndex] = isBrowserType(mBrowserTypes[pIndex], pUserAgent);
      pTypeCache.isValid[pIndex] = true;
    }
    return pTypeCache.isTrue[pIndex];
  }

  //------------------------------------------------------------
  // Private class for caching BrowserType evaluations
  //------------------------------------------------------------
  
  /**
   * Private class for storing boolean values in an array for an
   * associated User Agent string
   */
  class TypeCache {

    /**
     * Bitset  to contain true or false for each BrowserType
     * for a single User-Agent string
     */
    boolean[] isTrue;

    /**
     * Bitset identifying which entries in the above array are currently valid
     */
    boolean[] isValid;

    TypeCache (int pSize)
    {
      isTrue = new boolean[pSize];
      isValid = new boolean[pSize];
    }
  }

}
