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

  /** the elements read, as an array of the property's component type (Object[] for raw ids) */
  Object value(List pEntries) {
    Class type = (property() == null) ? null : property().getComponentPropertyType();
    Object[] result = new Object[pEntries.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Object[])pEntries.get(i))[1];
      if (type != null && result[i] != null && !type.isInstance(result[i]))
        type = null;
    }
    if (type == null || type == Object.class || type.isPrimitive())
      return result;
    Object[] typed = (Object[])java.lang.reflect.Array.newInstance(type, result.length);
    System.arraycopy(result, 0, typed, 0, result.length);
    return typed;
  }
}
