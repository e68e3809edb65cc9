/*
 * Gives dynamic bean access to SQLQueryRow objects, so a property name is read as a column of the
 * row. Writes always throw, and no bean info is supplied.
 */
package atg.service.util;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;

import java.beans.IntrospectionException;

class SQLQueryRowMapper
  implements DynamicPropertyMapper
{
  static final String COLUMN_PROPERTY = "column";

  public Object getPropertyValue(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    SQLQueryResults.SQLQueryRow row = (SQLQueryResults.SQLQueryRow)pBean;

    // The name "column", matched in any case, yields every value in query order, with null for SQL
    // NULL columns.
    if (pName.equalsIgnoreCase("column")) {
      String[] names = row.getNames();
      Object[] array = new Object[names.length];
      for (int i = 0; i < array.length; i++)
        array[i] = row.get(StringUtils.toUpperCase(names[i]));
      return array;
    }
    // Any other name is upper-cased to match the row keys; an unknown column returns null rather
    // than throwing.
    return row.get(StringUtils.toUpperCase(pName));
  }

  public void setPropertyValue(Object pBean, String pName, Object pValue)
    throws PropertyNotFoundException
  {
    throw new PropertyNotFoundException("Unable to modify values in the SQLQueryRow");
  }

  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException
  {
    return null;
  }
}
