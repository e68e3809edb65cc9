package atg.nucleus;

import atg.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This Map supports mappings from keys to Objects.
 * <p>If the put method is called with a String key containing a ^ (such as
 * name^) then a ResolveableValue is stored under the part of the key
 * before the last ^, so that the named component will be subject to the
 * usual resolving rules.
 * <p>If the key ends with ^= then the ResolveableValue is created with its
 * flag set.
 *
 */

public class ResolvingMap extends HashMap
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ResolvingMap.java#2 $$Change: 651448 $";

  public ResolvingMap() {
    super();
  }

  public ResolvingMap(int pInitialCapacity, float pLoadFactory) {
    super(pInitialCapacity, pLoadFactory);
  }

  public ResolvingMap(int pInitialCapacity) {
    super(pInitialCapacity);
  }

  public ResolvingMap(Map pMap) {
    super(pMap);
  }

  // -------------------------------------
  /**
   * This looks for a ResolveableValue object and returns it.
   * @param pKey the name of the mapping
   **/

  public ResolveableValue getResolveableValue(Object pKey) {
    // Null both when the key is absent and when its value is not a ResolveableValue.
    Object value = get(pKey);
    ResolveableValue rv = null;
    if (value instanceof ResolveableValue)
      rv = (ResolveableValue)value;
    return rv;
  }

  // -------------------------------------
  /**
   * This looks for a ResolveableValue object and returns true if it exists.
   * @param pKey the name of the mapping
   **/

  public boolean isResolveableValue(Object pKey) {
    ResolveableValue rv = getResolveableValue(pKey);
    return rv != null;
  }

  // -------------------------------------
  /**
   * Overrides put to intercept String keys containing ^.
   * <p>If a ResolveableValue is already stored under the key, its component
   * name is replaced by the value and the old component name is returned.
   * <p>Otherwise, if the key contains a ^ after its first character, a
   * ResolveableValue named by the part before the last ^ is stored under
   * that part, flagged if the key ends with ^=; the value is ignored.
   * <p>Any other key is stored as is.
   * @return any previous mapping at the specified key
   */

  @Override
  public Object put(Object pKey, Object pValue) {
    Object res = null;
    if (pKey instanceof String) {
      String key = (String)pKey;
      // An existing ResolveableValue under the exact key wins. Its component name is replaced in
      // place, so pValue must be a String or the cast fails.
      ResolveableValue rv = getResolveableValue(key);
      if (rv == null) {
        int ilink = key.lastIndexOf("^");
        // ilink > 0 means a key starting with ^ is stored as a plain key. "foo^" stores an
        // unflagged value under "foo", "foo^=" a flagged one under "foo". In both cases pValue is
        // discarded.
        if (ilink > 0) {
          String baseKey = key.substring(0,ilink);
          res = super.put(baseKey, new ResolveableValue(baseKey, key.endsWith("^=")));
        } else
          res = super.put(key, pValue);
      } else {
        res = rv.getComponentName();
        rv.setComponentName((String)pValue);
      }
    } else
      res = super.put(pKey, pValue);
    return res;
  }

  /**
   * Method to really put the map key (non-existent) even if it ends with
   * ^ or ^=.
   * @return any previous mapping at the specified key
   */

  public Object putRaw(Object pKey, Object pValue) {
    // Skips all ^ handling and stores the pair exactly as given.
    return super.put(pKey, pValue);
  }

  /**
   * Create a ResolvingMap instance from a comma separated string of pairs.
   * This calls the putRaw method so no link-to keys.
   * <p>A pair key^=name stores a ResolveableValue, key^+=name a flagged
   * ResolveableValue and key=value a plain String.
   */

  public static ResolvingMap fromString(String pKeyValuePairs) {
    ResolvingMap resmap = new ResolvingMap();
    // Commas inside quoted sections do not split pairs.
    String[] pairs = StringUtils.splitStringAtCharacterWithQuoting(pKeyValuePairs,',');
    
    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i];
      int ix = pair.indexOf('=');
      // "^=" is tested before "^+=", and both before a plain '='. Keys are trimmed but values are
      // not, so "a = b" stores " b" under "a". A pair with no '=' is skipped.
      int rix = pair.indexOf("^=");
      int rpix = pair.indexOf("^+=");
      if (rix >= 0) {
        String key = pair.substring(0,rix).trim();
        String value = pair.substring(rix+2);
        resmap.putRaw(key, new ResolveableValue(value));
      } else if (rpix >= 0) {
        String key = pair.substring(0,rpix).trim();
        String value = pair.substring(rpix+3);
        resmap.putRaw(key, new ResolveableValue(value,true));
      } else if (ix >= 0) {
        String key = pair.substring(0,ix).trim();
        String value = pair.substring(ix+1);
        resmap.putRaw(key, value);
      }
    }
    return resmap;
  }

  // -------------------------------------
}

// end of class
