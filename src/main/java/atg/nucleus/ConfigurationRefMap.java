/*
 * Holds "key=componentName" pair strings and resolves them into a ServiceMap from key to resolved
 * component. Each pair is split at the first '=' and only the key is trimmed; entries that are
 * null or have no '=' are skipped. An unresolved name throws a localized ConfigurationException,
 * unless the resolver reports it as filtered, in which case that key is left out.
 */
package atg.nucleus;

import atg.naming.NameResolver;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ConfigurationRefMap
  extends ConfigurationPropertyImpl
{

  static final long serialVersionUID = -5431942547720074937L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationRefMap.java#2 $$Change: 651448 $";

  private String mPairs[];

  public ConfigurationRefMap(String pRefMapEntries[])
  {
    mPairs = pRefMapEntries;
  }

  public ConfigurationRefMap(Dictionary pRefMapDict)
  {
    // The array is sized from the dictionary. A value that is empty after trimming leaves its slot
    // null, and parsing later skips that slot.
    mPairs = new String[pRefMapDict.size()];
    Enumeration keys = pRefMapDict.keys();
    for (int i=0; i< mPairs.length; i++) {
      String key = (String) keys.nextElement();
      String value = (String) pRefMapDict.get(key);
      if (value.trim().length() > 0)
        mPairs[i] = key+'='+value;
    }
  }

  public Object getValue(NameResolver pResolver)
    throws ConfigurationException
  {
    ServiceMap m = new ServiceMap();
    // Parsing into a HashMap first means a repeated key keeps the value from its last pair, e.g.
    // "a=/x" then "a=/y" resolves only "/y" under "a".
    Map configMap = new HashMap();

    for (int i=0; i< mPairs.length; i++) {
      String abspair = mPairs[i];
      int ix;
      // Splitting at the first '=' lets the value itself contain further '=' characters.
      if (abspair != null && (ix = abspair.indexOf('=')) >= 0) {
        String key = abspair.substring(0,ix).trim();
        String absvalue = abspair.substring(ix+1);
        configMap.put(key, absvalue);
      }
    }

    Iterator iter = configMap.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      String absvalue = (String)configMap.get(key);
      Object service = pResolver.resolveName(absvalue);
      if (service != null)
        m.put(key, service);
      else {
        if (!isFilteredComponent(absvalue, pResolver)) {
          Object args[] = new Object[] { absvalue };
          throw new ConfigurationException(getResource("cantResolveComponent",
                                                       args));
        }
      }
    }
    return m;
  }

  /**
   * Parses the pairs the same way as getValue but returns the unresolved names in a Hashtable.
   */
  public Dictionary getRefMap()
  {
    Dictionary h = new Hashtable();
    for (int i=0; i< mPairs.length; i++) {
      String abspair = mPairs[i];
      int ix;
      if (abspair != null && (ix = abspair.indexOf('=')) >= 0) {
        String key = abspair.substring(0,ix).trim();
        String absvalue = abspair.substring(ix+1);
        h.put(key, absvalue);
      }
    }
    return h;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mPairs.length; i++) {
      sb.append(mPairs[i]);
      if ((i + 1) < mPairs.length)
        sb.append(",");
    }
    return sb.toString();
  }
}
