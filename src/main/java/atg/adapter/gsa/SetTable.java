package atg.adapter.gsa;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The table of a set property: one row per element, with no index column.
 */
public class SetTable
  extends ListTable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SetTable.java#2 $$Change: 651448 $";

  public SetTable(String pName, String[] pIdColumnNames) {
    super(pName, pIdColumnNames, null);
  }

  Object value(List pEntries) {
    Set result = new HashSet();
    for (int i = 0; i < pEntries.size(); i++)
      result.add(((Object[])pEntries.get(i))[1]);
    return result;
  }
}
