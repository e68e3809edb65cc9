package atg.rview;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Defines a mapping from a bean property to a column of a JDBC table
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/RowmapTableColumn.java#2 $ 
 *
 */
class RowmapTableColumn
  implements ParameterSource
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RowmapTableColumn.java#2 $$Change: 651448 $";
  
  /**
   * Attributes
   */
  RowmapTableEntry mRowmapTable;
  String mDeclaredColumnName;
  String mColumnName;
  String mFullColumnName;
  String mSelectColumnName;
  PropertyColumn mPropertyColumn;
  SwitchColumn mSwitchColumn;
  boolean mNoInsert;
  boolean mNoUpdate;
  boolean mNoSelect;
  String mInsertSQL;
  String mUpdateSQL;
  boolean mUnique;
  /**
   * Set only through setJoinedColumns and null until then.
   */
  RowmapTableColumn[] mJoinedColumns;

  /**
   * Property methods
   */
  public RowmapTableEntry getRowmapTable()
  {
    return mRowmapTable;
  }

  void setRowmapTable(RowmapTableEntry pRowmapTable)
  {
    mRowmapTable = pRowmapTable;
  }

  /**
   * The column name exactly as it was declared in the RowmapTable
   * definition that this column belongs to
   *
   * <p>E.g., "MyTableColumn" 
   */
  public String getDeclaredColumnName()
  {
    return mDeclaredColumnName;
  }

  /**
   * The column name as it would appear in queries
   *
   * <p>E.g., "HOLDER$MY_COLUMN"
   */
  public String getColumnName()
  {
    return mColumnName;
  }

  /**
   * The fully qualified column name as it would appear
   * in queries
   *
   * <p>E.g., "MY_HOLDER_TABLE_1.HOLDER$MY_COLUMN"
   */
  public String getFullColumnName() {
    // Cached on first call. A later setRowmapTable or change of table name does not update it.
    if (mFullColumnName == null) {
      mFullColumnName = getRowmapTable().getTableName() + "." + getColumnName();
      }

    return mFullColumnName;
  }

  /**
   * The fully qualified column name as it would appear in select
   * queries
   *
   * <p>E.g., "MY_HOLDER_TABLE_1.HOLDER$MY_COLUMN" or
   * "T17.HOLDER$MY_COLUMN"
   */
  public String getSelectColumnName() {
    // Uses the alias when the table is aliased, e.g. "T17.HOLDER$MY_COLUMN". Cached on first call
    // like the full name.
    if (mSelectColumnName == null) {
      mSelectColumnName = 
        (getRowmapTable().getUseTableAliasName()) ? 
          getRowmapTable().getTableAliasName() + "." + getColumnName() :
          getRowmapTable().getTableName() + "." + getColumnName();
      }

    return mSelectColumnName;
  }

  public PropertyColumn getPropertyColumn()
  {
    return mPropertyColumn;
  }

  /**
   * Gets the column that controls the instantiation of a subclass
   * with its value set to true
   */
  public SwitchColumn getSwitchColumn() 
  {
    return mSwitchColumn;
  }

  public boolean isNoInsert()
  {
    return mNoInsert;
  }

  public boolean isNoUpdate()
  {
    return mNoUpdate;
  }

  public boolean isNoSelect()
  {
    return mNoSelect;
  }

  public String getInsertSQL()
  {
    return mInsertSQL;
  }

  public void setInsertSQL(String pInsertSQL)
  {
    mInsertSQL = pInsertSQL;
  }

  public String getUpdateSQL()
  {
    return mUpdateSQL;
  }

  public void setUpdateSQL(String pUpdateSQL)
  {
    mUpdateSQL = pUpdateSQL;
  }

  public boolean isUnique()
  {
    return mUnique;
  }

  public RowmapTableColumn[] getJoinedColumns()
  {
    return mJoinedColumns;
  }

  void setJoinedColumns(RowmapTableColumn[] pJoinedColumns)
  {
    mJoinedColumns = pJoinedColumns;
  }

  /**
   * The owning table and joined columns are not set here. setRowmapTable must be called before
   * either qualified-name getter is first used, or that getter throws NullPointerException.
   */
  public RowmapTableColumn(String pDeclaredColumnName,
    String pColumnName, PropertyColumn pPropertyColumn, 
    SwitchColumn pSwitchColumn, boolean pNoInsert, boolean pNoUpdate, boolean pNoSelect,
    String pInsertSQL, String pUpdateSQL, boolean pUnique)
  {
    mDeclaredColumnName = pDeclaredColumnName;
    mColumnName = pColumnName;
    mPropertyColumn = pPropertyColumn;
    mSwitchColumn = pSwitchColumn;
    mNoInsert = pNoInsert;
    mNoUpdate = pNoUpdate;
    mNoSelect = pNoSelect;
    mInsertSQL = pInsertSQL;
    mUpdateSQL = pUpdateSQL;
    mUnique = pUnique;
  }

  /**
   * Get the parameter source from which values will be taken to
   * populate this column
   */
  public ParameterSource getParameterSource() {
    // A writable switch column supplies the values in place of the property column. A read-only
    // switch column, or none at all, falls back to the property column.
    return (getSwitchColumn() != null && !getSwitchColumn().isReadOnly()) ?
      getSwitchColumn() : getPropertyColumn();
  }

  /**
   * @return the next index to set in the prepared statement
   */
  public int setPreparedStatementParameters(PreparedStatement pStatement, 
    int pIndex, Object pSource)
    throws SQLException
  {
    // The returned index comes from the chosen source, so the caller moves past however many
    // parameters that source bound.
    ParameterSource source = getParameterSource();

    return source.setPreparedStatementParameters(pStatement, pIndex, pSource);
  }

  /**
   * @return the parameters that will be set in the prepared statment
   */
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource)
    throws SQLException
  {
    // Uses the same source choice as setPreparedStatementParameters, so the two always describe
    // the same values.
    ParameterSource source = getParameterSource();

    return source.getPreparedStatementParameters(pSource);
  }

  /**
   * For debugging
   */
  public String toString() {
    StringBuffer buf = new StringBuffer("RowmapTableColumn[");
    buf.append("columnName: " + getColumnName() + ",");
    buf.append("propertyColumn: " + getPropertyColumn() + ",");
    if (getSwitchColumn() != null) {
      buf.append("switchColumn: " + getSwitchColumn() + ",");
      }
    buf.append("modifiers: ");
    if (mNoInsert) {
      buf.append("no insert  ");
      }
    if (mNoUpdate) {
      buf.append("no update  ");
      }
    if (mNoSelect) {
      buf.append("no select  ");
      }
    buf.append(",");

    buf.append("]");
    return buf.toString();
  }
}
