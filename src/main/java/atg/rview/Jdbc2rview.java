package atg.rview;

import atg.core.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class creates RelationalViews (Rviews) from tables
 * in a relational database.
 *
 */
public class Jdbc2rview {
    
    /**
     * Version string
     */
    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/rview/Jdbc2rview.java#2 $$Change: 651448 $";

    String mOutputDirectory;
    String mDriverClass;
    String mUrl;
    String mUser;
    String mPassword;
    String mCatalog;
    String mSchema;
    String[] mTable;
    String[] mTableType;
    String mPackageName;
    boolean mVerbose;
    boolean mCreateSubviews;
    boolean mGenerateClass;
    boolean mLowerCaseDBNames;

    //
    // Nested classes used to provide structure to our information
    // about tables and associated Rviews.
    //
    class KeyColumnMap {
	/**
	 * Holds one imported-key row: the column in the referenced table and the column in this table
	 * that points at it.
	 */
	String mPrimaryColumn;
	String mForeignColumn;

	public String getPrimaryColumn() {
	    return mPrimaryColumn;
	}

	public String getForeignColumn() {
	    return mForeignColumn;
	}

	public KeyColumnMap(String pPrimaryColumn, String pForeignColumn) {
	    mPrimaryColumn = pPrimaryColumn;
	    mForeignColumn = pForeignColumn;
	}
    }

    /**
     * Everything generated for one table: its view name, one property per column in driver order,
     * plus subviews and relationships.
     */
    class RviewDefinition {
	String mTableName;
	String mRviewName;
	public String getTableName() { return mTableName;}
	public String getRviewName() { return mRviewName; }

	Vector mProperties = new Vector();
	public int getPropertyCount() { return mProperties.size(); }
	public PropertyDefinition getProperty(int pIndex) {
	    return (PropertyDefinition)mProperties.elementAt(pIndex);
	}
	public void addProperty(PropertyDefinition pProperty) {
	    mProperties.addElement(pProperty);
	}
	public PropertyDefinition findPropertyByColumnName(String pColumnName) {
	    for (int i = 0; i < getPropertyCount(); i++) {
		PropertyDefinition def = getProperty(i);
		// The first property with this column name wins. The match is exact and case-sensitive.
		if (def.getColumnName().equals(pColumnName)) {
		    return def;
		}
	    }
	    return null;
	}
	public PropertyDefinition 
	    findPropertyByPropertyName(String pPropertyName) 
	{
	    for (int i = 0; i < getPropertyCount(); i++) {
		PropertyDefinition def = getProperty(i);
		if (def.getPropertyName().equals(pPropertyName)) {
		    return def;
		}
	    }
	    return null;
	}

	Vector mSubviews = new Vector();
	public int getSubviewCount() { return mSubviews.size(); }
	public SubviewDefinition getSubview(int pIndex) {
	    return (SubviewDefinition)mSubviews.elementAt(pIndex);
	}
	public void addSubview(SubviewDefinition pSubview) {
	    mSubviews.addElement(pSubview);
	}

	SubviewDefinition findSubview(String[] pProperties) {
	    for (int i = 0; i < getSubviewCount(); i++) {
		SubviewDefinition d = getSubview(i);
		if (d.matchesProperties(pProperties)) {
		    return d;
		}
	    }
	    return null;
	}

	Vector mRelationships = new Vector();
	public int getRelationshipCount() { return mRelationships.size(); }
	public RelationshipDefinition getRelationship(int pIndex) {
	    return (RelationshipDefinition)mRelationships.elementAt(pIndex);
	}
	public void addRelationship(RelationshipDefinition pRelationship) {
	    mRelationships.addElement(pRelationship);
	}

	public RviewDefinition(String pTableName, String pRviewName) {
	    mTableName = pTableName;
	    mRviewName = pRviewName;
	}
    }

    /**
     * Views in table name order. Lookup by table name is linear and exact.
     */
    class RviewDefinitions {
	Vector mDefinitions = new Vector();

	public int getCount() { return mDefinitions.size(); }
	public RviewDefinition getElement(int pIndex) {
	    return (RviewDefinition)mDefinitions.elementAt(pIndex);
	}
	public void addElement(RviewDefinition pDefinition) {
	    mDefinitions.addElement(pDefinition);
	}
	public RviewDefinition 
	    findDefinitionByTableName(String pTableName)
	{
	    for (int i = 0; i < getCount(); i++) {
		RviewDefinition def = getElement(i);
		// The table name must match exactly as stored, after any lowercasing.
		if (def.getTableName().equals(pTableName)) {
		    return def;
		}
	    }
	    return null;
	}

    }

    /**
     * One column of a table. The property name and Java type are fixed when the column is read,
     * and only uniqueness is set later.
     */
    class PropertyDefinition {
	String mColumnName;
	String mPropertyName;
	int mJDBCType;
	String mPropertyType;
	boolean mUnique;

	public String getColumnName() { return mColumnName; }
	public String getPropertyName() { return mPropertyName; }
	public int getJDBCType() { return mJDBCType; }
	public String getPropertyType() { return mPropertyType; }
	public boolean isUnique() { return mUnique; }
	public void setUnique(boolean pUnique) { mUnique = pUnique; }

	public PropertyDefinition(String pColumnName, String pPropertyName,
				  int pJDBCType, String pPropertyType)
	{
	    mColumnName = pColumnName;
	    mPropertyName = pPropertyName;
	    mJDBCType = pJDBCType;
	    mPropertyType = pPropertyType;
	}
    }

    /**
     * A named set of properties used as a lookup key. Entries may be null when a column was not
     * found on the view.
     */
    class SubviewDefinition {
        String mSubviewName;
        PropertyDefinition[] mProperties;

        public String getSubviewName() { return mSubviewName; }
        public PropertyDefinition[] getProperties() { return mProperties; }

        // Given an array of property names, determine whether
        // the same properties are present in this object.
        boolean matchesProperties(String[] pProperties) {
            PropertyDefinition[] p = getProperties();
            if (p.length != pProperties.length) {
                return false;
            }
            // Each property in this subview can be matched only once, so a repeated name in
            // pProperties cannot match the same slot twice. The check ignores order: {"a","b"}
            // matches a subview holding b, a.
            boolean[] matched = new boolean[p.length];
            for (int i = 0; i < pProperties.length; i++) {
                //
                // Determine whether property i in pProperties
                // is present in p.
                //
                boolean isMatch = false;
                for (int j = 0; j < p.length; j++) {
                    if (!matched[j] && 
                        pProperties[i].equals(p[j].getPropertyName())) {
                        matched[j] = true;
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    //
                    // Property i was not present in p.
                    //
                    return false;
                }
            }
            return true;
        }

        public SubviewDefinition(String pSubviewName, 
                                 PropertyDefinition[] pProperties) 
        {
            mSubviewName = pSubviewName;
            mProperties = pProperties;
        }
    }

    /**
     * A named link from a view to a subview of another view, navigated through the listed
     * properties.
     */
    class RelationshipDefinition {
        String mRelationshipName;
        String mRviewName;
        String mSubviewName;
        String[] mProperties;
        boolean mCascadeSelect;
        boolean mCascadeDelete;

        public String getRelationshipName() { return mRelationshipName; }
        public String getRviewName() { return mRviewName; }
        public String getSubviewName() { return mSubviewName; }
        public String[] getProperties() { return mProperties; }
        public boolean getCascadeSelect() { return mCascadeSelect; }
        public boolean getCascadeDelete() { return mCascadeDelete; }

        public RelationshipDefinition(String pRelationshipName,
                                      String pRviewName,
                                      String pSubviewName,
                                      String[] pProperties,
                                      boolean pCascadeSelect,
                                      boolean pCascadeDelete)
        {
            mRelationshipName = pRelationshipName;
            mRviewName = pRviewName;
            mSubviewName = pSubviewName;
            mProperties = pProperties;
            mCascadeDelete = pCascadeDelete;
            mCascadeSelect = pCascadeSelect;
        }
    }

    //
    // Constructs a Jdbc2rview object.  Parameters can be
    // all null or false other than pDriverClass and pUrl.
    //
    Jdbc2rview(String pOutputDirectory,
	       String pDriverClass,
	       String pUrl,
	       String pUser,
	       String pPassword,
	       String pCatalog,
	       String pSchema,
	       String[] pTable,
	       String[] pTableType,
	       String pPackageName,
	       boolean pVerbose,
	       boolean pCreateSubviews,
	       boolean pGenerateClass,
           boolean pLowerCaseDBNames)
    {
	mOutputDirectory = pOutputDirectory;
	mDriverClass = pDriverClass;
	mUrl = pUrl;
	mUser = pUser;
	mPassword = pPassword;
	mCatalog = pCatalog;
	mSchema = pSchema;
	mTable = pTable;
	mTableType = pTableType;
	mPackageName = pPackageName;
	mVerbose = pVerbose;
	mCreateSubviews = pCreateSubviews;
	mGenerateClass = pGenerateClass;
	mLowerCaseDBNames = pLowerCaseDBNames;
    }

    //
    // Connects to the database, finds applicable tables,
    // and generates the Rviews and Bean definition files.
    //
    void convertJDBCToRview() 
	throws ClassNotFoundException, SQLException, IOException 
    {
	Connection conn = createConnection();
	try {
	String[] tableNames = getTableNames(conn);

	if (mVerbose) {
	    System.out.println("Generating RelationalViews for tables:");
	    for (int i = 0; tableNames != null && i < tableNames.length; i++) {
		System.out.println("  " + tableNames[i]);
	    }
	}

	// Columns must be read before any keys, because key columns are looked up among the properties
	// by column name. Primary keys are read before foreign keys, so a foreign key on the same
	// columns as the primary key reuses that subview instead of adding a second one.
	RviewDefinitions rviews = createRviewDefinitions(tableNames);

	getColumns(rviews, conn);
	findPrimaryKeys(rviews, conn);
	findForeignKeys(rviews, conn);

	if (mVerbose) {
	    System.out.println("Writing definition files");
	}

	outputDefinitionFiles(rviews);
	} finally {
	    conn.close();
	}
    }

    //
    // Connects to the database using values entered
    // on the command line.
    //
    Connection createConnection() 
	throws ClassNotFoundException, SQLException 
    {
	//
	// Load the database driver class.
	//
	Class.forName(mDriverClass);

	//
	// Establish a connection to the database.
	//
	Connection ret = null;
	// The user and password overload is used only when both are given. Otherwise the properties
	// carry whichever one is present, and with neither the driver gets an empty set.
	if (mUser != null && mPassword != null) {
	    ret = DriverManager.getConnection(mUrl, mUser, mPassword);
	} else {
	    Properties p = new Properties();
	    if (mUser != null) {
		p.put("user", mUser);
	    }
	    if (mPassword != null) {
		p.put("password", mPassword);
	    }
	    ret = DriverManager.getConnection(mUrl, p);
	}
	return ret;
    }

    //
    // Returns the name lowercased when lowercase DB names were
    // asked for, otherwise as it is. A null name stays null.
    //
    String dbName(String pName)
    {
	if ((pName != null) && mLowerCaseDBNames) {
	    return pName.toLowerCase();
	}
	return pName;
    }
    
    //
    // Return the names of the tables to generate a view for.
    // Table name patterns can be specified on the command line,
    // but they must match at least one table in the database
    // or an exception will be thrown.
    //
    String[] getTableNames(Connection pConnection) 
	throws SQLException 
    {
	DatabaseMetaData dmd = pConnection.getMetaData();

	//
	// If user requested specific tables using table name patterns,
	// find these tables.  Otherwise, find all tables matching the
	// table types specified by the user.
	//
	if (mTable != null) {

	    //
	    // User requested specific table name patterns.
	    //
	    Vector v = new Vector();
	    for (int i = 0; i < mTable.length; i++) {
		String tablePattern = mTable[i];
		ResultSet result = null;
		// Each entry is a JDBC name pattern, so '%' and '_' act as wildcards and one entry may
		// select several tables.
		try {
		    // get tables matching this pattern
		    result = dmd.getTables(mCatalog, mSchema, tablePattern, 
					   null);
		
		    // add each table to vector
		    int numFound = 0;
		    while (result.next()) {
			// Column 3 of getTables is TABLE_NAME.
			String tableName = dbName(result.getString(3));
			// Names are deduplicated after lowercasing. Tables whose names differ only in case
			// merge into one entry, and a table matched by two patterns is kept once, in
			// first-found order.
			if (!v.contains(tableName)) {
			    v.addElement(tableName);
			}
			// The count includes rows dropped as duplicates. A pattern that only re-matches tables
			// found earlier still counts as matched.
			numFound++;
		    }
		    
		    // if the pattern didn't match anything, report error
		    if (numFound == 0) {
			throw new SQLException("No tables matching " 
					       + tablePattern);
		    }
		} finally {
		    if (result != null) {
			result.close();
		    }
		}
	    }

	    //
	    // Copy vector into array and return it.
	    //
	    String[] ret = new String[v.size()];
	    v.copyInto(ret);
	    return ret;

	} else {

	    //
	    // User did not explicitly request any tables.
	    // Get all tables of type mTableType.
	    //
	    ResultSet result = null;
	    Vector v = new Vector();
	    try {
		// A null type list asks the driver for tables of every type.
		result = dmd.getTables(mCatalog, mSchema, null, mTableType);
		while (result.next()) {
		    String tableName = dbName(result.getString(3));
		    if (!v.contains(tableName)) {
			v.addElement(tableName);
		    }
		}
	    } finally {
		if (result != null) {
		    result.close();
		}
	    }
	    String[] ret = new String[v.size()];
	    v.copyInto(ret);
	    return ret;
	}
    }

    //
    // Define properties of each Rview.
    //
    void getColumns(RviewDefinitions pRviews, Connection pConnection) 
	throws SQLException 
    {
	DatabaseMetaData dmd = pConnection.getMetaData();

	for (int i = 0; i < pRviews.getCount(); i++) {
	    RviewDefinition rview = pRviews.getElement(i);
	    if (mVerbose) {
		System.out.println("Reading columns from table " +
				   rview.getTableName());
	    }

	    ResultSet result = null;
	    try {
		result = dmd.getColumns(mCatalog, mSchema, 
					rview.getTableName(), 
					null);

		while (result.next()) {
		    //
		    // Retrieve column name, JDBC type,
		    // and nullability from the result row.
		    //
		    String columnName = dbName(result.getString(4));
		    // Columns 4, 5 and 11 of getColumns are COLUMN_NAME, DATA_TYPE and NULLABLE.
		    int jdbcType = result.getShort(5);
		    int nullable = result.getInt(11);
		    // Only attributeNullable yields a wrapper type. Unknown nullability is treated like
		    // NOT NULL and gets a primitive.
		    boolean isNullable = (nullable == 
					  DatabaseMetaData.attributeNullable);

		    //
		    // Add a PropertyDefinition for this property/column.
		    //
		    PropertyDefinition property = 
			new PropertyDefinition(columnName, 
					       columnNameToPropertyName(columnName), 
					       jdbcType,
					       jdbcTypeToPropertyType(jdbcType, 
								      isNullable));

		    rview.addProperty(property);
		}
	    } finally {
		if (result != null) {
		    result.close();
		}
	    }
	}
    }

    //
    // Find the primary keys of each Rview to determine
    // which subviews to generate.
    //
    void findPrimaryKeys(RviewDefinitions pRviews, Connection pConnection) 
	throws SQLException 
    {
	DatabaseMetaData dmd = pConnection.getMetaData();

	for (int i = 0; i < pRviews.getCount(); i++) {
	    RviewDefinition rview = pRviews.getElement(i);
	    if (mVerbose) {
		System.out.println("Reading primary keys from table " +
				   rview.getTableName());
	    }
	    ResultSet result = null;
	    Vector keys = new Vector();
	    try {
		//
		// Get primary keys for this table.
		//
		result = dmd.getPrimaryKeys(mCatalog, mSchema, 
					    rview.getTableName());

		// JDBC orders getPrimaryKeys rows by COLUMN_NAME, not by key sequence. The subview's
		// properties and name follow that order.
		while (result.next()) {
		    //
		    // Get column name of this key entry.  If this
		    // table has composite keys, there will be a
		    // result row per column in the key.
		    //
		    keys.addElement(dbName(result.getString(4)));
		}

	    } finally {
		if (result != null) {
		    result.close();
		}
	    }

	    if (keys.size() > 0) {

		//
		// Primary key exists.
		//
		if (keys.size() == 1) {
		    //
		    // Primary key is a singleton.  Mark the associated
		    // property as unique.
		    //
		    String key = (String)keys.elementAt(0);
		    // Only a single-column key marks its property unique. No column of a composite key is
		    // unique on its own.
		    PropertyDefinition property = 
			rview.findPropertyByColumnName(key);
		    if (property != null) {
			property.setUnique(true);
		    }
		}

		//
		// The primary key implies an additional subview.  
		// Build up subview for this view, and add it.
		//
		if (mCreateSubviews) {
		    // The subview is named from the key's property names. For example, key columns
		    // ORDER_ID and LINE_NO give byOrderIdAndLineNo.
		    String[] propertyNames = new String[keys.size()];
		    PropertyDefinition[] properties = 
			new PropertyDefinition[keys.size()];
		    for (int j = 0; j < keys.size(); j++) {
			String columnName = (String)keys.elementAt(j);
			properties[j] =
			    rview.findPropertyByColumnName(columnName);
			propertyNames[j] = properties[j].getPropertyName();
		    }
		    String subviewName = 
			propertyNamesToSubviewName(propertyNames);
		    SubviewDefinition subview = 
			new SubviewDefinition(subviewName, properties);

		    rview.addSubview(subview);
		}
	    }
	}
    }

    //
    // Build relationships between Rviews.  For each foreign key on
    // an Rview, find or create the subview referenced by the foreign
    // key, and create the relationship.
    //
    void findForeignKeys(RviewDefinitions pRviews, Connection pConnection) 
	throws SQLException 
    {
	DatabaseMetaData dmd = pConnection.getMetaData();

	for (int i = 0; i < pRviews.getCount(); i++) {
	    RviewDefinition rview = pRviews.getElement(i);
	    // Key rows are grouped by referenced table, so a compound key becomes one relationship.
	    // Two separate foreign keys from this table to the same table also fall into one group.
	    Hashtable primaries = new Hashtable();
	    if (mVerbose) {
		System.out.println("Reading foreign keys from table " +
				   rview.getTableName());
	    }
	    ResultSet result = null;
	    try {
		//
		// Get all imported keys (in this case, all foreign
		// keys that refer to one of the other tables).
		//
		result = dmd.getImportedKeys(mCatalog, mSchema, 
					     rview.getTableName());
		while (result.next()) {
		    //
		    // Retrieve the primary key table, primary key column,
		    // and foreign key column.
		    //
		    String primaryTable = dbName(result.getString(3));
		    // Columns 3, 4 and 8 of getImportedKeys are PKTABLE_NAME, PKCOLUMN_NAME and
		    // FKCOLUMN_NAME.
		    String primaryColumn = result.getString(4);
		    String foreignColumn = dbName(result.getString(8));
		    KeyColumnMap kcm = 
			new KeyColumnMap(primaryColumn, foreignColumn);

		    //
		    // Compound foreign keys on the same table merge into one
		    // relationship, so store these away in a hash table of
		    // vectors keyed by the primary table.
		    //
		    Vector v = (Vector)primaries.get(primaryTable);
		    if (v == null) {
			v = new Vector();
			primaries.put(primaryTable, v);
		    }
		    v.addElement(kcm);
		}
	    } finally {
		if (result != null) {
		    result.close();
		}
	    }

	    //
	    // Walk the hash table, taking each RviewDefinition
	    // by primary table name and each vector of KeyColumnMaps
	    // by relationship, then building the relationship from
	    // the RviewDefinition to the subview referred to by
	    // the foreign key.
	    //
	    Enumeration primaryTables = primaries.keys();
	    // Hashtable enumeration order is not the order the keys were read. Relationship order in
	    // the output can therefore differ from the driver's row order.
	    while (primaryTables.hasMoreElements()) {
		//
		// Get Rview by table name
		//
		String primaryTable = (String)primaryTables.nextElement();

		//
		// Get key column maps.  These tell us what subview
		// the relationship should point at, as well as properties
		// to be used to navigate the relationship.
		//
		Vector keyColumnMaps = (Vector)primaries.get(primaryTable);

		//
		// Get RviewDefinition
		//
		RviewDefinition rd = 
		    pRviews.findDefinitionByTableName(primaryTable);
		// Foreign keys that point at a table outside the generated set produce no relationship.
		if (rd == null) {
		    continue;
		}

		//
		// Create the relationship
		//

		// Retrieve the list of subview properties that make up
		// the subview.
		String[] foreignPropertyNames = 
		    new String[keyColumnMaps.size()];
		for (int j = 0; j < keyColumnMaps.size(); j++) {
		    KeyColumnMap kcm = 
			(KeyColumnMap)keyColumnMaps.elementAt(j);
		    String foreignColumnName = kcm.getForeignColumn();
		    foreignPropertyNames[j] = 
			columnNameToPropertyName(foreignColumnName);
		}
		PropertyDefinition[] propertyDefinitions = 
		    new PropertyDefinition[foreignPropertyNames.length];
		for (int j = 0; j < foreignPropertyNames.length; j++) {
		    propertyDefinitions[j] = 
			rview.findPropertyByPropertyName(foreignPropertyNames[j]);
		}

		// A subview with the same set of property names, in any order, is reused. This is
		// typically the primary-key subview built earlier. Its property order then drives the
		// order of the relationship's properties.
		SubviewDefinition sd = 
		    rview.findSubview(foreignPropertyNames);
		if (sd == null) {
		    sd = 
			new SubviewDefinition(propertyNamesToSubviewName(foreignPropertyNames),
					      propertyDefinitions);
		    // With subviews turned off, the subview is still built so its name can be used, but it
		    // is never registered on the view. No relationship is registered either.
		    if (mCreateSubviews) {
			rview.addSubview(sd);
		    }
		}
						      

		// Retrieve the list of properties in this subview.
		PropertyDefinition[] subviewProperties = sd.getProperties();
		// The properties we set up the relationship around start
		// off as foreign properties, since foreign keys point at
		// them.  However, since we're trying to navigate back
		// in the other direction, we'll use the corresponding
		// primary properties in the primary table.
		String[] primaryProperties = new String[subviewProperties.length];
		// Each subview property is matched to its key row by foreign column name, and the row's
		// primary column becomes the navigation property. An entry stays null when its property is
		// null or when no key row matches.
		for (int j = 0; j < subviewProperties.length; j++) {
		    PropertyDefinition subviewProperty = subviewProperties[j];
		    if (subviewProperty != null) {
			String subviewColumnName = subviewProperty.getColumnName();

			//
			// Find the KeyColumnMap for this subview property
			// to get its primary key column name.
			//
			for (int k = 0; k < keyColumnMaps.size(); k++) {
			    KeyColumnMap kcm = 
				(KeyColumnMap)keyColumnMaps.elementAt(k);
			    if (subviewColumnName.equals(kcm.getForeignColumn())) {
				//
				// Found it.  Get the primary column name
				// and map it to the corresponding property.
				//
				String primaryColumn = kcm.getPrimaryColumn();
				primaryProperties[j] = 
				    columnNameToPropertyName(primaryColumn);
				break;
			    }
			}
		    }
		}

		// Create the relationship.
		String relationshipName = 
		    rviewNameToRelationshipName(rview.getRviewName());
		RelationshipDefinition rsd =
		    new RelationshipDefinition(relationshipName,
                                               rview.getRviewName(),
                                               sd.getSubviewName(),
                                               primaryProperties,
                                               true,
                                               true);
		//
		// Add it to the RviewDefinition
		//
		if (mCreateSubviews) {
		    // The relationship is attached to the referenced (primary) table's view, not the one
		    // holding the foreign key. For example, if ORDER_ITEM.ORDER_ID references ORDERS.ID,
		    // the Orders view gets "orderItem = relationalview OrderItem.byOrderId (id)".
		    rd.addRelationship(rsd);
		}
	    }
	}
    }

    //
    // Create RviewDefinitions for each table name.
    //
    RviewDefinitions createRviewDefinitions(String[] pTableNames) {
        // The view name comes only from the table name. Names that differ only in case or
        // underscores map to the same view name.
        RviewDefinitions ret = new RviewDefinitions();

        for (int i = 0; i < pTableNames.length; i++) {
            String tableName = pTableNames[i];
            RviewDefinition def = 
                new RviewDefinition(tableName, 
                                    tableNameToRviewName(tableName));
            ret.addElement(def);
        }

        return ret;
    }

    //
    // Output the .rvw and .bmf files.
    //
    void outputDefinitionFiles(RviewDefinitions pRviews) throws IOException {
        outputRviewDefinitionFile(pRviews);
        outputBeansDefinitionFile(pRviews);
    }

    //
    // Output the .rvw file by iterating through the RviewDefinitions.
    //
    void outputRviewDefinitionFile(RviewDefinitions pRviews) 
        throws IOException 
    {
	File f = null;
	// With no output directory, the file is created relative to the working directory.
	if (mOutputDirectory != null) {
	    f = new File(mOutputDirectory);
	    f = new File(f, "Rviews.rvw");
	} else {
	    f = new File("Rviews.rvw");
	}
	FileOutputStream fout = null;
	try {
	    // An existing file of the same name is overwritten. Views are written in the order of
	    // pRviews, which is the table name order.
	    fout = new FileOutputStream(f);
	    PrintStream pout = new PrintStream(fout);

	    for (int i = 0; i < pRviews.getCount(); i++) {
		RviewDefinition rview = pRviews.getElement(i);
		pout.println("relationalview " + rview.getRviewName() + " {");
		pout.println("  rowmap = {");
		pout.println("    table t = " + rview.getTableName() + ";");
		pout.println();
		// With generateClass, no class name is written. Otherwise the view name is used, prefixed
		// with the package when one is given.
		if (mGenerateClass) {
		    pout.println("    generate class {");
		} else {
		    String className = rview.getRviewName();
		    if (mPackageName != null) {
			className = mPackageName + "." + className;
		    }
		    pout.println("    class " + className + " {");
		}
		for (int j = 0; j < rview.getPropertyCount(); j++) {
		    PropertyDefinition property = rview.getProperty(j);
		    pout.print("      ");
		    if (property.isUnique()) {
			pout.print("unique ");
		    }
		    pout.print(property.getPropertyName());
		    pout.print(" = ");
		    pout.print(jdbcTypeToString(property.getJDBCType()));
		    pout.print(" t.");
		    pout.print(property.getColumnName());
		    pout.println(";");
		}
		if (rview.getRelationshipCount() > 0) {
		    pout.println();
		    for (int j = 0; j < rview.getRelationshipCount(); j++) {
			RelationshipDefinition relationship = 
			    rview.getRelationship(j);
			pout.print("      ");
			pout.print(relationship.getRelationshipName());
			pout.print(" = relationalview ");
			pout.print(relationship.getRviewName());
			pout.print(".");
			pout.print(relationship.getSubviewName());
			pout.print(" (");
			String[] properties = relationship.getProperties();
			for (int k = 0; k < properties.length; k++) {
			    if (k > 0) {
				pout.print(", ");
			    }
			    pout.print(properties[k]);
			}
			pout.print(")");
			// Both flags give "cascade(select, delete)". Relationships built here always set both.
			if (relationship.getCascadeSelect() || 
			    relationship.getCascadeDelete())
			    {
				pout.print(" cascade(");
				if (relationship.getCascadeSelect()) {
				    pout.print("select");
				}
				if (relationship.getCascadeDelete()) {
				    if (relationship.getCascadeSelect()) {
					pout.print(", ");
				    }
				    pout.print("delete");
				}
				pout.print(")");
			    }
			pout.println(";");
		    }
		}
		pout.println("    }");
		pout.println("  }");
		for (int j = 0; j < rview.getSubviewCount(); j++) {
		    SubviewDefinition subview = rview.getSubview(j);
		    pout.println();
		    pout.print("  subview " + subview.getSubviewName() + " (");
		    PropertyDefinition[] properties = subview.getProperties();
		    for (int k = 0; k < properties.length; k++) {
			if (k > 0) {
			    pout.print(", ");
			}
			PropertyDefinition property = properties[k];
			// A null property still takes its comma-separated slot but prints nothing there. It
			// also gets no constraint line below.
			if (property != null) {
			    pout.print(property.getPropertyType());
			    pout.print(" ");
			    pout.print(property.getPropertyName());
			}
		    }
		    pout.println(") {");
		    pout.println("    constraints = {");
		    for (int k = 0; k < properties.length; k++) {
			PropertyDefinition property = properties[k];
			if (property != null) {
			    pout.print("      ");
			    pout.print(property.getPropertyName());
			    pout.print(" = ");
			    pout.print(property.getPropertyName());
			    pout.println(";");
			}
		    }
		    pout.println("    }");
		    pout.println("  }");
		}
		pout.println("}");
		pout.println();

	    }
	} finally {
	    if (fout != null) {
		fout.close();
	    }
	}
    }

    //
    // Output the .bmf file by iterating through the RviewDefinitions.
    //
    void outputBeansDefinitionFile(RviewDefinitions pRviews) 
        throws IOException 
    {
	File f = null;
	if (mOutputDirectory != null) {
	    f = new File(mOutputDirectory);
	    f = new File(f, "Beans.bmf");
	} else {
	    f = new File("Beans.bmf");
	}
	FileOutputStream fout = null;
	try {
	    fout = new FileOutputStream(f);
	    PrintStream pout = new PrintStream(fout);

	    // The package line is written only when a package is given. The import line is always
	    // written.
	    if (mPackageName != null) {
		pout.println("package " + mPackageName + ";");
		pout.println();
	    }
	    pout.println("import atg.rview.*;");
	    pout.println();

	    for (int i = 0; i < pRviews.getCount(); i++) {
		RviewDefinition rview = pRviews.getElement(i);
		pout.println("public bean " + rview.getRviewName() + " {");
		for (int j = 0; j < rview.getPropertyCount(); j++) {
		    PropertyDefinition property = rview.getProperty(j);
		    pout.println("  property " + property.getPropertyType() +
				 " " + property.getPropertyName() + ";");
		}
		// Each relationship becomes one more bean property of type RelationalView, after the
		// column properties.
		for (int j = 0; j < rview.getRelationshipCount(); j++) {
		    RelationshipDefinition relationship = 
			rview.getRelationship(j);
		    pout.println("  property RelationalView " +
				 relationship.getRelationshipName() + 
				 ";");
		}
		pout.println("}");
		pout.println();
	    }
	} finally {
	    if (fout != null) {
		fout.close();
	    }
	}
    }

    //
    // Convert an integer representation of a JDBC type into
    // a String to use in specifying the type of an Rview
    // property.
    //
    String jdbcTypeToString(int pType) {
	switch (pType) 
	{
	case Types.BIT:
	    return "BIT";
	case Types.TINYINT:
	    return "TINYINT";
	case Types.SMALLINT:
	    return "SMALLINT";
	case Types.INTEGER:
	    return "INTEGER";
	case Types.BIGINT:
	    return "BIGINT";
	case Types.FLOAT:
	    return "FLOAT";
	case Types.REAL:
	    return "REAL";
	case Types.DOUBLE:
	    return "DOUBLE";
	case Types.NUMERIC:
	    return "NUMERIC";
	case Types.DECIMAL:
	    return "DECIMAL";
	case Types.CHAR:
	    return "CHAR";
	case Types.VARCHAR:
	    return "VARCHAR";
	case Types.LONGVARCHAR:
	    return "LONGVARCHAR";
	case Types.DATE:
	    return "DATE";
	case Types.TIME:
	    return "TIME";
	case Types.TIMESTAMP:
	    return "TIMESTAMP";
	case Types.BINARY:
	    return "BINARY";
	case Types.VARBINARY:
	    return "VARBINARY";
	case Types.LONGVARBINARY:
	    return "LONGVARBINARY";
	case Types.BLOB:
	    return "BLOB";
	case Types.CLOB:
	    return "CLOB";
	// Unlisted type codes are written as OTHER in the .rvw file and get Object as their bean type.
	default:
	    return "OTHER";
	}
    }

    //
    // Convert an integer representation of a JDBC type into
    // a Java type, based on whether the column is nullable.
    //
    String jdbcTypeToPropertyType(int pType, boolean pNullable) {
	switch (pType)
	{
	case Types.BIT:
	    return pNullable ? "Boolean" : "boolean";
	case Types.TINYINT:
	    return pNullable ? "Byte" : "byte";
	case Types.SMALLINT:
	    return pNullable ? "Short" : "short";
	case Types.INTEGER:
	    return pNullable ? "Integer" : "int";
	case Types.BIGINT:
	    return pNullable ? "Long" : "long";
	case Types.FLOAT:
	    // JDBC FLOAT is double precision, so it maps to double. REAL is single precision and maps
	    // to float.
	    return pNullable ? "Double" : "double";
	case Types.REAL:
	    return pNullable ? "Float" : "float";
	case Types.DOUBLE:
	    return pNullable ? "Double" : "double";
	case Types.NUMERIC:
	    // Nullability only matters for the primitive cases. The remaining types are already
	    // reference types.
	    return "BigDecimal";
	case Types.DECIMAL:
	    return "BigDecimal";
	case Types.CHAR:
	    return "String";
	case Types.VARCHAR:
	    return "String";
	case Types.LONGVARCHAR:
	    return "String";
	case Types.DATE:
	    return "Date";
	case Types.TIME:
	    return "Time";
	case Types.TIMESTAMP:
	    return "Timestamp";
	case Types.BINARY:
	    return "byte []";
	case Types.VARBINARY:
	    return "byte []";
	case Types.LONGVARBINARY:
	    return "byte []";
	case Types.BLOB:
	    return "byte []";
	case Types.CLOB:
	    return "String";
	default:
	    return "Object";
	}
    }

    /**
     * Convert the first character of pVal to uppercase and return the result
     * @param pVal String to convert
     * @return String with first character capitalized
     */
    static String capitalize(String pVal) {
	// An empty string is returned unchanged. pVal must not be null.
	if (pVal.length() <= 0) {
	    return pVal;
	}
	StringBuffer buf = new StringBuffer();
	buf.append(Character.toUpperCase(pVal.charAt(0)));
	if (pVal.length() > 1) {
	    buf.append(pVal.substring(1));
	}
	return buf.toString();
    }

    /**
     * Convert table name into rview name, by dropping underscores and
     * capitalizing the words that reside between underscores.  For
     * example, access_control should be converted to AccessControl.
     */
    static String tableNameToRviewName(String pTableName) {
	String[] words = 
	    StringUtils.splitStringAtCharacter(pTableName, '_');
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < words.length; i++) {
	    String word = words[i];
	    // Empty pieces are skipped, so access__control and access_control both give AccessControl.
	    // Every piece is lowercased first, so ORDER_ITEM gives OrderItem.
	    if (word.length() > 0) {
		buf.append(capitalize(word.toLowerCase()));
	    }
	}
	return buf.toString();
    }

    /**
     * Convert RviewName into a relationship name by lowercasing the
     * first letter.  For example, AccessControl should be converted
     * to accessControl.
     */
    static String rviewNameToRelationshipName(String pRviewName) {
	// An empty name is returned unchanged. For example, OrderItem gives orderItem.
	if (pRviewName.length() <= 0) {
	    return pRviewName;
	}
	StringBuffer buf = new StringBuffer();
	buf.append(Character.toLowerCase(pRviewName.charAt(0)));
	if (pRviewName.length() > 1) {
	    buf.append(pRviewName.substring(1));
	}
	return buf.toString();
    }

    /**
     * Convert column name into property name, by dropping underscores
     * and capitalizing the words that reside between underscores.  
     * Unlike tableNameToRviewName(), the first word should be 
     * lowercase.  For example, ACCT_NAME should be converted
     * to acctName.
     */
    static String columnNameToPropertyName(String pColumnName) {
	String[] words = 
	    StringUtils.splitStringAtCharacter(pColumnName, '_');
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < words.length; i++) {
	    String word = words[i];
	    if (word.length() > 0) {
		// Only the first piece stays all lowercase. For example, ACCT_NAME becomes acctName. If
		// the first piece is empty, as with a leading underscore, the next piece is still
		// capitalized: _ACCT_NAME becomes AcctName.
		if (i == 0) {
		    buf.append(word.toLowerCase());
		} else {
		    buf.append(capitalize(word.toLowerCase()));
		}
	    }
	}
	return buf.toString();
    }

    /**
     * Create a subview name out of property names by 
     * joining property names with "And" and prepending the word 
     * "by".  Capitalization should follow standard conventions.  
     * So, property 1st, 2nd, and 3rd should be converted into a 
     * subview name of by1stAnd2ndAnd3rd.
     */
    static String propertyNamesToSubviewName(String[] pPropertyNames) {
	// For example, ["acctName", "id"] gives byAcctNameAndId. An empty array gives just "by".
	StringBuffer buf = new StringBuffer();
	buf.append("by");
	for (int i = 0; i < pPropertyNames.length; i++) {
	    if (i > 0) {
		buf.append("And");
	    }
	    buf.append(capitalize(pPropertyNames[i]));
	}
	return buf.toString();
    }


    /**
     * Entry point when run from the command line.
     */
    public static void main(String[] args) 
	throws ClassNotFoundException, SQLException, IOException 
    {
	//
	// Initialize local variables to hold arguments passed
	// in on command line
	//
	String catalog = null;
	String packageName = null;
	String outputDirectory = null;
	String[] tabletype = null;
	String[] table = null;
	String schema = null;
	String driverClass = null;
	String url = null;
	String user = null;
	String password = null;
	boolean subviews = true;
	boolean generateClass = false;
	boolean verbose = false;
	int argNum = 0;
        boolean lowerDBNames = false;

	//
	// And now loop through all command line arguments
	//
	while (argNum < args.length) {
	    String flag = null;
	    try {
		// flag is the current command line arg
		flag = args[argNum++];

		// Every option except -verbose consumes the next argument as its value. Reading past the
		// end is caught below.
		if (flag.equals("-d")) {
		    outputDirectory = args[argNum++];
		} else if (flag.equals("-driver")) {
		    driverClass = args[argNum++];
		} else if (flag.equals("-url")) {
		    url = args[argNum++];
		} else if (flag.equals("-user")) {
		    user = args[argNum++];
		} else if (flag.equals("-password")) {
		    password = args[argNum++];
		} else if (flag.equals("-catalog")) {
		    catalog = args[argNum++];
		} else if (flag.equals("-schema")) {
		    schema = args[argNum++];
		} else if (flag.equals("-table")) {
		    String tablearg = args[argNum++];
		    table = StringUtils.splitStringAtCharacter(tablearg, ',');
		} else if (flag.equals("-tabletype")) {
		    String tabletypearg = args[argNum++];
		    tabletype = StringUtils.splitStringAtCharacter(tabletypearg, ',');
		} else if (flag.equals("-package")) {
		    packageName = args[argNum++];
		} else if (flag.equals("-verbose")) {
		    verbose = true;
		} else if (flag.equals("-subviews")) {
		    // Boolean.valueOf yields true only for "true" in any case. Any other value turns the
		    // option off.
		    subviews = Boolean.valueOf(args[argNum++]).booleanValue();
		} else if (flag.equals("-generateclass")) {
		    generateClass = Boolean.valueOf(args[argNum++]).booleanValue();
                } else if (flag.equals("-lowerdbnames")) {
                    lowerDBNames = Boolean.valueOf(args[argNum++]).booleanValue();
		} else {
		    System.err.println("Unknown option " + flag);
		    printUsage();
		    System.exit(-1);
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		System.err.println("Must specifiy a value for option " + flag);
		printUsage();
		System.exit(-1);
	    }
	}

	//
	// driverClass and url are required
	//
	if (driverClass == null || 
	    url == null) 
	{
	    // Both are required because createConnection loads the driver class and connects with the
	    // URL.
	    printUsage();
	    System.exit(-1);
	}

	//
	// Now that we've parsed the command line arguments we can execute
	//
	Jdbc2rview jdbc2rview = new Jdbc2rview(outputDirectory,
					       driverClass,
					       url,
					       user,
					       password,
					       catalog,
					       schema,
					       table,
					       tabletype,
					       packageName,
					       verbose,
					       subviews,
					       generateClass,
                                               lowerDBNames);
	jdbc2rview.convertJDBCToRview();
    }

    /**
     * Prints out the usage for this class, which is only run from the
     * command line
     */
    public static void printUsage() {
	// Print instructions for enumerating command line options
	System.err.println("Usage: java atg.rview.Jdbc2rview [-options]");
	System.err.println(" ");
	System.err.println("where options include:\n");
	System.err.println("  -d <output directory>         directory to which resulting Rviews.rvw\n                                and Beans.bmf files should be written\n                                (default is current working directory)\n");
	System.err.println("  -driver <driver class>        JDBC driver class\n");
	System.err.println("  -url <URL>                    JDBC URL\n");
	System.err.println("  -user <user name>             Database username\n");
	System.err.println("  -password <password>          Database password\n");
	System.err.println("  -catalog <catalog>            Catalog of tables to use\n                                (default is all catalogs)\n");
	System.err.println("  -schema <schema>              Schema to use (default is all\n                                schemas in catalog)\n");
	System.err.println("  -table <tablename,tablename,...>      Tables to use (default is all\n                                        tables in schema)\n");
	System.err.println("  -tabletype <tabletype,tabletype,...>  Table types to use - examples are\n                                        TABLE, VIEW, SYSTEM TABLE, etc.\n                                        (default is all table types)\n");
	System.err.println("  -package <packagename>        The package name of the resulting\n                                beans (default is none)\n");
	System.err.println("  -verbose                      Report progress\n");
	System.err.println("  -subviews <true|false>        If true create subviews (default is true)\n");
	System.err.println("  -generateclass <true|false>   If true, use the \"generate class\"\n                                construct to direct rviews to create\n                                anonymous classes (default is false)\n");
        System.err.println("  -lowerdbnames <true|false>    If true lower case all the names\n                                from the DB (table and column names)\n                                (default is false)\n");
	System.err.println("Options -driver and -url are required\n");
    }

}
