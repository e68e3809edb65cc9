package atg.adapter.gsa;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table of a GSA item descriptor: its name, id columns and the properties stored in it, and
 * the SQL that reads, inserts, updates and deletes an item's row (auxiliary and primary tables:
 * one row per item) or rows (multi tables: one row per element of a multi-valued property, see
 * the subclasses). New SQL takes all values as parameters. The gsa-template parser makes one
 * for each table tag.
 */
public class Table
  implements Cloneable, Comparable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/Table.java#2 $$Change: 651448 $";

  static int sNextId = 0;

  int mId;
  String mName;
  String[] mIdColumnNames;
  GSAItemDescriptor mItemDescriptor;
  Set mItemDescriptors = new HashSet();
  List mPropertyDescriptors = new ArrayList();
  boolean mPrimaryTable;
  boolean mInherited;
  boolean mReadOnly;
  boolean mReadOnlyForDeletes;
  /** lower-case column name to database type name, read by loadColumnInfo */
  java.util.HashMap mColumnTypes = new java.util.HashMap();

  public Table(String pName, String[] pIdColumnNames, boolean pPrimaryTable) {
    mName = pName;
    mIdColumnNames = pIdColumnNames;
    mPrimaryTable = pPrimaryTable;
    synchronized (Table.class) {
      mId = ++sNextId;
    }
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** a number unique to the table */
  public int getId() { return mId; }

  /** the name of the table */
  public String getName() { return mName; }

  /** the id columns, in the order of the id parts */
  public String[] getIdColumnNames() { return mIdColumnNames; }

  public int getIdColumnCount() { return mIdColumnNames.length; }

  /** the item descriptor the table belongs to */
  public GSAItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(GSAItemDescriptor pItemDescriptor) { mItemDescriptor = pItemDescriptor; }

  /** every item descriptor of the repository that stores properties in this table */
  public void setItemDescriptors(Set pItemDescriptors) { mItemDescriptors = pItemDescriptors; }
  public Set getItemDescriptors() { return mItemDescriptors; }

  /** the properties stored in this table */
  public GSAPropertyDescriptor[] getPropertyDescriptors() {
    return (GSAPropertyDescriptor[])mPropertyDescriptors.toArray(new GSAPropertyDescriptor[mPropertyDescriptors.size()]);
  }

  public void addPropertyDescriptor(GSAPropertyDescriptor pDesc) {
    if (!mPropertyDescriptors.contains(pDesc))
      mPropertyDescriptors.add(pDesc);
    pDesc.setTable(this);
  }

  /** the id property of the item descriptor (in the primary table) */
  public GSAPropertyDescriptor getIdProperty() {
    for (int i = 0; i < mPropertyDescriptors.size(); i++) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)mPropertyDescriptors.get(i);
      if (pd.isIdProperty())
        return pd;
    }
    return null;
  }

  /** true for the table holding one row per item of the type */
  public boolean isPrimaryTable() { return mPrimaryTable; }

  /** true for a table holding a row per element of a multi-valued property */
  public boolean isMultiTable() { return false; }

  /** the index or key column of a multi table, null for others */
  public String getMultiColumnName() { return null; }

  /** true if the table is the super type's, copied to a sub type */
  public boolean isInherited() { return mInherited; }
  public void setInherited(boolean pInherited) { mInherited = pInherited; }

  public boolean isReadOnly() { return mReadOnly; }
  public void setReadOnly(boolean pReadOnly) { mReadOnly = pReadOnly; }

  public boolean isReadOnlyForDeletes() { return mReadOnlyForDeletes || mReadOnly; }
  public void setReadOnlyForDeletes(boolean pReadOnly) { mReadOnlyForDeletes = pReadOnly; }

  //-------------------------------------
  // Values
  //-------------------------------------

  /** the column values of an item id */
  static Object[] idValues(GSAId pId) {
    return pId.getValues();
  }

  /**
   * The raw column values of a property value: the id values of a referenced item, else the
   * property's raw value.
   */
  static Object[] columnValues(GSAPropertyDescriptor pDesc, Object pValue) {
    int count = Math.max(1, pDesc.getColumnCount());
    if (pValue == null || pValue == GSAItem.NULL_OBJECT)
      return new Object[count];
    if (pValue instanceof GSAItem)
      return ((GSAItem)pValue).getRawRepositoryId().getValues();
    if (pValue instanceof GSAId)
      return ((GSAId)pValue).getValues();
    if (pValue instanceof RepositoryItem)
      return new Object[] { ((RepositoryItem)pValue).getRepositoryId() };
    return new Object[] { pDesc.realToRaw(pValue) };
  }

  /**
   * The property value of raw column values: the item referenced, else the property's real
   * value.
   */
  static Object toReal(GSAPropertyDescriptor pDesc, RepositoryItemDescriptor pRefType, Object[] pRaw)
    throws RepositoryException
  {
    if (pRefType == null)
      return pDesc.rawToReal(pRaw[0]);
    if (hasNull(pRaw))
      return null;
    String id;
    if (pRefType instanceof GSAItemDescriptor)
      id = ((GSAItemDescriptor)pRefType).generateGSAId(pRaw, true).toString();
    else
      id = pRaw[0].toString();
    return pRefType.getRepository().getItem(id, pRefType.getItemDescriptorName());
  }

  /** true if any of the raw column values is null */
  static boolean hasNull(Object[] pRaw) {
    for (int i = 0; i < pRaw.length; i++) {
      if (pRaw[i] == null)
        return true;
    }
    return false;
  }

  /** the JDBC parameter setter, with the SQL type for nulls */
  static void set(PreparedStatement pStatement, int pIndex, Object pValue, int pSqlType) throws SQLException {
    if (pValue == null)
      pStatement.setNull(pIndex, pSqlType);
    else if (pValue instanceof java.util.Date && !(pValue instanceof java.sql.Date)
             && !(pValue instanceof java.sql.Timestamp) && !(pValue instanceof java.sql.Time))
      pStatement.setTimestamp(pIndex, new java.sql.Timestamp(((java.util.Date)pValue).getTime()));
    else
      pStatement.setObject(pIndex, pValue);
  }

  static int sqlType(GSAPropertyDescriptor pDesc, int pColumn) {
    if (pDesc.getJDBCTypes() != null && pDesc.getJDBCTypes().length > pColumn)
      return pDesc.getJDBCTypes()[pColumn];
    if (pDesc.getDataTypes() != null && pDesc.getDataTypes().length > pColumn)
      return GSAPropertyDescriptor.getJDBCType(pDesc.getDataTypes()[pColumn]);
    return Types.VARCHAR;
  }

  /** appends " WHERE id1=? AND id2=?" */
  void appendIdWhere(StringBuffer pSQL) {
    pSQL.append(" WHERE ");
    for (int i = 0; i < mIdColumnNames.length; i++) {
      if (i > 0)
        pSQL.append(" AND ");
      pSQL.append(mIdColumnNames[i]).append("=?");
    }
  }

  /** sets the id parameters from index pStart; the next index */
  int setId(PreparedStatement pStatement, int pStart, GSAId pId) throws SQLException {
    Object[] vals = idValues(pId);
    for (int i = 0; i < vals.length; i++)
      pStatement.setObject(pStart + i, vals[i]);
    return pStart + vals.length;
  }

  void log(String pSQL) {
    if (mItemDescriptor != null && mItemDescriptor.isLoggingDebug())
      mItemDescriptor.logDebug(mName + ": " + pSQL);
  }

  //-------------------------------------
  // Row operations
  //-------------------------------------

  /**
   * Loads the properties of an item stored in this table: the values of the map's keys are
   * replaced by the values read.
   * @param pConvert true to make references items (not ids)
   * @return the number of rows read, 0 if the item has no row
   */
  public int loadProperties(GSAItem pItem, Map pProperties, Connection pConnection, boolean pConvert)
    throws SQLException, RepositoryException
  {
    List props = new ArrayList(pProperties.keySet());
    if (props.isEmpty())
      return 1;
    StringBuffer sql = new StringBuffer("SELECT ");
    int col = 0;
    for (int i = 0; i < props.size(); i++) {
      String[] cols = ((GSAPropertyDescriptor)props.get(i)).getColumnNames();
      for (int j = 0; j < cols.length; j++)
        sql.append(col++ > 0 ? "," : "").append(cols[j]);
    }
    sql.append(" FROM ").append(mName);
    appendIdWhere(sql);
    log(sql.toString());
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      setId(ps, 1, pItem.getRawRepositoryId());
      ResultSet rs = ps.executeQuery();
      try {
        if (!rs.next())
          return 0;
        int c = 1;
        for (int i = 0; i < props.size(); i++) {
          GSAPropertyDescriptor pd = (GSAPropertyDescriptor)props.get(i);
          Object[] raw = new Object[pd.getColumnCount()];
          for (int j = 0; j < raw.length; j++)
            raw[j] = rs.getObject(c++);
          RepositoryItemDescriptor ref = pConvert ? pd.getPropertyItemDescriptor() : null;
          if (!pConvert && pd.getPropertyItemDescriptor() instanceof GSAItemDescriptor)
            pProperties.put(pd, hasNull(raw) ? null : ((GSAItemDescriptor)pd.getPropertyItemDescriptor()).generateGSAId(raw, true));
          else
            pProperties.put(pd, toReal(pd, ref, raw));
        }
        return 1;
      }
      finally {
        rs.close();
      }
    }
    finally {
      ps.close();
    }
  }

  /**
   * Inserts the row of an item with the given property values.
   */
  public void insert(GSAId pId, Map pValues, Connection pConnection) throws SQLException {
    StringBuffer sql = new StringBuffer("INSERT INTO ").append(mName).append(" (");
    StringBuffer marks = new StringBuffer();
    for (int i = 0; i < mIdColumnNames.length; i++) {
      sql.append(i > 0 ? "," : "").append(mIdColumnNames[i]);
      marks.append(i > 0 ? ",?" : "?");
    }
    List props = (pValues == null) ? new ArrayList() : new ArrayList(pValues.keySet());
    for (int i = 0; i < props.size(); i++) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)props.get(i);
      if (pd.getIdPartIndices() != null)
        continue;
      String[] cols = pd.getColumnNames();
      for (int j = 0; j < cols.length; j++) {
        sql.append(',').append(cols[j]);
        marks.append(",?");
      }
    }
    sql.append(") VALUES (").append(marks).append(')');
    log(sql.toString());
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      int p = setId(ps, 1, pId);
      for (int i = 0; i < props.size(); i++) {
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor)props.get(i);
        if (pd.getIdPartIndices() != null)
          continue;
        Object[] vals = columnValues(pd, pValues.get(pd));
        for (int j = 0; j < pd.getColumnCount(); j++)
          set(ps, p++, j < vals.length ? vals[j] : null, sqlType(pd, j));
      }
      ps.executeUpdate();
    }
    finally {
      ps.close();
    }
  }

  /**
   * Updates the row of an item with the given property values.
   */
  public void update(GSAId pId, Map pValues, Connection pConnection) throws SQLException {
    update(pId, null, 0, pValues, pConnection);
  }

  /**
   * Updates the row of an item, checking its version: with a version property the row is only
   * updated if it still has pOldVersion.
   * @return the number of rows updated
   */
  public int update(GSAId pId, GSAPropertyDescriptor pVersionProperty, int pOldVersion, Map pValues,
                    Connection pConnection)
    throws SQLException
  {
    if (pValues == null || pValues.isEmpty())
      return 1;
    List props = new ArrayList(pValues.keySet());
    StringBuffer sql = new StringBuffer("UPDATE ").append(mName).append(" SET ");
    int n = 0;
    for (int i = 0; i < props.size(); i++) {
      String[] cols = ((GSAPropertyDescriptor)props.get(i)).getColumnNames();
      for (int j = 0; j < cols.length; j++)
        sql.append(n++ > 0 ? "," : "").append(cols[j]).append("=?");
    }
    appendIdWhere(sql);
    if (pVersionProperty != null)
      sql.append(" AND ").append(pVersionProperty.getColumnNames()[0]).append("=?");
    log(sql.toString());
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      int p = 1;
      for (int i = 0; i < props.size(); i++) {
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor)props.get(i);
        Object[] vals = columnValues(pd, pValues.get(pd));
        for (int j = 0; j < pd.getColumnCount(); j++)
          set(ps, p++, j < vals.length ? vals[j] : null, sqlType(pd, j));
      }
      p = setId(ps, p, pId);
      if (pVersionProperty != null)
        ps.setInt(p, pOldVersion);
      int rows = ps.executeUpdate();
      if (rows == 0 && !mPrimaryTable && pVersionProperty == null) {
        // an auxiliary row that does not exist yet
        insert(pId, pValues, pConnection);
        rows = 1;
      }
      return rows;
    }
    finally {
      ps.close();
    }
  }

  /** deletes the row(s) of an item */
  public void delete(GSAId pId, Connection pConnection) throws SQLException {
    if (isReadOnlyForDeletes())
      return;
    StringBuffer sql = new StringBuffer("DELETE FROM ").append(mName);
    appendIdWhere(sql);
    log(sql.toString());
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      setId(ps, 1, pId);
      ps.executeUpdate();
    }
    finally {
      ps.close();
    }
  }

  /** deletes the row(s) of a cached item */
  public void delete(GSAItem pItem, ItemTransactionState pState, Connection pConnection) throws SQLException {
    delete(pItem.getRawRepositoryId(), pConnection);
  }

  //-------------------------------------
  // Schema
  //-------------------------------------

  /**
   * Checks that the table and its columns exist.
   * @return false (and logs why) if they do not
   */
  public boolean check(Connection pConnection) {
    StringBuffer sql = new StringBuffer("SELECT ");
    for (int i = 0; i < mIdColumnNames.length; i++)
      sql.append(i > 0 ? "," : "").append(mIdColumnNames[i]);
    for (int i = 0; i < mPropertyDescriptors.size(); i++) {
      String[] cols = ((GSAPropertyDescriptor)mPropertyDescriptors.get(i)).getColumnNames();
      for (int j = 0; cols != null && j < cols.length; j++)
        sql.append(',').append(cols[j]);
    }
    sql.append(" FROM ").append(mName).append(" WHERE 1=0");
    try {
      Statement st = pConnection.createStatement();
      try {
        st.executeQuery(sql.toString()).close();
      }
      finally {
        st.close();
      }
      return true;
    }
    catch (SQLException e) {
      if (mItemDescriptor != null && mItemDescriptor.isLoggingError())
        mItemDescriptor.logError("table " + mName + " cannot be read: " + e.getMessage());
      return false;
    }
  }

  /**
   * Reads the JDBC types and lengths of the columns of the table's properties.
   */
  public void loadColumnInfo(Connection pConnection) throws SQLException {
    DatabaseMetaData md = pConnection.getMetaData();
    java.util.HashMap types = new java.util.HashMap();
    java.util.HashMap lengths = new java.util.HashMap();
    String[] names = { mName, mName.toUpperCase(), mName.toLowerCase() };
    for (int n = 0; n < names.length && types.isEmpty(); n++) {
      ResultSet rs = md.getColumns(null, null, names[n], null);
      try {
        while (rs.next()) {
          String col = rs.getString("COLUMN_NAME").toLowerCase();
          types.put(col, Integer.valueOf(rs.getInt("DATA_TYPE")));
          lengths.put(col, Integer.valueOf(rs.getInt("COLUMN_SIZE")));
          mColumnTypes.put(col, rs.getString("TYPE_NAME"));
        }
      }
      finally {
        rs.close();
      }
    }
    if (types.isEmpty())
      return;
    for (int i = 0; i < mPropertyDescriptors.size(); i++) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)mPropertyDescriptors.get(i);
      String[] cols = pd.getColumnNames();
      if (cols == null)
        continue;
      int[] jt = new int[cols.length];
      int[] jl = new int[cols.length];
      boolean known = true;
      for (int j = 0; j < cols.length; j++) {
        Integer t = (Integer)types.get(cols[j].toLowerCase());
        if (t == null) { known = false; break; }
        jt[j] = t.intValue();
        jl[j] = ((Integer)lengths.get(cols[j].toLowerCase())).intValue();
      }
      if (known) {
        pd.setJDBCTypes(jt);
        pd.setJDBCColumnLengths(jl);
      }
    }
  }

  /** true if a column of the table has the given database type (after loadColumnInfo) */
  public boolean hasColumnWithDatabaseType(String pType) {
    for (Iterator i = mColumnTypes.values().iterator(); i.hasNext();) {
      if (pType.equalsIgnoreCase(String.valueOf(i.next())))
        return true;
    }
    return false;
  }

  /** the database type of a GSA data type */
  static String withPrecision(String pType, String pPrecision) {
    return (pType == null || pType.indexOf('(') >= 0) ? pType : pType + pPrecision;
  }

  static String typeSQL(int pDataType, DatabaseTableInfo pDTI) {
    switch (pDataType) {
      case GSAPropertyDescriptor.BIG_STRING: return pDTI.getLongVarcharType();
      case GSAPropertyDescriptor.INT:
      case GSAPropertyDescriptor.SHORT:
      case GSAPropertyDescriptor.BYTE:
      case GSAPropertyDescriptor.ENUMERATED: return pDTI.getIntType();
      // a bare DECIMAL has scale 0 on most databases: long gets 19 digits, the fractional types
      // 19 digits with 7 after the point
      case GSAPropertyDescriptor.LONG: return withPrecision(pDTI.getDecimalType(), "(19)");
      case GSAPropertyDescriptor.FLOAT:
      case GSAPropertyDescriptor.DOUBLE:
      case GSAPropertyDescriptor.BIG_DECIMAL: return withPrecision(pDTI.getDecimalType(), "(19,7)");
      case GSAPropertyDescriptor.BOOLEAN: return pDTI.getIntType();
      case GSAPropertyDescriptor.DATE: return pDTI.getDateType();
      case GSAPropertyDescriptor.TIMESTAMP: return pDTI.getTimestampType();
      case GSAPropertyDescriptor.BINARY: return pDTI.getBinaryType();
      default: return pDTI.getVarcharType() + "(" + pDTI.getDefaultStringLength() + ")";
    }
  }

  /** the column definitions of the table: name to type */
  java.util.LinkedHashMap columnDefinitions(DatabaseTableInfo pDTI) {
    java.util.LinkedHashMap cols = new java.util.LinkedHashMap();
    String idType = pDTI.getVarcharType() + "(" + pDTI.getDefaultStringLength() + ")";
    GSAPropertyDescriptor idProp = (mItemDescriptor == null) ? null : mItemDescriptor.getIdProperty();
    for (int i = 0; i < mIdColumnNames.length; i++) {
      int dt = (idProp != null && idProp.getDataTypes() != null && idProp.getDataTypes().length > i)
        ? idProp.getDataTypes()[i] : GSAPropertyDescriptor.STRING;
      cols.put(mIdColumnNames[i], (dt == GSAPropertyDescriptor.STRING) ? idType : typeSQL(dt, pDTI));
    }
    for (int i = 0; i < mPropertyDescriptors.size(); i++) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)mPropertyDescriptors.get(i);
      String[] names = pd.getColumnNames();
      for (int j = 0; names != null && j < names.length; j++) {
        if (cols.containsKey(names[j]))
          continue;
        int dt = (pd.getDataTypes() != null && pd.getDataTypes().length > j) ? pd.getDataTypes()[j] : GSAPropertyDescriptor.STRING;
        if (pd.getPropertyItemDescriptor() != null || pd.getComponentItemDescriptor() != null)
          dt = GSAPropertyDescriptor.STRING;
        cols.put(names[j], typeSQL(dt, pDTI));
      }
    }
    return cols;
  }

  /** the columns of the primary key */
  String[] primaryKey() {
    return mIdColumnNames;
  }

  /**
   * The CREATE TABLE statement of the table, once per output.
   */
  public String generateSQL(OutputSQLContext pContext, DatabaseTableInfo pDTI) {
    if (!pContext.addTable(mName))
      return "";
    StringBuffer sb = new StringBuffer("CREATE TABLE ").append(mName).append(" (\n");
    for (Iterator i = columnDefinitions(pDTI).entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      sb.append("\t").append(e.getKey()).append('\t').append(e.getValue()).append(",\n");
    }
    sb.append("\tPRIMARY KEY (");
    String[] pk = primaryKey();
    for (int i = 0; i < pk.length; i++)
      sb.append(i > 0 ? ", " : "").append(pk[i]);
    sb.append(")\n)").append(pDTI.getSeparator() == null ? ";" : pDTI.getSeparator()).append("\n\n");
    return sb.toString();
  }

  /** the DROP TABLE statement of the table, once per output */
  public String generateDropCommand(OutputSQLContext pContext, DatabaseTableInfo pDTI) {
    if (!pContext.addTable(mName))
      return "";
    return "DROP TABLE " + mName + (pDTI.getSeparator() == null ? ";" : pDTI.getSeparator()) + "\n";
  }

  /**
   * Makes the other item descriptors that store properties in this table drop their cached
   * items when this table's item descriptor changes.
   */
  public void addTableInvalidationListeners() {
    if (mItemDescriptor == null)
      return;
    for (Iterator i = mItemDescriptors.iterator(); i.hasNext();) {
      GSAItemDescriptor other = (GSAItemDescriptor)i.next();
      if (other != mItemDescriptor && other.getBaseDescriptor() != mItemDescriptor.getBaseDescriptor())
        mItemDescriptor.addPropertiesChangedListener(new TableInvalidationListener(other, this));
    }
  }

  //-------------------------------------
  public int compareTo(Object pOther) {
    Table t = (Table)pOther;
    if (mPrimaryTable != t.mPrimaryTable)
      return mPrimaryTable ? -1 : 1;
    int c = mName.compareToIgnoreCase(t.mName);
    return (c != 0) ? c : mId - t.mId;
  }

  public Object clone() throws CloneNotSupportedException {
    Table t = (Table)super.clone();
    t.mPropertyDescriptors = new ArrayList();
    return t;
  }

  public String toString() {
    return mName;
  }
}
