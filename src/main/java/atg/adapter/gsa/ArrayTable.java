package atg.adapter.gsa;

import java.util.List;

/**
 * The table of an array property: as a list table, read back as an array.
 */
public class ArrayTable
  extends ListTable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ArrayTable.java#2 $$Change: 651448 $";

  public ArrayTable(String pName, String[] pIdColumnNames, String pMultiColumnName) {
    super(pName, pIdColumnNames, pMultiColumnName);
  }

  Object value(List pEntries) {
    Object[] result = new Object[pEntries.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = ((Object[])pEntries.get(i))[1];
    return result;
  }
}
