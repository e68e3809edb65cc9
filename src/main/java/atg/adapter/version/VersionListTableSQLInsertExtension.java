/*
 * Extends SQL inserts into a list table of versioned references so that each row also stores the
 * referenced item's asset version. addColumns adds that column with a null value. addParameters
 * fills its parameter from the referenced key, first looking up the version item in the current
 * mutable development line when the key lacks a version part. execute then runs the insert's
 * values again as an update of just that column. addColumns must run before addParameters, since
 * the parameter slot is found by the column's position in the insert.
 */
package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLInsert;
import atg.adapter.gsa.SQLUpdate;
import atg.adapter.gsa.TableSQLInsertExtension;
import atg.repository.CompositeKey;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Workspace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class VersionListTableSQLInsertExtension
  implements TableSQLInsertExtension
{

  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionListTableSQLInsertExtension.java#2 $$Change: 651448 $";

  /**
   * Supplies the JDBC type for the version column; only its first type is used.
   */
  GSAPropertyDescriptor mAssetVersionProperty;
  String mMultiAssetVersionColumnName;

  public VersionListTableSQLInsertExtension(String pMultiAssetVersionColumnName, GSAPropertyDescriptor pAssetVersionProperty) {
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
    mAssetVersionProperty = pAssetVersionProperty;
  }

  public void setAssetVersionProperty(GSAPropertyDescriptor pAssetVersionProperty) {
    mAssetVersionProperty = pAssetVersionProperty;
  }

  public void setMultiAssetVersionColumnName(String pMultiAssetVersionColumnName) {
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
  }

  public Map getOpposingValues(GSAPropertyDescriptor pPd, Object pValue) throws SQLException {
    // No opposing values are produced for any property.
    return null;
  }
  
  public int addColumns(SQLInsert pInsert, GSAPropertyDescriptor pPropertyDescriptor)
  {
    // Add this column so that the value doesn't get set to null.  The value will be set in the execute method
    // in an update of the inserted properties
    pInsert.addColumnValue(mMultiAssetVersionColumnName,
                           null,
                           mAssetVersionProperty.getJDBCTypes()[0]);
    return -2;
  }

  public int addParameters(GSAId pItemId, GSAPropertyDescriptor pPropertyDescriptor, 
      SQLInsert pInsert, Object pValue, Map pOpposingValues) throws SQLException 
  {
    Object value = pValue;
    // Properties that are not id-valued, or a missing column name, fall through to return -2
    // without touching the insert.
    if ((mMultiAssetVersionColumnName != null) && pPropertyDescriptor.isGSAId())
    {
      if (pPropertyDescriptor.isLoggingDebug()) {
        pPropertyDescriptor.logDebug(this.getClass() + 
            " version sql table extension for property : " + 
            pPropertyDescriptor.getName() + ". IN", 6);
      }
      
      CompositeKey ck;
      if (value instanceof CompositeKey)
        ck = (CompositeKey) value;
      else 
        ck = pPropertyDescriptor.toGSAId(value);

      // When the key holds only the relationship's own values, look up the
      // version item to obtain the full key including the asset version.
      if (ck.getValueCount() == pPropertyDescriptor.getColumnCount()) {
        try {
          VersionItemDescriptor versionItemDescriptor = (VersionItemDescriptor) pPropertyDescriptor.getComponentItemDescriptor();
          VersionRepository verRep = (VersionRepository)versionItemDescriptor.getRepository();
          RepositoryItem item = getVersionItem(verRep, versionItemDescriptor, ck);
          // No version item matches the key in the current mutable development line, so -1 is
          // returned before any parameter is set.
          if (item == null) {
            if (pPropertyDescriptor.isLoggingDebug()){
              pPropertyDescriptor.logDebug(this.getClass() + 
                  " version sql table extension for property : " + 
                  pPropertyDescriptor.getName() + ". SKIP_SQL", 6);
            }
            return -1;            
          }
          // convert the version item's id into its raw composite key
          value = versionItemDescriptor.getWrappedDescriptor().stringToRawId(item.getRepositoryId());
        }
        catch (RepositoryException e)
        {
          // Only the text of the repository exception is kept; it is not attached as the cause.
          throw new SQLException(e.toString());            
        }
        ck = (CompositeKey) value;
      } 
      
      // The key holds the property's own id columns first and the asset version right after them,
      // so with one id column the key [x, 3] supplies 3 from index 1.
      Object [] values = ck.getValues();
      // The slot is the one addColumns reserved under the version column's name.
      pInsert.setParameter(pInsert.getColumns().indexOf(mMultiAssetVersionColumnName), values[pPropertyDescriptor.getColumnCount()]);
      if (pPropertyDescriptor.isLoggingDebug())
        pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + 
            pPropertyDescriptor.getName() + ". OUT. " + 
            "added " + mMultiAssetVersionColumnName  + " = " 
            + values[pPropertyDescriptor.getColumnCount()], 6);
    }
    
    return -2;
  } 
  
  public int execute(SQLInsert pInsert, Connection pConnection) throws SQLException {
    // Builds an update of only the version column from the insert and runs it; -1 is returned when
    // at least one row changed and -2 when none did.
    SQLUpdate update = VersionUtils.convertInsertToUpdate(pInsert, new String []{mMultiAssetVersionColumnName});
    int updated = update.executeUpdate(pConnection);
    // Logging goes through the table's first property descriptor, and only when it is present.
    if ((pInsert.getTable().getPropertyDescriptors()[0] != null) &&
        (pInsert.getTable().getPropertyDescriptors()[0].isLoggingDebug()))
    {
      pInsert.getTable().getPropertyDescriptors()[0].logDebug(this.getClass() + 
          " version sql table extension for property : " + 
          pInsert.getTable().getPropertyDescriptors()[0].getName() + ". Issued update SQL. Updated " + updated + " rows", 6);
    
    }
    if (updated > 0)
      return -1;
    else
      return -2;
  }
  
  RepositoryItem getVersionItem(VersionRepository verRep, 
      VersionItemDescriptor versionItemDescriptor,
      CompositeKey ck) throws RepositoryException {
    // The lookup uses the current mutable development line and tells the descriptor whether that
    // line is a Workspace; the other two flags are false.
    RepositoryItem item = versionItemDescriptor.getVersionItem((GSAId)ck, 
        false, verRep.getCurrentMutableDevelopmentLine(), 
        verRep.getCurrentMutableDevelopmentLine() instanceof Workspace, false);
    return item;    
  }
}
