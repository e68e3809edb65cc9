package atg.adapter.gsa;

/**
 * The columns of a table being defined, with the type names of the database they are created
 * in.
 */
public class TableColumns
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/TableColumns.java#2 $$Change: 651448 $";

  DatabaseTableInfo mDatabaseTableInfo;

  public TableColumns(DatabaseTableInfo pDatabaseTableInfo) {
    mDatabaseTableInfo = pDatabaseTableInfo;
  }

  public DatabaseTableInfo getDatabaseTableInfo() {
    return mDatabaseTableInfo;
  }
}
