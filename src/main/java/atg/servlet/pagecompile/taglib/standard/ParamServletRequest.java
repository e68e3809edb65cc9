/*
 * Presents a servlet request whose parameters are the supplied dictionary merged with those of a
 * wrapped request. Everything other than parameters is delegated to the wrapped request. The merge
 * happens once, in the constructor, and it writes into the caller's dictionary rather than a copy.
 * After that, the parameter methods read from and cache into that same dictionary. A null
 * dictionary turns the parameter methods into plain pass-throughs.
 */
package atg.servlet.pagecompile.taglib.standard;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

/**
 * Augments getParameter based on data passed into the constructor.
 * This object wraps a prior ServletRequest that's used for access to
 * most other facilities.
 * This access is *not* thread safe.
 *
 */
class ParamServletRequest implements ServletRequest {

  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/ParamServletRequest.java#2 $$Change: 651448 $";
  
  ServletRequest mWrapped;
  Dictionary mParameters;

  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Construct the Passthrough param object.
   */

  public ParamServletRequest(ServletRequest pWrapped, Dictionary pParameters) {
    // The dictionary is kept by reference, so the caller sees every merge and cache write made
    // here.
    mWrapped = pWrapped;
    mParameters = pParameters;
    if (mParameters == null)
      return;
    // Each wrapped parameter with values is folded into the dictionary, with new values placed
    // first. For example, new "b" with old ["a"] gives ["b","a"], and new ["c","d"] with old ["a"]
    // gives ["c","d","a"].
    Enumeration e = pWrapped.getParameterNames();
    String paramName;
    while (e.hasMoreElements()) {
      paramName = (String)e.nextElement();
      String[] oldValues = pWrapped.getParameterValues(paramName);
      // Names without values are skipped and stay absent unless the dictionary already has them.
      if (oldValues == null)
        continue;
      Object newValues = mParameters.get(paramName);
      if (newValues instanceof String) {
        // The simple case
        String[] vals = new String[oldValues.length + 1];
        System.arraycopy(oldValues, 0, vals, 1, oldValues.length);
        vals[0] = (String)newValues;
        mParameters.put(paramName, vals);
      }
      else if (newValues instanceof String[]) {
        // New values first, followed by the old ones
        String[] newVals = (String[])newValues;
        String[] vals = new String[oldValues.length+newVals.length];
        System.arraycopy(oldValues, 0, vals, newVals.length,
                         oldValues.length);
        System.arraycopy(newVals, 0, vals, 0, newVals.length);
        mParameters.put(paramName, vals);
      }
      else {
        // We keep the old values (they're most likely the same, but its not
        // necessarily so).
        mParameters.put(paramName, oldValues);
      }
    }
  }
    
  /**
   * Override the ServletRequest params.
   */

  public String getParameter(String pName) {
    String[] params;
    
    if (mParameters == null) {
      return mWrapped.getParameter(pName);
    }
    
    // Returns the first value; because the constructor puts new values first, a supplied value
    // takes precedence over the wrapped one.
    params = getParameterValues(pName);
    if (params == null || params.length == 0)
      return null;
    return params[0];
  }

  /* Not implemented */
  public Map getParameterMap() {

    throw new RuntimeException("UNIMPLEMENTED SERVLET 2.3 METHOD.");
  }

  /**
   * Override the ServletRequest param names.
   */

  public Enumeration getParameterNames() {
    if (mParameters == null) {
      return mWrapped.getParameterNames();
    }
    
    // The keys cover both the merged wrapped names and names that exist only in the supplied
    // dictionary.
    return mParameters.keys();
  }

  /**
   * Override the ServletRequest getParameterValues.
   */

  public String[] getParameterValues(String pName) {
    if (mParameters == null) {
      return mWrapped.getParameterValues(pName);
    }
    
    // A lone String is turned into a one-element array and stored back, so later calls return that
    // same array. Any other type yields null.
    Object val = mParameters.get(pName);
    String[] vals;
    if (val instanceof String) {
      // The simple case (partial override)
      vals = new String[1];
      vals[0] = (String)val;
      mParameters.put(pName, vals);
      return vals;
    }
    else if (val instanceof String[])
      return (String[])val;
    else
      return null;
  }

  /**
   * Attribute access is not merged; reads and writes go straight to the wrapped request.
   */
  public Object getAttribute(String pName) {
    Object ret;
    ret = mWrapped.getAttribute(pName);
    return ret;
  }

  public Enumeration getAttributeNames() {
    Enumeration ret;
    ret = mWrapped.getAttributeNames();
    return ret;
  }

  public String getCharacterEncoding() {
    String ret;
    ret = mWrapped.getCharacterEncoding();
    return ret;
  }

  /* Not implemented */
  public void setCharacterEncoding(String env) {

 throw new RuntimeException("UNIMPLEMENTED SERVLET 2.3 METHOD.");
  }

  public int getContentLength() {
    int ret;
    ret = mWrapped.getContentLength();
    return ret;
  }

  public String getContentType() {
    String ret;
    ret = mWrapped.getContentType();
    return ret;
  }

  /**
   * Body streams come unchanged from the wrapped request, and any IOException is rethrown as is.
   */
  public ServletInputStream getInputStream() throws IOException {
    ServletInputStream ret;
    try {
      ret = mWrapped.getInputStream();
    } catch (IOException exc) {
      throw exc;
    }
    return ret;
  }

  public String getProtocol() {
    String ret;
    ret = mWrapped.getProtocol();
    return ret;
  }

  public String getScheme() {
    String ret;
    ret = mWrapped.getScheme();
    return ret;
  }

  public String getServerName() {
    String ret;
    ret = mWrapped.getServerName();
    return ret;
  }

  public int getServerPort() {
    int ret;
    ret = mWrapped.getServerPort();
    return ret;
  }

  public BufferedReader getReader() throws IOException {
    BufferedReader ret;
    try {
      ret = mWrapped.getReader();
    } catch (IOException exc) {
      throw exc;
    }
    return ret;
  }

  public String getRemoteAddr() {
    String ret;
      ret = mWrapped.getRemoteAddr();
    return ret;
  }

  public String getRemoteHost() {
    String ret;
    ret = mWrapped.getRemoteHost();
    return ret;
  }

  public void setAttribute(String pName, Object pValue) {
    mWrapped.setAttribute(pName, pValue);
  }

  public void removeAttribute(String pName) {
    mWrapped.removeAttribute(pName);
  }

  public Locale getLocale() {
    Locale ret;
    ret = mWrapped.getLocale();
    return ret;
  }

  public Enumeration getLocales() {
    Enumeration ret;
   ret = mWrapped.getLocales();
    return ret;
  }    

  public boolean isSecure() {
    boolean ret;
    ret = mWrapped.isSecure();
    return ret;
  }

  public RequestDispatcher getRequestDispatcher(String pPath) {
    RequestDispatcher ret;
    ret = mWrapped.getRequestDispatcher(pPath);
    return ret;
  }
    
  public String getRealPath(String pPath) {
    String ret;
    ret = mWrapped.getRealPath(pPath);
    return ret;
  }

  /**
   * These four return fixed null or zero values rather than asking the wrapped request.
   */
  public String getLocalAddr() { return null; }
  public String getLocalName() { return null; }
  public int getLocalPort() { return 0; }
  public int getRemotePort() { return 0; }
    

}
