/*
 * A HashMap that keeps a second HashMap under the key "hashMap", created empty by the constructor;
 * the bean parser clears and reuses it as each element's attribute map.
 */
package atg.xml.tools.marshal;

import java.util.HashMap;

public class BaseHandlerContext
  extends HashMap
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/BaseHandlerContext.java#2 $$Change: 651448 $";

  public BaseHandlerContext() {
    setHashMap(new HashMap(11));
  }

  public HashMap getHashMap() {
    return (HashMap)get("hashMap");
  }

  public void setHashMap(HashMap pHashMap) {
    put("hashMap", pHashMap);
  }
}
