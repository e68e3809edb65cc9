package atg.rview;

/**
 * This is the rowmap table template.  See the
 * <a href="package-summary.html#templates">package description</a>.
 **/
class RowmapTableEntry {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RowmapTableEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * Get the name of the table alias. This is the name by which the
   * table can be referenced within an SQL statement.
   **/
  public String getTableAliasName() { return mTableAliasName; }
  String mTableAliasName;
  
  //---------------------------------------
  /**
   * Get the name of the table. This is the underlying name of the table.
   **/
  public String getTableName() { return mTableName; }
  String mTableName;
  
  //---------------------------------------
  /**
   * Gets a string suitable for listing this table in an SQL
   * <code>from</code> clause. If the table requires an alias
   * (because there are multiple from this table), then the
   * table name and the table alias are given. Otherwise, just
   * the table name is returned. 
   **/
  public String getFromTableName() { return mFromTableName; }
  String mFromTableName;
  
  //---------------------------------------
  /**
   * Get boolean indicating if the alias name should be used in the "from"
   * clause of a select. If not, then the table name should be used. Although
   * not necessary, it is inconvenient to always use aliases. In particular,
   * they are inconvenient to refer to when doing inserts or updates.
   **/
  public boolean getUseTableAliasName() { return mUseTableAliasName; }
  boolean mUseTableAliasName;
  
  //---------------------------------------
  /** Gets the columns **/
  public RowmapTableColumn[] getColumns() { return mColumns; }
  RowmapTableColumn mColumns[];
  
  //---------------------------------------
  /** 
   * Returns true if this table has columns which can be inserted.  If
   * all columns in this table are nonpersistent, this may be false.
   **/
  public boolean getHasInsertableProperty() { return mHasInsertableProperty; }
  boolean mHasInsertableProperty;

  //---------------------------------------
  /** 
   * Returns an insert statement for inserting data into this table.
   **/
  public String getInsertStatement() { 
    // Built on first use and then reused; the null check is repeated inside the lock so that
    // concurrent first callers build it only once.
    if (mInsertStatement == null) {
      synchronized (this) {
	if (mInsertStatement == null)
	  mInsertStatement = createInsertStatement();
      }
    }
    return mInsertStatement;
  }
  String mInsertStatement;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public RowmapTableEntry(String pTableAliasName, String pTableName, boolean pUseTableAliasName, RowmapTableColumn[] pColumns) {
    mTableAliasName=pTableAliasName;
    mTableName=pTableName;
    mUseTableAliasName=pUseTableAliasName;
    mColumns=pColumns;
    // Each column gets a back-reference to this entry.
    if (mColumns != null)
      for (int i=0; i < mColumns.length; ++i)
	mColumns[i].setRowmapTable(this);
    // Becomes true as soon as one column is not marked noInsert, and stays false when every column
    // is.
    mHasInsertableProperty = false;
    for (int i=0; i < mColumns.length; ++i)
      if (! mColumns[i].isNoInsert()) {
	mHasInsertableProperty = true;
	break;
      }
    // For table "users" with alias "u" and aliasing on, this gives "users u"; otherwise it gives
    // just "users".
    mFromTableName=pUseTableAliasName ? pTableName + " " + pTableAliasName : pTableName;
  }

  //-------------------------------------
  // Operations
  //-------------------------------------
  String createInsertStatement() {
    // Uses the table name, never the alias. Both loops apply the same noInsert filter, so the
    // column list and the value list always have the same length.
    StringBuffer buf = new StringBuffer("INSERT INTO ");
    buf.append(getTableName());
    buf.append(" (");

    int numcols=0;
    for (int i=0; i < mColumns.length; ++i) {
      RowmapTableColumn column = mColumns[i];
      if (! column.isNoInsert()) {
	if (numcols > 0) buf.append(",");
	buf.append(column.getFullColumnName());
	numcols++;
      }
    }
    // For example, columns a, b (noInsert) and c with insert SQL X give "INSERT INTO t (a,c)
    // VALUES (?,X)".
    buf.append(") VALUES (");
    
    numcols=0;
    for (int i=0; i < mColumns.length; ++i) {
      RowmapTableColumn column = mColumns[i];
      if (! column.isNoInsert()) {
	if (numcols > 0) buf.append(",");
	// A column's own insert SQL replaces the placeholder, so only the '?' entries take
	// prepared-statement parameters.
	if (column.getInsertSQL() != null) 
	  buf.append(column.getInsertSQL());
	else buf.append('?');
	numcols++;
      }
    }
    
    buf.append(")");
    return buf.toString();
  }

  //---------------------------------------
  /**
   * For debugging purposes. 
   **/
  public String toString() {
    StringBuffer buf = new StringBuffer("RowmapTableEntry[");
    buf.append("tableName: " + mTableName + ",");
    // Every column, including the last, is followed by a comma.
    for (int i=0; i < mColumns.length; ++i) {
      buf.append(mColumns[i]);
      buf.append(',');
    }
    buf.append("]");
    return buf.toString();
  }
}
