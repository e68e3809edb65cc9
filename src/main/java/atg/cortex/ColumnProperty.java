/*
 * Binds a bean property to a database column. It adds table and column names, a read-only flag,
 * insert and update SQL text and an optional JDBC type to the reflective access inherited from
 * Property. The JDBC type counts as known only when the eight-argument constructor supplied it.
 * The known flag and the type line up with the last two parameters of
 * PreparedStatementPutter.setObject.
 */
package atg.cortex;

public class ColumnProperty extends Property {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ColumnProperty.java#2 $$Change: 651448 $";
	String mTableName;
	String mColumnName;
	boolean mReadOnly;
	String mInsertSQL;
	String mUpdateSQL;
	boolean mJDBCTypeKnown = false;
	int mJDBCType;
	/**
	 * This instance variable should not be accessed directly.
	 * Instead, the getFullColumnName() method should be used.
	*/
	String mFullColumnName;
public ColumnProperty(Class pBeanClass, String pPropertyName, String pTableName, String pColumnName, boolean pReadOnly, String pInsertSQL, String pUpdateSQL, int pJDBCType) {
	super(pBeanClass, pPropertyName);
	mTableName = pTableName;
	mColumnName = pColumnName;
	mReadOnly = pReadOnly;
	mInsertSQL = pInsertSQL;
	mUpdateSQL = pUpdateSQL;
	mJDBCType = pJDBCType;
	mJDBCTypeKnown = true;}
public ColumnProperty(Class pBeanClass, String pPropertyName, String pTableName, String pColumnName, boolean pReadOnly) {
	super(pBeanClass, pPropertyName);
	mTableName = pTableName;
	mColumnName = pColumnName;
	mReadOnly = pReadOnly;}
public ColumnProperty(Class pBeanClass, String pPropertyName, String pTableName, String pColumnName) {
	this(pBeanClass, pPropertyName, pTableName, pColumnName, false);}
/**
 * Built on first use, e.g. table "orders" and column "id" give "orders.id"; the second null check
 * inside the lock stops a thread that waited from building it again.
 */
public String getFullColumnName() {
	//doublecheck idiom
	if (mFullColumnName == null) {
		synchronized(this) {
			if (mFullColumnName == null) {
				mFullColumnName = getTableName() + '.' + getColumnName();}}}
	return mFullColumnName;}
public String getTableName() {
	return mTableName;}
public String getColumnName() {
	return mColumnName;}
public boolean isReadOnly() {
	return mReadOnly;}
public String getInsertSQL() {
	return mInsertSQL;}
public String getUpdateSQL() {
	return mUpdateSQL;}
public boolean isJDBCTypeKnown() {
	return mJDBCTypeKnown;}
public int getJDBCType() {
	return mJDBCType;}}
