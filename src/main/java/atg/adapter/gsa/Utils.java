package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers of the GSA: id tests, conversions between ids and items for each kind of
 * multi-valued property, printing for log messages and direct SQL against an item descriptor's
 * data source.
 */
public class Utils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/Utils.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Ids
  //-------------------------------------

  /** true if every value of the id is null */
  public static boolean isNullId(GSAId pId) {
    Object[] vals = pId.getValues();
    for (int i = 0; vals != null && i < vals.length; i++) {
      if (vals[i] != null)
        return false;
    }
    return true;
  }

  /** true if some value of the id is null */
  public static boolean isIncompleteId(GSAId pId) {
    Object[] vals = pId.getValues();
    if (vals == null)
      return true;
    for (int i = 0; i < vals.length; i++) {
      if (vals[i] == null)
        return true;
    }
    return false;
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** true if the property is not stored in a table */
  public static boolean isTransientProperty(RepositoryPropertyDescriptor pDesc) {
    return !(pDesc instanceof GSAPropertyDescriptor) || ((GSAPropertyDescriptor)pDesc).getTable() == null;
  }

  /** the item descriptor a property refers to (itself or its elements), null if none */
  public static RepositoryItemDescriptor getReferenceItemDescriptor(GSAPropertyDescriptor pDesc) {
    if (pDesc.getPropertyItemDescriptor() != null)
      return pDesc.getPropertyItemDescriptor();
    return pDesc.getComponentItemDescriptor();
  }

  /** the property of the descriptor with the given name */
  public static RepositoryPropertyDescriptor getPropertyDescriptor(String pName, GSAItemDescriptor pDesc) {
    return (RepositoryPropertyDescriptor)pDesc.getPropertyDescriptor(pName);
  }

  /** true unless the item descriptor says deployable=false */
  public static boolean isDeployable(RepositoryItemDescriptor pDesc) {
    if (!(pDesc instanceof ItemDescriptorImpl))
      return pDesc != null;
    Object v = ((ItemDescriptorImpl)pDesc).getValue("deployable");
    return v == null || !"false".equalsIgnoreCase(v.toString());
  }

  /** the value as text for a log message */
  public static String convertValueToString(RepositoryPropertyDescriptor pDesc, Object pValue) {
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem)pValue).getRepositoryId();
    if (pValue instanceof Object[])
      return java.util.Arrays.asList((Object[])pValue).toString();
    return String.valueOf(pValue);
  }

  //-------------------------------------
  // Ids to items and back
  //-------------------------------------

  static Object toItem(RepositoryItemDescriptor pDesc, Object pId) throws RepositoryException {
    if (pId == null || pId instanceof RepositoryItem)
      return pId;
    return pDesc.getRepository().getItem(pId.toString(), pDesc.getItemDescriptorName());
  }

  static Object toId(Object pItem) {
    return (pItem instanceof RepositoryItem) ? ((RepositoryItem)pItem).getRepositoryId() : pItem;
  }

  public static Object[] convertArrayOfIdsToItems(RepositoryItemDescriptor pDesc, Object[] pIds) throws RepositoryException {
    if (pIds == null) return null;
    Object[] result = new Object[pIds.length];
    for (int i = 0; i < pIds.length; i++) result[i] = toItem(pDesc, pIds[i]);
    return result;
  }

  public static Set convertSetOfIdsToItems(RepositoryItemDescriptor pDesc, Set pIds) throws RepositoryException {
    if (pIds == null) return null;
    Set result = new HashSet();
    for (Iterator i = pIds.iterator(); i.hasNext();) result.add(toItem(pDesc, i.next()));
    return result;
  }

  public static List convertListOfIdsToItems(RepositoryItemDescriptor pDesc, List pIds) throws RepositoryException {
    if (pIds == null) return null;
    List result = new ArrayList(pIds.size());
    for (Iterator i = pIds.iterator(); i.hasNext();) result.add(toItem(pDesc, i.next()));
    return result;
  }

  public static Map convertMapOfIdsToItems(RepositoryItemDescriptor pDesc, Map pIds) throws RepositoryException {
    if (pIds == null) return null;
    Map result = new HashMap();
    for (Iterator i = pIds.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      result.put(e.getKey(), toItem(pDesc, e.getValue()));
    }
    return result;
  }

  public static Object[] convertArrayOfItemsToIds(Object[] pItems) {
    if (pItems == null) return null;
    Object[] result = new Object[pItems.length];
    for (int i = 0; i < pItems.length; i++) result[i] = toId(pItems[i]);
    return result;
  }

  public static Set convertSetOfItemsToIds(Set pItems) {
    if (pItems == null) return null;
    Set result = new HashSet();
    for (Iterator i = pItems.iterator(); i.hasNext();) result.add(toId(i.next()));
    return result;
  }

  public static List convertListOfItemsToIds(List pItems) {
    if (pItems == null) return null;
    List result = new ArrayList(pItems.size());
    for (Iterator i = pItems.iterator(); i.hasNext();) result.add(toId(i.next()));
    return result;
  }

  public static Map convertMapOfItemsToIds(Map pItems) {
    if (pItems == null) return null;
    Map result = new HashMap();
    for (Iterator i = pItems.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      result.put(e.getKey(), toId(e.getValue()));
    }
    return result;
  }

  /** the elements of a multi-valued value: a collection, a map's values or an array */
  public static Iterator getMultiValuedIterator(Object pValue) {
    if (pValue instanceof Collection) return ((Collection)pValue).iterator();
    if (pValue instanceof Map) return ((Map)pValue).values().iterator();
    if (pValue instanceof Object[]) return java.util.Arrays.asList((Object[])pValue).iterator();
    return java.util.Collections.EMPTY_LIST.iterator();
  }

  /**
   * Clears pItem's reference to pValue through pProperty: a single valued property is set to
   * null, pValue is removed from a multi-valued one.
   */
  public static void clearReferenceToValue(RepositoryItem pItem, GSAPropertyDescriptor pProperty,
                                           Object pValue, boolean pMultiValued) {
    if (pItem == null || pProperty == null || !(pItem instanceof MutableRepositoryItem))
      return;
    MutableRepositoryItem item = (MutableRepositoryItem)pItem;
    Object current = item.getPropertyValue(pProperty.getName());
    if (!pMultiValued) {
      if (current != null && current.equals(pValue))
        item.setPropertyValue(pProperty.getName(), null);
    }
    else if (current instanceof Collection) {
      ((Collection)current).remove(pValue);
    }
    else if (current instanceof Map) {
      ((Map)current).values().remove(pValue);
    }
  }

  /** removes an item from its repository */
  public static void removeItem(RepositoryItem pItem) throws RepositoryException {
    ((MutableRepository)pItem.getRepository()).removeItem(pItem.getRepositoryId(),
                                                         pItem.getItemDescriptor().getItemDescriptorName());
  }

  /** removes every item of every item type of each repository in the list */
  public static void deleteAllItems(List pRepositories) throws RepositoryException {
    for (Iterator iter = pRepositories.iterator(); iter.hasNext();) {
      Object o = iter.next();
      if (!(o instanceof MutableRepository))
        continue;
      MutableRepository rep = (MutableRepository)o;
      String[] names = rep.getItemDescriptorNames();
      for (int i = 0; names != null && i < names.length; i++) {
        RepositoryView view = rep.getView(names[i]);
        Query all = view.getQueryBuilder().createUnconstrainedQuery();
        RepositoryItem[] items = view.executeQuery(all);
        for (int j = 0; items != null && j < items.length; j++)
          rep.removeItem(items[j].getRepositoryId(), names[i]);
      }
    }
  }

  //-------------------------------------
  // Printing
  //-------------------------------------

  public static String printPropertyMap(Map pMap) {
    return String.valueOf(pMap);
  }

  public static String printItemArray(GSAItem[] pItems) {
    if (pItems == null) return "null";
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < pItems.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(pItems[i] == null ? "null" : pItems[i].getRepositoryId());
    }
    return sb.append(']').toString();
  }

  public static String printSortDirectives(SortDirectives pDirectives) {
    return String.valueOf(pDirectives);
  }

  public static String printPropertyArray(DynamicPropertyDescriptor[] pProps) {
    if (pProps == null) return "null";
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < pProps.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(pProps[i] == null ? "null" : pProps[i].getName());
    }
    return sb.append(']').toString();
  }

  //-------------------------------------
  // Direct SQL
  //-------------------------------------

  /** the statement with the values bound, in the order of the map, to its ? parameters */
  static PreparedStatement prepare(Connection pConnection, String pSQL, LinkedHashMap pValues) throws SQLException {
    PreparedStatement ps = pConnection.prepareStatement(pSQL);
    int i = 1;
    for (Iterator iter = pValues.values().iterator(); iter.hasNext();)
      ps.setObject(i++, iter.next());
    return ps;
  }

  /**
   * Runs an INSERT, UPDATE or DELETE on the data source of the item descriptor.
   * @return the number of rows changed
   */
  public static int executeDML(GSAItemDescriptor pDesc, String pSQL, LinkedHashMap pValues) throws RepositoryException {
    Connection c = null;
    PreparedStatement ps = null;
    try {
      c = pDesc.getGSARepository().getDataSource().getConnection();
      ps = prepare(c, pSQL, pValues);
      return ps.executeUpdate();
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      try { if (ps != null) ps.close(); } catch (SQLException e) { }
      try { if (c != null) c.close(); } catch (SQLException e) { }
    }
  }

  /**
   * Runs a query on the data source of the item descriptor. The map returned holds the open
   * "resultset" and its "connection", which the caller hands to closeResultSet.
   */
  public static Map executeDMLQuery(GSAItemDescriptor pDesc, String pSQL, LinkedHashMap pValues) throws RepositoryException {
    Connection c = null;
    PreparedStatement ps = null;
    try {
      c = pDesc.getGSARepository().getDataSource().getConnection();
      ps = prepare(c, pSQL, pValues);
      ResultSet rs = ps.executeQuery();
      Map result = new HashMap();
      result.put("resultset", rs);
      result.put("connection", c);
      return result;
    }
    catch (SQLException e) {
      try { if (ps != null) ps.close(); } catch (SQLException e2) { }
      try { if (c != null) c.close(); } catch (SQLException e2) { }
      throw new RepositoryException(e);
    }
  }

  /** closes a result set of executeDMLQuery, its statement and its connection */
  public static void closeResultSet(GSAItemDescriptor pDesc, ResultSet pResultSet, Connection pConnection) throws SQLException {
    try {
      if (pResultSet != null) {
        java.sql.Statement st = pResultSet.getStatement();
        pResultSet.close();
        if (st != null) st.close();
      }
    }
    finally {
      if (pConnection != null) pConnection.close();
    }
  }
}
