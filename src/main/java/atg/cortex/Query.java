package atg.cortex;

import java.util.Vector;

/**
 * Class used to hold a query in a non-database specific form.
 * A collection of ColumnProperties are stored by adding them to the
 * query.
 * @see Property
 * @see ColumnProperty
 * @see PropertyList
 * @see ResultSetProcessor
 **/
public class Query extends ResultSetProcessor 
{
  /** Class version string **/
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/Query.java#2 $$Change: 651448 $";

  /**
   * The names of the tables in this query
   **/
  String[] mTableNames;

  /**
   * The select statement that corresponds to this query
   **/
  String mSelectStatement;

  /**
   * Constructor
   **/
  public Query()
  {
    super();
  }

  /**
   * Adds a column property to this list.
   **/
  public synchronized void addColumnProperty(ColumnProperty pProperty) 
  {
    // The cast in getColumnProperty assumes every entry was added as a ColumnProperty.
    addProperty(pProperty);
  }

  /**
   * Adds a collection of column properties to this list.
   **/
  public void addColumnProperties(ColumnProperty[] pProperties) 
  {
    for (int i = 0; i < pProperties.length; i++) {
      addColumnProperty(pProperties[i]);
    }
  }

  /**
   * Returns the number of properties in this list.
   **/
  public int getColumnPropertyCount() 
  {
    return getPropertyCount();
  }

  /**
   * Returns the property at the specified index.
   **/
  public ColumnProperty getColumnProperty(int pIndex) 
  {
    return (ColumnProperty) getProperty(pIndex);
  }

  /**
   * Returns the array of properties in this list.
   **/
  public ColumnProperty[] getColumnProperties() 
  {
    // This returns a fresh copy, unlike getProperties, so changes to the array do not affect the
    // query.
    ColumnProperty[] ret = new ColumnProperty[mPropertyCount];
    System.arraycopy(mProperties,0,ret,0,mPropertyCount);
    return ret;
  }

  //-------------------------------------
  // Query functions
  //-------------------------------------

  /**
   * Returns the names of the tables used by the column properties.
   **/
  public String[] getTableNames()
  {
    synchronized (this) {
      // Names are built once, keep first-seen order, and have duplicates removed with equals.
      // Properties added later are not reflected.
      if (mTableNames == null) {
        // Construct a list of different table names 
        Vector v = new Vector();
        int len = getColumnPropertyCount();
        for (int i = 0; i < len; i++) {
          ColumnProperty cp = getColumnProperty(i);
          if (cp != null) {
            String tableName = cp.getTableName();
            if (!v.contains(tableName))
              v.addElement(tableName);
          }
        }
        String[] ret = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
          ret[i] = (String) v.elementAt(i);
        mTableNames = ret;
      }
    }
    return mTableNames;
  }

  /**
   * Returns the first of the different table names in the column properties.
   **/
  public String getTableName()
  {
    String[] s = getTableNames();
    if (s != null && s.length >= 1)
      return s[0];
    else
      return null;
  }

  /**
   * Returns the select statement for this query.
   **/
  public String getSelectStatement()
  {
    // The statement is built once, under the lock, and never regenerated. Add all columns before
    // the first call.
    if (mSelectStatement == null) {
      synchronized (this) {
        // Since the select statement never changes once it is created, only
        // check for the creation and set of the statement once through here.
        if (mSelectStatement == null) {
          // Construct the select statement
          StringBuffer buf = new StringBuffer();
          buf.append("SELECT ");    
          // Columns are emitted in property order. Property i must be select column i+1, because
          // processResultSetRow reads column i+1 for property i.
          for (int i = 0; i < getColumnPropertyCount(); i++) {
            ColumnProperty cp = getColumnProperty(i);
            if (cp != null) {
              if (i > 0) buf.append(',');
              buf.append(cp.getFullColumnName());
            }
          }
          // Each distinct table is listed once, separated by commas, and no join condition is
          // added. For example, columns from T1 and T2 give "SELECT <c0>,<c1> FROM T1,T2".
          buf.append(" FROM ");
          String[] tableNames = getTableNames();
          for (int i = 0; i < tableNames.length; i++) {
            if (i > 0) buf.append(',');
            buf.append(tableNames[i]);
          }
          mSelectStatement = buf.toString();
        }
      }
    }
    return mSelectStatement;
  }
}
