package atg.adapter.gsa;

import atg.core.jdbc.ResultSetGetter;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The descriptor of a property of a GSA item: the table and columns the property is stored in,
 * the GSA data type of each column and the JDBC facts learnt about the columns at start-up.
 * The gsa-template parser makes and fills these.
 */
public class GSAPropertyDescriptor
  extends RepositoryPropertyDescriptor
  implements Cloneable, Comparable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAPropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // GSA data types, as the gsa-template names them
  //-------------------------------------
  public static final int STRING = 1;
  public static final int BIG_STRING = 2;
  public static final int INT = 3;
  public static final int LONG = 4;
  public static final int SHORT = 5;
  public static final int BYTE = 6;
  public static final int FLOAT = 7;
  public static final int DOUBLE = 8;
  public static final int BIG_DECIMAL = 9;
  public static final int BOOLEAN = 10;
  public static final int DATE = 11;
  public static final int BINARY = 12;
  public static final int TIMESTAMP = 13;
  public static final int ARRAY = 14;
  public static final int SET = 15;
  public static final int LIST = 16;
  public static final int MAP = 17;
  public static final int ENUMERATED = 18;

  /** the Java class of each GSA data type, by code */
  static final Class[] sDataTypeClasses = {
    null, String.class, String.class, Integer.class, Long.class, Short.class, Byte.class,
    Float.class, Double.class, BigDecimal.class, Boolean.class, java.util.Date.class,
    byte[].class, Timestamp.class, Object[].class, Set.class, List.class, Map.class, Integer.class
  };

  /** the JDBC type of each GSA data type, by code */
  static final int[] sJDBCTypes = {
    Types.OTHER, Types.VARCHAR, Types.LONGVARCHAR, Types.INTEGER, Types.BIGINT, Types.SMALLINT,
    Types.TINYINT, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.BIT, Types.DATE,
    Types.LONGVARBINARY, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
    Types.VARCHAR, Types.INTEGER
  };

  //-------------------------------------
  // State
  //-------------------------------------
  Table mTable;
  String[] mColumnNames;
  int[] mDataTypes;
  int[] mJDBCTypes;
  int[] mJDBCColumnLengths;
  boolean[] mJDBCPrimaryKey;
  String[] mJDBCPrimaryKeyNames;
  int[] mIdPartIndices;
  String mGroup;
  GSAPropertyDescriptor[] mGroupProperties;
  String mLoadingStrategy;
  boolean mDefaultProperty;
  boolean mVersionable = true;
  boolean mInternallyWritable = true;
  String mTextIndexTable;
  String mHandleColumn;
  boolean mLoggingDebug;

  //-------------------------------------
  public GSAPropertyDescriptor() {
  }

  public GSAPropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
  }

  //-------------------------------------
  // Static helpers
  //-------------------------------------

  /** the Java class of a GSA data type code */
  public static Class getDataTypeClass(int pDataType) {
    return (pDataType > 0 && pDataType < sDataTypeClasses.length) ? sDataTypeClasses[pDataType] : Object.class;
  }

  /**
   * The column type of a GSA data type in a database; strings get the length (or the default
   * length when it is 0 or less).
   */
  public static String getTypeSQL(DatabaseTableInfo pDTI, int pDataType, int pLength) {
    if (pDataType == STRING) {
      int len = (pLength > 0) ? pLength : pDTI.getDefaultStringLength();
      return pDTI.getVarcharType() + "(" + len + ")";
    }
    return Table.typeSQL(pDataType, pDTI);
  }

  /** the JDBC type of a GSA data type code */
  public static int getJDBCType(int pDataType) {
    return (pDataType > 0 && pDataType < sJDBCTypes.length) ? sJDBCTypes[pDataType] : Types.OTHER;
  }

  //-------------------------------------
  // Storage
  //-------------------------------------

  public Table getTable() { return mTable; }
  public void setTable(Table pTable) { mTable = pTable; }

  public String[] getColumnNames() { return mColumnNames; }
  public void setColumnNames(String[] pColumnNames) { mColumnNames = pColumnNames; }

  /** the number of columns the property is stored in */
  public int getColumnCount() { return (mColumnNames == null) ? 0 : mColumnNames.length; }

  public int[] getDataTypes() { return mDataTypes; }
  public void setDataTypes(int[] pDataTypes) { mDataTypes = pDataTypes; }

  /** for a part of a composite id: the indices of the id parts it holds; else null */
  public int[] getIdPartIndices() { return mIdPartIndices; }
  public void setIdPartIndices(int[] pIdPartIndices) { mIdPartIndices = pIdPartIndices; }

  //-------------------------------------
  // JDBC column facts
  //-------------------------------------

  public boolean isJDBCTypesKnown() { return mJDBCTypes != null; }
  public int[] getJDBCTypes() { return mJDBCTypes; }
  public void setJDBCTypes(int[] pJDBCTypes) { mJDBCTypes = pJDBCTypes; }

  public boolean isJDBCColumnLengthsKnown() { return mJDBCColumnLengths != null; }
  public int[] getJDBCColumnLengths() { return mJDBCColumnLengths; }
  public void setJDBCColumnLengths(int[] pLengths) { mJDBCColumnLengths = pLengths; }

  public boolean isJDBCPrimaryKeyNamesKnown() { return mJDBCPrimaryKeyNames != null; }
  public boolean[] isJDBCPrimaryKey() { return mJDBCPrimaryKey; }
  public String[] getJDBCPrimaryKeyNames() { return mJDBCPrimaryKeyNames; }
  public void setJDBCPrimaryKeyNames(String[] pNames, boolean[] pIsPrimaryKey) {
    mJDBCPrimaryKeyNames = pNames;
    mJDBCPrimaryKey = pIsPrimaryKey;
  }

  //-------------------------------------
  // Loading
  //-------------------------------------

  public String getGroup() { return mGroup; }
  public void setGroup(String pGroup) { mGroup = pGroup; }

  public GSAPropertyDescriptor[] getGroupProperties() { return mGroupProperties; }
  public void setGroupProperties(GSAPropertyDescriptor[] pGroupProperties) { mGroupProperties = pGroupProperties; }

  public String getLoadingStrategy() { return mLoadingStrategy; }
  public void setLoadingStrategy(String pLoadingStrategy) { mLoadingStrategy = pLoadingStrategy; }

  public boolean isDefaultProperty() { return mDefaultProperty; }
  public void setDefaultProperty(boolean pDefaultProperty) { mDefaultProperty = pDefaultProperty; }

  public boolean isVersionable() { return mVersionable; }
  public void setVersionable(boolean pVersionable) { mVersionable = pVersionable; }

  public boolean isInternallyWritable() { return mInternallyWritable; }
  public void setInternallyWritable(boolean pWritable) { mInternallyWritable = pWritable; }

  public String getTextIndexTable() { return mTextIndexTable; }
  public void setTextIndexTable(String pTable) { mTextIndexTable = pTable; }

  public String getHandleColumn() { return mHandleColumn; }
  public void setHandleColumn(String pColumn) { mHandleColumn = pColumn; }

  public boolean isLoggingDebug() { return mLoggingDebug; }

  /** logs a debug message through the item descriptor */
  public void logDebug(String pMessage, int pLevel) {
    if (getItemDescriptor() instanceof GSAItemDescriptor)
      ((GSAItemDescriptor)getItemDescriptor()).debug(getName() + ": " + pMessage, pLevel);
  }
  public void setLoggingDebug(boolean pLoggingDebug) { mLoggingDebug = pLoggingDebug; }

  //-------------------------------------
  // Values
  //-------------------------------------

  /**
   * The value handed out: a list, set or map of a writable property comes as a change-aware copy
   * of the value held, so a change made in place sets the property of the item (written with the
   * item) and the value held (the cache's) stays as it is.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    Object value = super.getPropertyValue(pItem, pValue);
    if (!isWritable() || !(pItem instanceof GSAItem) || value instanceof ChangeAwareValue)
      return value;
    if (value instanceof List)
      return new ChangeAwareList((List)value, pItem, getName());
    if (value instanceof Set)
      return new ChangeAwareSet((Set)value, pItem, getName());
    if (value instanceof Map)
      return new ChangeAwareMap((Map)value, pItem, getName(), ((GSAItem)pItem).getGSARepository().getAllowNullValues());
    return value;
  }

  /** true if the property holds the id of an item (a reference or the id property) */
  public boolean isGSAId() {
    return getPropertyItemDescriptor() != null || isIdProperty();
  }

  /** the GSA id of the referenced item for the raw column value(s) */
  public GSAId toGSAId(Object pValue) {
    if (pValue == null || pValue instanceof GSAId)
      return (GSAId)pValue;
    if (pValue instanceof Object[])
      return toGSAId((Object[])pValue);
    return new SingleValueGSAId(pValue);
  }

  /** the GSA id for the raw values of several columns */
  public GSAId toGSAId(Object[] pValues) {
    if (pValues == null)
      return null;
    if (pValues.length == 1)
      return new SingleValueGSAId(pValues[0]);
    if (pValues.length == 2)
      return new DoubleValueGSAId(pValues, ':');
    if (pValues.length == 3)
      return new TripleValueGSAId(pValues, ':');
    return new MultiValueGSAId(pValues, ':');
  }

  /**
   * Converts a value as read from the database into the property's value: numbers to the
   * property's number type, 0/1 and "0"/"1" to Boolean, dates to the date type.
   */
  public Object rawToReal(Object pValue) {
    if (pValue == null)
      return null;
    Class type = getPropertyType();
    if (type == null || type.isInstance(pValue))
      return pValue;
    if (type == Boolean.class) {
      if (pValue instanceof Number) return Boolean.valueOf(((Number)pValue).intValue() != 0);
      return Boolean.valueOf("1".equals(pValue.toString()) || "true".equalsIgnoreCase(pValue.toString()));
    }
    if (pValue instanceof Number) {
      Number n = (Number)pValue;
      if (type == Integer.class) return Integer.valueOf(n.intValue());
      if (type == Long.class) return Long.valueOf(n.longValue());
      if (type == Short.class) return Short.valueOf(n.shortValue());
      if (type == Byte.class) return Byte.valueOf(n.byteValue());
      if (type == Float.class) return Float.valueOf(n.floatValue());
      if (type == Double.class) return Double.valueOf(n.doubleValue());
      if (type == BigDecimal.class) return new BigDecimal(n.toString());
    }
    if (pValue instanceof java.util.Date) {
      long t = ((java.util.Date)pValue).getTime();
      if (type == Timestamp.class) return new Timestamp(t);
      if (type == java.sql.Date.class) return new java.sql.Date(t);
      if (type == java.util.Date.class) return new java.util.Date(t);
    }
    if (type == String.class)
      return pValue.toString();
    return pValue;
  }

  /**
   * Converts a property value into the value stored in the database: Booleans to 1/0 for
   * numeric columns, dates to Timestamps.
   */
  public Object realToRaw(Object pValue) {
    if (pValue instanceof Boolean && mJDBCTypes != null && mJDBCTypes.length > 0
        && mJDBCTypes[0] != Types.BIT && mJDBCTypes[0] != Types.BOOLEAN)
      return Integer.valueOf(((Boolean)pValue).booleanValue() ? 1 : 0);
    if (pValue instanceof java.util.Date && !(pValue instanceof Timestamp) && !(pValue instanceof java.sql.Date))
      return new Timestamp(((java.util.Date)pValue).getTime());
    return pValue;
  }

  //-------------------------------------
  // References
  //-------------------------------------
  boolean mCacheReferencesById;
  GSAPropertyDescriptor mManyToOneIdProperty;
  GSAPropertyDescriptor mManyToOneMultiProperty;

  /** true to cache referenced items by their ids rather than the items */
  public boolean getCacheReferencesById() { return mCacheReferencesById; }
  public void setCacheReferencesById(boolean pById) { mCacheReferencesById = pById; }

  /**
   * For a one-to-many collection stored as the back reference of its elements: the property of
   * the element type that refers to this item.
   */
  public GSAPropertyDescriptor getManyToOneIdProperty() { return mManyToOneIdProperty; }
  public void setManyToOneIdProperty(GSAPropertyDescriptor pProperty) { mManyToOneIdProperty = pProperty; }

  /** for such a list or map: the property of the element type holding the index or key */
  public GSAPropertyDescriptor getManyToOneMultiProperty() { return mManyToOneMultiProperty; }
  public void setManyToOneMultiProperty(GSAPropertyDescriptor pProperty) { mManyToOneMultiProperty = pProperty; }

  /** true for a property holding a map entry of another property ("prop.key") */
  public boolean isMapSub() { return false; }

  /** true if the property is stored in more than one column */
  public boolean isComposite() { return getColumnCount() > 1; }

  /** recomputes the derived facts of the property once the descriptors are built */
  public void updatePropertyDescriptor() {
    if (mDataTypes == null && mColumnNames != null) {
      mDataTypes = new int[mColumnNames.length];
      java.util.Arrays.fill(mDataTypes, STRING);
    }
  }

  /** the readers of the property's columns from a result set */
  public ResultSetGetter[] getResultSetGetters() {
    int n = Math.max(1, getColumnCount());
    ResultSetGetter[] getters = new ResultSetGetter[n];
    for (int i = 0; i < n; i++) {
      Class type = (mDataTypes != null && mDataTypes.length > i) ? getDataTypeClass(mDataTypes[i]) : Object.class;
      if (getPropertyItemDescriptor() != null || getComponentItemDescriptor() != null || isMultiValued())
        type = Object.class;
      getters[i] = ResultSetGetter.getGetter(type);
    }
    return getters;
  }

  /** an editor of the property's values, from their text */
  public PropertyEditor createPropertyEditor() {
    Class type = getPropertyType();
    PropertyEditor pe = (type == null) ? null : PropertyEditorManager.findEditor(type);
    if (pe == null)
      pe = PropertyEditorManager.findEditor(String.class);
    return pe;
  }

  public int compareTo(Object pOther) {
    GSAPropertyDescriptor o = (GSAPropertyDescriptor)pOther;
    int c = String.valueOf(getName()).compareTo(String.valueOf(o.getName()));
    return (c != 0) ? c : System.identityHashCode(this) - System.identityHashCode(o);
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
