package atg.servlet.pagecompile;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import atg.nucleus.GenericService;

/**
 * Knows the character encoding of pages by their path: the
 * encodingMappings map path prefixes ("/ja/") to encodings, the longest
 * matching prefix wins, defaultEncoding applies elsewhere.  Query
 * parameters, which arrive as ISO-8859-1, are re-decoded in the encoding
 * of the requested page.
 */
public class PageEncodingTyper extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageEncodingTyper.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: encodingMappings
  Properties mEncodingMappings = new Properties();
  public void setEncodingMappings(Properties p) { mEncodingMappings = (p == null) ? new Properties() : p; }
  public Properties getEncodingMappings() { return mEncodingMappings; }

  //-------------------------------------
  // property: defaultEncoding
  String mDefaultEncoding;
  public void setDefaultEncoding(String p) { mDefaultEncoding = p; }
  public String getDefaultEncoding() { return mDefaultEncoding; }

  /** The encoding of the page at the path (null when none is known) */
  public String getEncodingType(String pPath) {
    if (pPath == null) return mDefaultEncoding;
    String path = pPath.replace('\\', '/');
    String best = null;
    int bestLen = -1;
    for (Map.Entry<Object, Object> e : mEncodingMappings.entrySet()) {
      String prefix = String.valueOf(e.getKey());
      if (path.startsWith(prefix) && prefix.length() > bestLen) {
        best = String.valueOf(e.getValue());
        bestLen = prefix.length();
      }
    }
    return best != null ? best : mDefaultEncoding;
  }

  /**
   * Re-decodes the parameter values (String or String[]) in the encoding
   * of the request's page; returns the parameters unchanged when the page
   * has none.
   */
  public Dictionary convertQueryParameters(HttpServletRequest pRequest, Dictionary pParameters)
    throws IOException
  {
    String enc = getEncodingType(pRequest.getPathInfo() != null ? pRequest.getPathInfo() :
                                 pRequest.getServletPath());
    if (enc == null || pParameters == null) return pParameters;
    Hashtable ret = new Hashtable();
    for (Enumeration e = pParameters.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      Object value = pParameters.get(key);
      String k = (key instanceof String) ? recode((String) key, enc) : null;
      if (value instanceof String)
        value = recode((String) value, enc);
      else if (value instanceof String[]) {
        String[] in = (String[]) value, out = new String[in.length];
        for (int i = 0; i < in.length; i++) out[i] = recode(in[i], enc);
        value = out;
      }
      ret.put(k != null ? k : key, value);
    }
    return ret;
  }

  static String recode(String pValue, String pEncoding) throws IOException {
    return new String(pValue.getBytes("ISO-8859-1"), pEncoding);
  }
}
