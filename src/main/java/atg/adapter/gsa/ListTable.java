/*
 * Stores a multi-valued property as one row per element, keyed by the item's id columns and, when
 * there is one, a multi column holding the element's position. loadProperties selects the elements
 * ordered by that column, turns raw ids into items of the component descriptor, and puts the list
 * into the property map. insert writes each element with its position. update deletes all rows and
 * inserts them again. primaryKey and columnDefinitions describe the table's schema, placing the
 * multi column right after the id columns.
 */
package atg.adapter.gsa;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The table of a list property: one row per element, with the element's position in the index
 * column (the multi column). The set, map and array tables are variations of it.
 */
public class ListTable
  extends Table
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ListTable.java#2 $$Change: 651448 $";

  /** the index (list, array) or key (map) column; null for a set */
  String mMultiColumnName;

  public ListTable(String pName, String[] pIdColumnNames, String pMultiColumnName) {
    super(pName, pIdColumnNames, false);
    mMultiColumnName = pMultiColumnName;
  }

  public boolean isMultiTable() { return true; }

  public String getMultiColumnName() { return mMultiColumnName; }

  /** the property stored in the table */
  GSAPropertyDescriptor property() {
    // The table's single property is the first descriptor registered on it.
    return (GSAPropertyDescriptor)mPropertyDescriptors.get(0);
  }

  /** the elements of a value, with their index or key */
  List entries(Object pValue) {
    List result = new ArrayList();
    // Pairs each element with its position: the array {"a","b"} gives [[0,"a"],[1,"b"]]. A value
    // that is neither an array nor a collection, null included, gives an empty list, so insert
    // writes no rows.
    if (pValue instanceof Object[]) {
      Object[] a = (Object[])pValue;
      for (int i = 0; i < a.length; i++)
        result.add(new Object[] { Integer.valueOf(i), a[i] });
    }
    else if (pValue instanceof Collection) {
      int i = 0;
      for (Iterator it = ((Collection)pValue).iterator(); it.hasNext();)
        result.add(new Object[] { Integer.valueOf(i++), it.next() });
    }
    return result;
  }

  /** the value of the elements read, in index order */
  Object value(List pEntries) {
    // Keeps only the element of each pair, in list order. That order is correct because
    // loadProperties sorts the rows by the multi column.
    List result = new ArrayList();
    for (int i = 0; i < pEntries.size(); i++)
      result.add(((Object[])pEntries.get(i))[1]);
    return result;
  }

  Object elementToRaw(GSAPropertyDescriptor pDesc, Object pElement) {
    // Item elements are stored by repository id; for a GSAItem the raw id is turned into a string.
    if (pElement instanceof GSAItem)
      return ((GSAItem)pElement).getRawRepositoryId().toString();
    if (pElement instanceof atg.repository.RepositoryItem)
      return ((atg.repository.RepositoryItem)pElement).getRepositoryId();
    return pElement;
  }

  Object elementToReal(GSAPropertyDescriptor pDesc, Object pRaw) throws RepositoryException {
    RepositoryItemDescriptor comp = pDesc.getComponentItemDescriptor();
    // Without a component item descriptor, or for a null column value, the raw value is returned
    // unchanged.
    if (comp == null || pRaw == null)
      return pRaw;
    return comp.getRepository().getItem(pRaw.toString(), comp.getItemDescriptorName());
  }

  public int loadProperties(GSAItem pItem, Map pProperties, Connection pConnection, boolean pConvert)
    throws SQLException, RepositoryException
  {
    GSAPropertyDescriptor pd = property();
    StringBuffer sql = new StringBuffer("SELECT ");
    // With a multi column the position is result column 1 and the element column 2; without one
    // the element is column 1, which matches the reads in the loop below.
    if (mMultiColumnName != null)
      sql.append(mMultiColumnName).append(',');
    sql.append(pd.getColumnNames()[0]).append(" FROM ").append(mName);
    appendIdWhere(sql);
    if (mMultiColumnName != null)
      sql.append(" ORDER BY ").append(mMultiColumnName);
    log(sql.toString());
    List entries = new ArrayList();
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      // Binds the item's id columns starting at parameter 1.
      setId(ps, 1, pItem.getRawRepositoryId());
      ResultSet rs = ps.executeQuery();
      try {
        while (rs.next()) {
          Object key = (mMultiColumnName == null) ? null : rs.getObject(1);
          Object raw = rs.getObject(mMultiColumnName == null ? 1 : 2);
          entries.add(new Object[] { key, pConvert ? elementToReal(pd, raw) : raw });
        }
      }
      finally {
        rs.close();
      }
    }
    finally {
      ps.close();
    }
    pProperties.put(pd, value(entries));
    return 1;
  }

  public void insert(GSAId pId, Map pValues, Connection pConnection) throws SQLException {
    if (pValues == null)
      return;
    GSAPropertyDescriptor pd = property();
    List entries = entries(pValues.get(pd));
    // An empty value prepares no statement at all.
    if (entries.isEmpty())
      return;
    StringBuffer sql = new StringBuffer("INSERT INTO ").append(mName).append(" (");
    StringBuffer marks = new StringBuffer();
    for (int i = 0; i < mIdColumnNames.length; i++) {
      sql.append(mIdColumnNames[i]).append(',');
      marks.append("?,");
    }
    if (mMultiColumnName != null) {
      sql.append(mMultiColumnName).append(',');
      marks.append("?,");
    }
    // Each id column and the multi column adds one "?,"; the final "?" binds the element. With two
    // id columns and an index column this gives VALUES (?,?,?,?).
    sql.append(pd.getColumnNames()[0]).append(") VALUES (").append(marks).append("?)");
    log(sql.toString());
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      for (int i = 0; i < entries.size(); i++) {
        Object[] e = (Object[])entries.get(i);
        // setId returns the next free parameter position, so the position and then the element are
        // bound after the id columns.
        int p = setId(ps, 1, pId);
        if (mMultiColumnName != null)
          ps.setObject(p++, e[0]);
        set(ps, p, elementToRaw(pd, e[1]), sqlType(pd, 0));
        ps.executeUpdate();
      }
    }
    finally {
      ps.close();
    }
  }

  /** replaces the rows of the item */
  public int update(GSAId pId, GSAPropertyDescriptor pVersionProperty, int pOldVersion, Map pValues,
                    Connection pConnection)
    throws SQLException
  {
    // The version arguments are not used. Every row is deleted and the whole value written again,
    // so an empty new value leaves the item with no rows.
    delete(pId, pConnection);
    insert(pId, pValues, pConnection);
    return 1;
  }

  String[] primaryKey() {
    String[] pk = new String[mIdColumnNames.length + 1];
    System.arraycopy(mIdColumnNames, 0, pk, 0, mIdColumnNames.length);
    // Without a multi column the element column completes the key, so an element can appear only
    // once per item.
    pk[mIdColumnNames.length] = (mMultiColumnName != null) ? mMultiColumnName : property().getColumnNames()[0];
    return pk;
  }

  java.util.LinkedHashMap columnDefinitions(DatabaseTableInfo pDTI) {
    java.util.LinkedHashMap cols = super.columnDefinitions(pDTI);
    // When the multi column is not defined yet, the map is rebuilt in the order id columns, multi
    // column, then the remaining columns.
    if (mMultiColumnName != null && !cols.containsKey(mMultiColumnName)) {
      java.util.LinkedHashMap ordered = new java.util.LinkedHashMap();
      for (int i = 0; i < mIdColumnNames.length; i++)
        ordered.put(mIdColumnNames[i], cols.remove(mIdColumnNames[i]));
      ordered.put(mMultiColumnName, multiColumnType(pDTI));
      ordered.putAll(cols);
      return ordered;
    }
    return cols;
  }

  String multiColumnType(DatabaseTableInfo pDTI) {
    // The position column uses the database's integer type.
    return pDTI.getIntType();
  }
}
