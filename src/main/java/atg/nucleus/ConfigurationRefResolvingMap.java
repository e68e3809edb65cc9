/*
 * Wraps a ResolvingMap whose entries may hold resolvable values. getValue replaces each such entry
 * in place with the value produced by that entry's configuration property, then returns the same
 * map object. The map is either given directly or parsed from a string.
 */
package atg.nucleus;

import atg.naming.NameResolver;

import java.util.Iterator;

public class ConfigurationRefResolvingMap
  extends ConfigurationPropertyImpl
{

  static final long serialVersionUID = -5431942547720074937L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationRefResolvingMap.java#2 $$Change: 651448 $";

  private ResolvingMap mResolvingMap;

  public ConfigurationRefResolvingMap(String pResolvingMap)
  {
     this(ResolvingMap.fromString(pResolvingMap));  
  }

  public ConfigurationRefResolvingMap(ResolvingMap pResolvingMap)
  {
    mResolvingMap = pResolvingMap; 
  }

  public Object getValue(NameResolver pResolver)
    throws ConfigurationException
  {
    Iterator ii = mResolvingMap.keySet().iterator(); 
    while (ii.hasNext()) {
      Object key = ii.next();
      ResolveableValue rv = mResolvingMap.getResolveableValue(key);
      Object resolved = null;
      if (rv != null) {
        ConfigurationProperty cp = rv.getConfigurationProperty();        
        // putRaw stores the resolved object under the same key in the wrapped map, so later calls
        // to getRefMap or toString see resolved values. An exception from any entry stops the loop
        // with the earlier entries already replaced.
        mResolvingMap.putRaw(key, cp.getValue(pResolver));  
      }
    } 
    return mResolvingMap;
  }

  public ResolvingMap getRefMap()
  {
    return mResolvingMap;
  }

  public String toString()
  {
    // Text form is key=value pairs joined by commas, with each value read through get.
    StringBuilder sb = new StringBuilder();
    Iterator ii = mResolvingMap.keySet().iterator();
    while (ii.hasNext()) {
      Object key = ii.next();
      sb.append(key.toString());
      sb.append("=");
      sb.append(mResolvingMap.get(key));
      if (ii.hasNext()) {
        sb.append(",");
      }
    }
    return sb.toString();
  }
}
