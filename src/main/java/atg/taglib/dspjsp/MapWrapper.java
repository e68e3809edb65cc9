package atg.taglib.dspjsp;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The map that a dsp:droplet tag exports as its var: a view of the
 * droplet's current parameter frame (empty while there is none).
 */
public class MapWrapper extends AbstractMap
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/MapWrapper.java#1 $$Change: 651448 $";

  Map mMap;

  /** Points the wrapper at a map (null for none) */
  public void setMap(Map pMap) {
    mMap = pMap;
  }

  public Map getMap() {
    return mMap;
  }

  public Object get(Object pKey) {
    return mMap == null ? null : mMap.get(pKey);
  }

  public boolean containsKey(Object pKey) {
    return mMap != null && mMap.containsKey(pKey);
  }

  public Object put(Object pKey, Object pValue) {
    if (mMap == null) throw new IllegalStateException("no droplet frame");
    return mMap.put(pKey, pValue);
  }

  public Set entrySet() {
    return mMap == null ? Collections.emptySet() : mMap.entrySet();
  }
}
