/*
 * Turns a map property's value into a list of key/value pairs, one for each row, and rebuilds the
 * map from such a list; the key column is a varchar of the database's default string length.
 */
package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The table of a map property: one row per entry, with the entry's key in the key column (the
 * multi column).
 */
public class MapTable
  extends ListTable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/MapTable.java#2 $$Change: 651448 $";

  public MapTable(String pName, String[] pIdColumnNames, String pKeyColumnName) {
    super(pName, pIdColumnNames, pKeyColumnName);
  }

  /**
   * A value that is not a Map, null included, gives an empty list, so no rows are written.
   */
  List entries(Object pValue) {
    List result = new ArrayList();
    if (pValue instanceof Map) {
      for (Iterator i = ((Map)pValue).entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        result.add(new Object[] { e.getKey(), e.getValue() });
      }
    }
    return result;
  }

  /**
   * When two entries share a key, the later one wins; the HashMap keeps no row order.
   */
  Object value(List pEntries) {
    Map result = new HashMap();
    for (int i = 0; i < pEntries.size(); i++) {
      Object[] e = (Object[])pEntries.get(i);
      result.put(e[0], e[1]);
    }
    return result;
  }

  /**
   * A varchar type of "varchar" with a default length of 254 gives "varchar(254)".
   */
  String multiColumnType(DatabaseTableInfo pDTI) {
    return pDTI.getVarcharType() + "(" + pDTI.getDefaultStringLength() + ")";
  }
}
