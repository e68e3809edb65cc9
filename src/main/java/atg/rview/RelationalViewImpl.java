/*
 * Maps a view definition onto SQL: each select builds a SELECT over every table of the definition,
 * runs it on the manager's connection and turns each row into a bean or Hashtable, while insert,
 * update and delete write only the first table. Narrowing is state copied from parent to child:
 * equality constraints, an ANDed filter with its own parameters, a sort order and a distinct flag,
 * which where and selectSQL turn into SQL plus a parameter list in '?' order. Selects go through
 * the manager's cache keyed by SQL text and parameters, and every write invalidates the cache for
 * all tables of the view. Relationship properties of each loaded bean are filled with subviews of
 * other views fetched from the same manager.
 */
package atg.rview;

import atg.rview.definitionfile.RelationalViewDefinition;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A relational view over the tables of its definition: each row is one bean of the view's class
 * (a Hashtable of property values when the definition has no class), each bean property one column.
 * <p>
 * A view may be narrowed into subviews: by property values, by an SQL filter with '?' parameters,
 * and ordered by an SQL sort order. Filters and sort orders are SQL, written with the table
 * aliases of the definition. Rows are written to the view's first table.
 * Select results are cached by the manager until a write through the manager touches one of the
 * tables of the view.
 */
public class RelationalViewImpl extends RelationalView
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewImpl.java#2 $$Change: 651448 $";

  /**
   * Supplies the connection, caches, logging and other views; every subview shares the same
   * manager.
   */
  RelationalViewManagerImpl mManager;
  RelationalViewDefinition mDefinition;
  Class mBeanClass;
  /** property name to definition property */
  Map mProperties = new HashMap();
  /**
   * Definition order of the properties; it fixes both the SELECT column order and the result set
   * index toBean reads each property from.
   */
  List mPropertyList;
  /** bean property name to descriptor, null for Hashtable rows */
  Map mBeanProperties;

  // the narrowing of this view
  List mConstraintProperties = new ArrayList();
  /**
   * Parallel to mConstraintProperties: index i holds the value property i must equal, or null for
   * an IS NULL test.
   */
  List mConstraintValues = new ArrayList();
  String mFilter;
  /**
   * Bound to the '?' of mFilter in order, after the constraint values.
   */
  Object[] mFilterParams;
  String mSortOrder;
  /**
   * Bound after all WHERE parameters, because ORDER BY follows WHERE.
   */
  Object[] mSortParams;
  boolean mDistinct;
  /**
   * Cleared only by getUncachedRelationalView; it is copied into subviews, so views derived from
   * an uncached view stay uncached.
   */
  boolean mCached = true;

  /**
   * Built from the table names of the view, the same names that writes and invalidateCaches pass
   * to the manager.
   */
  CacheTemplate mCacheTemplate;

  public RelationalViewImpl(RelationalViewManagerImpl pManager, RelationalViewDefinition pDefinition)
    throws RelationalViewException
  {
    mManager = pManager;
    mDefinition = pDefinition;
    mPropertyList = pDefinition.getProperties();
    for (Iterator it = mPropertyList.iterator(); it.hasNext(); ) {
      RelationalViewDefinition.Property p = (RelationalViewDefinition.Property)it.next();
      mProperties.put(p.mName, p);
    }
    // A class marked to be generated is not loaded here, so such views, like views with no class
    // name, hold Hashtable rows.
    if (pDefinition.getClassName() != null && !pDefinition.isGenerateClass()) {
      try {
        mBeanClass = Class.forName(pDefinition.getClassName());
      }
      catch (ClassNotFoundException exc) {
        // the class may not have been generated or compiled: rows become Hashtables
        mBeanClass = null;
      }
    }
    if (mBeanClass == null)
      mBeanClass = Hashtable.class;
    else
      mBeanProperties = beanProperties(mBeanClass);
    String[] tables = (String[])pDefinition.getTables().values().toArray(new String[0]);
    mCacheTemplate = new CacheTemplate(pDefinition.getName(), new String[] { "query" }, 0, tables, null);
  }

  /** a narrowed copy */
  RelationalViewImpl(RelationalViewImpl pParent) {
    mManager = pParent.mManager;
    mDefinition = pParent.mDefinition;
    mBeanClass = pParent.mBeanClass;
    // Definition and property maps are shared with the parent, not copied; they are only read
    // after construction.
    mProperties = pParent.mProperties;
    mPropertyList = pParent.mPropertyList;
    mBeanProperties = pParent.mBeanProperties;
    // Constraint lists are copied, so constraints a subview adds never reach its parent.
    mConstraintProperties.addAll(pParent.mConstraintProperties);
    mConstraintValues.addAll(pParent.mConstraintValues);
    mFilter = pParent.mFilter;
    // Parameter arrays are shared by reference; createSubview replaces them with new arrays rather
    // than changing them.
    mFilterParams = pParent.mFilterParams;
    mSortOrder = pParent.mSortOrder;
    mSortParams = pParent.mSortParams;
    mDistinct = pParent.mDistinct;
    mCached = pParent.mCached;
    mCacheTemplate = pParent.mCacheTemplate;
  }

  /**
   * Maps every property the Introspector reports, including the inherited class property, to its
   * descriptor; getValue and setValue find the read and write methods here.
   */
  static Map beanProperties(Class pClass) throws RelationalViewException {
    try {
      BeanInfo bi = Introspector.getBeanInfo(pClass);
      PropertyDescriptor[] pds = bi.getPropertyDescriptors();
      Map m = new HashMap();
      for (int i = 0; i < pds.length; i++)
        m.put(pds[i].getName(), pds[i]);
      return m;
    }
    catch (IntrospectionException exc) {
      throw new RelationalViewException("cannot introspect " + pClass.getName() + ": " + exc);
    }
  }

  //-------------------------------------
  // Description
  //-------------------------------------

  public RelationalViewManager getRelationalViewManager() { return mManager; }
  public RelationalViewDefinition getRelationalViewDefinition() { return mDefinition; }
  public Class getBeanClass() { return mBeanClass; }

  String firstAlias() {
    // Depends on the iteration order of the tables map; firstTable walks the same map, so the two
    // give the alias and table of one entry, and both throw if the definition has no tables.
    return (String)mDefinition.getTables().keySet().iterator().next();
  }

  String firstTable() {
    return (String)mDefinition.getTables().values().iterator().next();
  }

  RelationalViewDefinition.Property property(String pName) throws SQLException {
    // Unknown names fail here with SQLException, so createSubview and getSubview reject them when
    // the subview is made, not when it is queried.
    RelationalViewDefinition.Property p = (RelationalViewDefinition.Property)mProperties.get(pName);
    if (p == null)
      throw new SQLException("relational view " + mDefinition.getName() + " has no property " + pName);
    return p;
  }

  static String qualified(RelationalViewDefinition.Property pProperty) {
    // A property without alias gives its bare column, for example price; with alias p it gives
    // p.price.
    return (pProperty.mTableAlias == null) ? pProperty.mColumn : pProperty.mTableAlias + "." + pProperty.mColumn;
  }

  //-------------------------------------
  // SQL
  //-------------------------------------

  /** the WHERE clause of this view and its parameters, appended to pParams */
  String where(List pParams) throws SQLException {
    StringBuffer sb = new StringBuffer();
    // Example: constraints color = red and size = null with filter 'p.price > ?' and [10] give '
    // WHERE p.color = ? AND p.size IS NULL AND (p.price > ?)' with parameters [red, 10].
    for (int i = 0; i < mConstraintProperties.size(); i++) {
      RelationalViewDefinition.Property p = property((String)mConstraintProperties.get(i));
      Object v = mConstraintValues.get(i);
      if (sb.length() > 0) sb.append(" AND ");
      if (v == null) {
        sb.append(qualified(p)).append(" IS NULL");
      }
      else {
        sb.append(qualified(p)).append(" = ?");
        pParams.add(v);
      }
    }
    // A blank filter adds nothing, and its parameters are then not added either.
    if (mFilter != null && mFilter.trim().length() > 0) {
      if (sb.length() > 0) sb.append(" AND ");
      sb.append('(').append(mFilter).append(')');
      if (mFilterParams != null)
        pParams.addAll(Arrays.asList(mFilterParams));
    }
    // An unnarrowed view returns the empty string, so callers can append the result
    // unconditionally.
    return (sb.length() == 0) ? "" : " WHERE " + sb;
  }

  String from() {
    // Lists each table of the definition as 'table alias', for example ' FROM orders o, customers
    // c'; no join condition is added here, only what where supplies.
    StringBuffer sb = new StringBuffer(" FROM ");
    boolean first = true;
    for (Iterator it = mDefinition.getTables().entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (!first) sb.append(", ");
      sb.append(e.getValue()).append(' ').append(e.getKey());
      first = false;
    }
    return sb.toString();
  }

  String selectSQL(List pParams) throws SQLException {
    // Parameters are appended in the order their '?' appear: constraint values and filter
    // parameters from where, then sort parameters.
    StringBuffer sb = new StringBuffer("SELECT ");
    if (mDistinct) sb.append("DISTINCT ");
    for (int i = 0; i < mPropertyList.size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append(qualified((RelationalViewDefinition.Property)mPropertyList.get(i)));
    }
    sb.append(from()).append(where(pParams));
    if (mSortOrder != null && mSortOrder.trim().length() > 0) {
      sb.append(" ORDER BY ").append(mSortOrder);
      if (mSortParams != null)
        pParams.addAll(Arrays.asList(mSortParams));
    }
    return sb.toString();
  }

  PreparedStatement prepare(String pSQL, List pParams) throws SQLException {
    if (mManager.isLoggingDebug())
      mManager.logDebug("rview " + mDefinition.getName() + ": " + pSQL + " " + pParams);
    // Uses the manager's single shared connection; the caller must close the statement.
    PreparedStatement ps = mManager.getConnection().prepareStatement(pSQL);
    for (int i = 0; i < pParams.size(); i++) {
      Object v = pParams.get(i);
      // JDBC has no standard mapping for java.util.Date, so plain dates are sent as Timestamps,
      // which keep the time of day; SQL dates and timestamps pass unchanged.
      if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp))
        v = new java.sql.Timestamp(((java.util.Date)v).getTime());
      ps.setObject(i + 1, v);
    }
    return ps;
  }

  //-------------------------------------
  // Rows and beans
  //-------------------------------------

  Object toBean(ResultSet pRs) throws SQLException {
    Object bean;
    try {
      // The bean class needs a no-argument constructor; Hashtable rows have one.
      bean = mBeanClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new SQLException("cannot create a " + mBeanClass.getName() + ": " + exc);
    }
    for (int i = 0; i < mPropertyList.size(); i++) {
      RelationalViewDefinition.Property p = (RelationalViewDefinition.Property)mPropertyList.get(i);
      // Column i+1 holds property i because selectSQL lists the columns in mPropertyList order.
      Object v = pRs.getObject(i + 1);
      setValue(bean, p.mName, v);
    }
    // Runs after all columns are set, since relationship parameters are read from the bean's own
    // property values.
    setRelationships(bean);
    return bean;
  }

  /** relationship properties get the subview of the other view they name */
  void setRelationships(Object pBean) throws SQLException {
    for (Iterator it = mDefinition.getRelationships().iterator(); it.hasNext(); ) {
      RelationalViewDefinition.Relationship r = (RelationalViewDefinition.Relationship)it.next();
      // For a bean class, relationships without a matching bean property are skipped; Hashtable
      // rows, with mBeanProperties null, get every relationship.
      if (mBeanProperties != null && !mBeanProperties.containsKey(r.mName))
        continue;
      RelationalView other = mManager.getRelationalView(r.mRelationalView);
      // A relationship naming a view the manager cannot supply is skipped rather than failing the
      // row.
      if (other == null)
        continue;
      Object[] args = new Object[r.mParameters.size()];
      for (int i = 0; i < args.length; i++)
        args[i] = getValue(pBean, (String)r.mParameters.get(i));
      // Without a subview name the whole other view is assigned.
      RelationalView sub = (r.mSubview == null) ? other : other.getSubview(r.mSubview, args);
      setValue(pBean, r.mName, sub);
    }
  }

  Object getValue(Object pBean, String pProperty) throws SQLException {
    // A Dictionary returns null for a missing key, while a bean without a readable property fails
    // with SQLException.
    if (pBean instanceof Dictionary)
      return ((Dictionary)pBean).get(pProperty);
    PropertyDescriptor pd = (PropertyDescriptor)mBeanProperties.get(pProperty);
    if (pd == null || pd.getReadMethod() == null)
      throw new SQLException("cannot read property " + pProperty + " of " + mBeanClass.getName());
    try {
      return pd.getReadMethod().invoke(pBean);
    }
    catch (Exception exc) {
      throw new SQLException("cannot read property " + pProperty + " of " + mBeanClass.getName() + ": " + exc);
    }
  }

  void setValue(Object pBean, String pProperty, Object pValue) throws SQLException {
    if (pBean instanceof Dictionary) {
      // Hashtable rejects null values, so null columns are left absent from Hashtable rows.
      if (pValue != null)
        ((Dictionary)pBean).put(pProperty, pValue);
      return;
    }
    PropertyDescriptor pd = (PropertyDescriptor)mBeanProperties.get(pProperty);
    // Properties with no bean property or no setter are ignored, so a bean may leave out columns.
    if (pd == null || pd.getWriteMethod() == null)
      return;
    Method m = pd.getWriteMethod();
    Class type = m.getParameterTypes()[0];
    Object v = convert(pValue, type);
    // A null column for a primitive setter is skipped, leaving the field at its current value.
    if (v == null && type.isPrimitive())
      return;
    try {
      m.invoke(pBean, v);
    }
    catch (Exception exc) {
      throw new SQLException("cannot set property " + pProperty + " of " + mBeanClass.getName() + ": " + exc);
    }
  }

  /** a column value as a value of a bean property type */
  static Object convert(Object pValue, Class pType) {
    // Null and values already of the target type pass through unchanged.
    if (pValue == null || pType.isInstance(pValue))
      return pValue;
    if (pValue instanceof Number) {
      Number n = (Number)pValue;
      // Example: a BigDecimal 3.7 for an int setter becomes 3, as intValue truncates.
      if (pType == Integer.TYPE || pType == Integer.class) return Integer.valueOf(n.intValue());
      if (pType == Long.TYPE || pType == Long.class) return Long.valueOf(n.longValue());
      if (pType == Short.TYPE || pType == Short.class) return Short.valueOf(n.shortValue());
      if (pType == Byte.TYPE || pType == Byte.class) return Byte.valueOf(n.byteValue());
      if (pType == Double.TYPE || pType == Double.class) return Double.valueOf(n.doubleValue());
      if (pType == Float.TYPE || pType == Float.class) return Float.valueOf(n.floatValue());
      // Numeric flags become booleans after intValue: 0 gives false, 1 gives true, and 0.5 also
      // gives false.
      if (pType == Boolean.TYPE || pType == Boolean.class) return Boolean.valueOf(n.intValue() != 0);
      // Built from the string form, so a Double 0.1 gives BigDecimal 0.1, not its binary
      // expansion.
      if (pType == BigDecimal.class) return new BigDecimal(n.toString());
    }
    if (pType == String.class)
      return pValue.toString();
    if (pValue instanceof java.util.Date && pType == java.util.Date.class)
      return pValue;
    // Any other mismatch is returned unchanged; the setter call then fails in setValue with an
    // SQLException.
    return pValue;
  }

  /** the column values of a bean or Dictionary for the named properties (all when null) */
  Map columnValues(Object pObject, String[] pPropertyNames) throws SQLException {
    // Keeps name order, so the column list and the parameter list of INSERT or SET come out
    // aligned and in the order names were given.
    Map values = new java.util.LinkedHashMap();
    String alias = firstAlias();
    List names = new ArrayList();
    if (pPropertyNames != null) {
      names.addAll(Arrays.asList(pPropertyNames));
    }
    else if (pObject instanceof Dictionary) {
      // Without explicit names a Dictionary supplies its own keys, each of which must be a
      // property of the view.
      for (Enumeration e = ((Dictionary)pObject).keys(); e.hasMoreElements(); )
        names.add(e.nextElement());
    }
    else {
      for (int i = 0; i < mPropertyList.size(); i++)
        names.add(((RelationalViewDefinition.Property)mPropertyList.get(i)).mName);
    }
    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.get(i);
      RelationalViewDefinition.Property p = property(name);
      // Only properties of the first table, or without alias, are written; the rest are silently
      // left out because writes touch only firstTable.
      if (p.mTableAlias != null && !p.mTableAlias.equals(alias))
        continue;
      // A Dictionary missing a named key yields null, which is written as NULL.
      Object v = (pObject instanceof Dictionary) ? ((Dictionary)pObject).get(name) : getValue(pObject, name);
      values.put(p.mColumn, v);
    }
    return values;
  }

  //-------------------------------------
  // Writing
  //-------------------------------------

  int executeUpdate(String pSQL, List pParams) throws SQLException {
    PreparedStatement ps = prepare(pSQL, pParams);
    try {
      return ps.executeUpdate();
    }
    finally {
      ps.close();
      // Invalidation runs in finally, so cached selects over any table of the view are dropped
      // even when the statement fails.
      mManager.invalidateCaches((String[])mDefinition.getTables().values().toArray(new String[0]));
    }
  }

  public int insert(Object pObject) throws SQLException { return insert(pObject, null); }

  public int insert(Object pObject, String[] pPropertyNames) throws SQLException {
    // Example: properties id and status on table orders give 'INSERT INTO orders (id, status)
    // VALUES (?, ?)' with their two values.
    Map values = columnValues(pObject, pPropertyNames);
    StringBuffer cols = new StringBuffer();
    StringBuffer qs = new StringBuffer();
    List params = new ArrayList();
    for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (cols.length() > 0) { cols.append(", "); qs.append(", "); }
      cols.append(e.getKey());
      qs.append('?');
      params.add(e.getValue());
    }
    return executeUpdate("INSERT INTO " + firstTable() + " (" + cols + ") VALUES (" + qs + ")", params);
  }

  public int insert(Object[] pObjects) throws SQLException { return insert(pObjects, null); }

  public int insert(Object[] pObjects, String[] pPropertyNames) throws SQLException {
    int n = 0;
    // A null array inserts nothing and returns 0; otherwise the result is the sum of the row
    // counts of each insert.
    for (int i = 0; pObjects != null && i < pObjects.length; i++)
      n += insert(pObjects[i], pPropertyNames);
    return n;
  }

  /**
   * The keys of pColumns are property names, not column names; columnValues maps them to columns.
   */
  public int insert(Dictionary pColumns) throws SQLException { return insert((Object)pColumns, null); }

  /**
   * The WHERE clause of UPDATE and DELETE, which name the first table with its alias; the other
   * tables are reached through a correlated subquery, so the qualified columns still resolve.
   */
  String singleTableWhere(List pParams) throws SQLException {
    // Example: with tables o orders and c customers and filter 'c.region = ?', the result is '
    // WHERE EXISTS (SELECT 1 FROM customers c WHERE (c.region = ?))'.
    String w = where(pParams);
    // With one table, or no constraints at all, the plain WHERE clause is used unchanged.
    if (w.length() == 0 || mDefinition.getTables().size() < 2)
      return w;
    StringBuffer sb = new StringBuffer(" WHERE EXISTS (SELECT 1 FROM ");
    Iterator it = mDefinition.getTables().entrySet().iterator();
    // Skips the first table, which the UPDATE or DELETE already names with its alias.
    it.next();
    for (boolean first = true; it.hasNext(); first = false) {
      Map.Entry e = (Map.Entry)it.next();
      if (!first) sb.append(", ");
      sb.append(e.getValue()).append(' ').append(e.getKey());
    }
    return sb.append(w).append(')').toString();
  }

  public int delete() throws SQLException {
    List params = new ArrayList();
    String w = singleTableWhere(params);
    // With no constraints or filter, w is empty and every row of the first table is deleted.
    return executeUpdate("DELETE FROM " + firstTable() + " " + firstAlias() + w, params);
  }

  public int update(Object pObject) throws SQLException { return update(pObject, null); }

  public int update(Object pObject, String[] pPropertyNames) throws SQLException {
    Map values = columnValues(pObject, pPropertyNames);
    // Nothing to set means no statement is run and no cache is invalidated.
    if (values.isEmpty())
      return 0;
    StringBuffer set = new StringBuffer();
    List params = new ArrayList();
    for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (set.length() > 0) set.append(", ");
      set.append(e.getKey()).append(" = ?");
      params.add(e.getValue());
    }
    // SET values are already in params, so the WHERE parameters follow them, matching the order of
    // '?' in the statement.
    String w = singleTableWhere(params);
    return executeUpdate("UPDATE " + firstTable() + " " + firstAlias() + " SET " + set + w, params);
  }

  public int update(Dictionary pProperties) throws SQLException { return update((Object)pProperties, null); }

  //-------------------------------------
  // Reading
  //-------------------------------------

  /** every row of the view, through the cache */
  public Object[] select() throws SQLException {
    List params = new ArrayList();
    String sql = selectSQL(params);
    // The key pairs the SQL text with the string form of the parameters, so subviews giving the
    // same SQL and parameters share one entry.
    CacheKey key = new CacheKey(new Object[] { sql, params.toString() });
    Cache cache = null;
    // A manager cache size of 0, or an uncached view, skips both lookup and store.
    if (mCached && mManager.getCacheSize() > 0) {
      cache = mManager.getCacheManager().getCache(mCacheTemplate);
      Object[] hit = (Object[])mManager.getCacheManager().get(cache, key);
      // A copy is returned so callers changing array slots cannot change the cached array; the
      // beans in it are shared.
      if (hit != null)
        return hit.clone();
    }
    List rows = new ArrayList();
    PreparedStatement ps = prepare(sql, params);
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        rows.add(toBean(rs));
      rs.close();
    }
    finally {
      ps.close();
    }
    // the array has the bean class as its component type, so callers may cast it
    Object[] result = rows.toArray((Object[])java.lang.reflect.Array.newInstance(mBeanClass, rows.size()));
    if (cache != null)
      mManager.getCacheManager().put(cache, key, result.clone());
    return result;
  }

  public Object select(int pRowIndex) throws SQLException {
    Object[] rows = select();
    // An index outside the rows gives null rather than an exception; selectFirst relies on this
    // for an empty view.
    return (pRowIndex >= 0 && pRowIndex < rows.length) ? rows[pRowIndex] : null;
  }

  public Object selectFirst() throws SQLException { return select(0); }

  public Object[] select(int pFirstRow, int pRowCount) throws SQLException {
    Object[] rows = select();
    // All rows are selected and then sliced: with 10 rows, (8, 5) gives rows 8 and 9, (-3, 2)
    // gives rows 0 and 1, and a negative count runs to the end.
    int from = Math.max(0, Math.min(pFirstRow, rows.length));
    int to = (pRowCount < 0) ? rows.length : Math.min(rows.length, from + pRowCount);
    Object[] ret = (Object[])java.lang.reflect.Array.newInstance(mBeanClass, to - from);
    System.arraycopy(rows, from, ret, 0, ret.length);
    return ret;
  }

  public int selectCount() throws SQLException {
    List params = new ArrayList();
    String sql;
    // DISTINCT counts distinct whole rows, so the distinct select becomes a derived table whose
    // columns get unique aliases c0, c1 and so on, even when two properties share a column name.
    if (mDistinct) {
      StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM (SELECT DISTINCT ");
      for (int i = 0; i < mPropertyList.size(); i++) {
        if (i > 0) sb.append(", ");
        sb.append(qualified((RelationalViewDefinition.Property)mPropertyList.get(i))).append(" c").append(i);
      }
      sql = sb.append(from()).append(where(params)).append(") rv").toString();
    }
    else
      sql = "SELECT COUNT(*)" + from() + where(params);
    PreparedStatement ps = prepare(sql, params);
    try {
      ResultSet rs = ps.executeQuery();
      // COUNT(*) returns exactly one row, so the single next is enough.
      rs.next();
      return rs.getInt(1);
    }
    finally {
      ps.close();
    }
  }

  /**
   * Runs a count rather than a select, so no rows are built or cached.
   */
  public boolean selectExists() throws SQLException { return selectCount() > 0; }

  //-------------------------------------
  // Subviews
  //-------------------------------------

  public RelationalView createSubview(Dictionary pProperties, String pFilter, Object[] pFilterParams,
                                      String pSortOrder, Object[] pSortParams, boolean pDistinct)
    throws SQLException
  {
    RelationalViewImpl v = new RelationalViewImpl(this);
    if (pProperties != null) {
      for (Enumeration e = pProperties.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        // Called only for its check: an unknown property name fails here.
        property(name);
        v.mConstraintProperties.add(name);
        v.mConstraintValues.add(pProperties.get(name));
      }
    }
    if (pFilter != null) {
      if (v.mFilter != null) {
        // Example: parent filter 'o.total > ?' with [10] narrowed by 'o.status = ?' with [open]
        // gives '(o.total > ?) AND (o.status = ?)' with [10, open].
        v.mFilter = "(" + v.mFilter + ") AND (" + pFilter + ")";
        List ps = new ArrayList();
        if (v.mFilterParams != null) ps.addAll(Arrays.asList(v.mFilterParams));
        if (pFilterParams != null) ps.addAll(Arrays.asList(pFilterParams));
        v.mFilterParams = ps.toArray();
      }
      else {
        v.mFilter = pFilter;
        v.mFilterParams = pFilterParams;
      }
    }
    if (pSortOrder != null) {
      // A new sort order replaces the parent's along with its parameters; null keeps the parent's.
      v.mSortOrder = pSortOrder;
      v.mSortParams = pSortParams;
    }
    // Distinct can be turned on by a subview but never off.
    v.mDistinct = v.mDistinct || pDistinct;
    return v;
  }

  public RelationalView createSubview(Dictionary pProperties, String pFilter, Object[] pFilterParams,
                                      String pSortOrder, Object[] pSortParams) throws SQLException {
    // Same narrowing without turning on DISTINCT.
    return createSubview(pProperties, pFilter, pFilterParams, pSortOrder, pSortParams, false);
  }

  public RelationalView createSubview(Dictionary pProperties) throws SQLException {
    // Narrows by property values only; filter, sort and distinct come from this view.
    return createSubview(pProperties, null, null, null, null, false);
  }

  /** a subview of the definition: each constrained property equals its parameter */
  public RelationalView getSubview(String pSubviewName, Object[] pParams) throws SQLException {
    RelationalViewDefinition.Subview sub = null;
    for (Iterator it = mDefinition.getSubviews().iterator(); it.hasNext(); ) {
      RelationalViewDefinition.Subview s = (RelationalViewDefinition.Subview)it.next();
      // No break, so a later subview with the same name wins.
      if (s.mName.equals(pSubviewName))
        sub = s;
    }
    if (sub == null)
      throw new SQLException("relational view " + mDefinition.getName() + " has no subview " + pSubviewName);
    int n = sub.mParameterNames.size();
    // The argument count must match exactly; a null array counts as no arguments.
    if ((pParams == null ? 0 : pParams.length) != n)
      throw new SQLException("subview " + pSubviewName + " takes " + n + " parameters");
    Hashtable props = new Hashtable();
    RelationalViewImpl v = new RelationalViewImpl(this);
    for (Iterator it = sub.mConstraints.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      int idx = sub.mParameterNames.indexOf(e.getValue());
      // A constraint value naming a parameter takes that argument, any other value is used as it
      // stands: with parameters [id], constraints orderId = id and status = open, and args [42],
      // the subview keeps orderId = 42 and status = open.
      Object value = (idx >= 0) ? pParams[idx] : e.getValue();
      // Called for its check, so a constraint on an unknown property fails before the subview is
      // returned.
      property((String)e.getKey());
      v.mConstraintProperties.add(e.getKey());
      v.mConstraintValues.add(value);
    }
    return v;
  }

  public RelationalView getSubview(String pSubviewName, Object pParam) throws SQLException {
    // Wraps the single argument, so the subview must take exactly one parameter.
    return getSubview(pSubviewName, new Object[] { pParam });
  }

  public RelationalView getSubview(String pSubviewName) throws SQLException {
    // Only subviews with no parameters pass the count check.
    return getSubview(pSubviewName, new Object[0]);
  }

  /** the subview a relationship template names */
  public RelationalView getSubview(SubviewTemplate pTemplate, Object[] pArgs) throws SQLException {
    // The template's where clause becomes an added filter with pArgs as its parameters; its order
    // by replaces the sort order with no sort parameters.
    return createSubview(null, pTemplate.getWhereClause(), pArgs, pTemplate.getOrderByClause(), null,
                         pTemplate.getDistinct());
  }

  //-------------------------------------
  // Functions and caches
  //-------------------------------------

  public Object executeFunction(String pFunctionName, Object[] pParams) throws SQLException {
    // No function is defined here, so every call fails, including those through the
    // single-argument and no-argument overloads.
    throw new SQLException("relational view " + mDefinition.getName() + " defines no function " + pFunctionName);
  }

  public Object executeFunction(String pFunctionName, Object pParam) throws SQLException {
    return executeFunction(pFunctionName, new Object[] { pParam });
  }

  public Object executeFunction(String pFunctionName) throws SQLException {
    return executeFunction(pFunctionName, new Object[0]);
  }

  public RelationalView getUncachedRelationalView() throws SQLException {
    RelationalViewImpl v = new RelationalViewImpl(this);
    // Reads from this copy and its subviews go to the database on each select and store nothing in
    // the cache.
    v.mCached = false;
    return v;
  }

  public void invalidateCaches() {
    // The same table-wide invalidation that every write through a view performs, without writing.
    mManager.invalidateCaches((String[])mDefinition.getTables().values().toArray(new String[0]));
  }

  public String toString() {
    return "RelationalView(" + mDefinition.getName() + ")";
  }
}
