package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLInsert;
import atg.adapter.gsa.SQLUpdate;
import atg.adapter.gsa.TableSQLInsertExtension;
import atg.repository.CompositeKey;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Workspace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class VersionTableSQLInsertExtension implements TableSQLInsertExtension {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionTableSQLInsertExtension.java#2 $$Change: 651448 $";

  private GSAPropertyDescriptor mDstIDPropertyDescriptor;
  GSAPropertyDescriptor mAssetVersionProperty;

  // Name of the multi asset version column
  String mMultiAssetVersionColumnName;

  private GSAPropertyDescriptor mSourceIDPropertyDescriptor;

  public VersionTableSQLInsertExtension(String pMultiAssetVersionColumnName, GSAPropertyDescriptor pAssetVersionProperty,
      GSAPropertyDescriptor pSourceIDPropertyDescriptor, GSAPropertyDescriptor pDstIDPropertyDescriptor) {
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
    mAssetVersionProperty = pAssetVersionProperty;
    this.mSourceIDPropertyDescriptor = pSourceIDPropertyDescriptor;
    this.mDstIDPropertyDescriptor = pDstIDPropertyDescriptor;
  }

  public void setAssetVersionProperty(GSAPropertyDescriptor pAssetVersionProperty) {
    mAssetVersionProperty = pAssetVersionProperty;
  }

  public void setMultiAssetVersionColumnName(String pMultiAssetVersionColumnName) {
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
  }

  /**
   * Return null as we are not wanting to modify the {@link SQLInsert}.
   */
  public Map getOpposingValues(GSAPropertyDescriptor pPd, Object pValue) throws SQLException {
    return null;
  }

  /**
   * This method add the currentMultiAssetVersion column in the SQLInsert.
   */
  public int addColumns(SQLInsert pInsert, GSAPropertyDescriptor pPropertyDescriptor) {
    // With no multi asset version column configured, no column is added and addParameters writes
    // nothing.
    if (mMultiAssetVersionColumnName != null) {
      pInsert.addColumnValue(mMultiAssetVersionColumnName, null, mAssetVersionProperty.getJDBCTypes()[0]);
    }
    return -2;
  }

  /**
   * This method add the currentMultiAssetVersion value.
   */
  public int addParameters(GSAId pItemId, GSAPropertyDescriptor pPropertyDescriptor, SQLInsert pInsert, Object pValue, Map pOpposingValues)
      throws SQLException {
    Object value = pValue;
    CompositeKey ck;
    GSAPropertyDescriptor propertyBeingChanged = pPropertyDescriptor;    

    if (mMultiAssetVersionColumnName != null) {
      /*
       * If this is not the source id property, take the property value from the dst id property
       */
      if (!isSourceIdProperty(pPropertyDescriptor)) {
        propertyBeingChanged = mDstIDPropertyDescriptor;
        value = getDstIdPropertyValue(pItemId);
      }

      if (pPropertyDescriptor.isLoggingDebug()) {
        pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName() + ". IN",
            6);
      }

      // A null value leaves the column's parameter untouched and still returns -2.
      if (value != null) {
        if (value instanceof CompositeKey) {
          ck = (CompositeKey) value;
        } else {
          ck = propertyBeingChanged.toGSAId(value);
        }
        // Keys whose length differs from the property's column count are used as is. They must
        // then hold the version at index getColumnCount().
        if (ck.getValueCount() == propertyBeingChanged.getColumnCount()) {
          try {
            VersionItemDescriptor versionItemDescriptor = (VersionItemDescriptor) propertyBeingChanged.getPropertyItemDescriptor();
            VersionRepository verRep = (VersionRepository) versionItemDescriptor.getRepository();
            RepositoryItem item = getVersionItem(verRep, versionItemDescriptor, ck);
            if (item != null) {
              value = ((GSAItemDescriptor) propertyBeingChanged.getItemDescriptor()).stringToRawId(item.getRepositoryId());
            } else {
              // skip the sql if we are not on the primary table
              if (!pInsert.getTable().isPrimaryTable()) {
                if (pPropertyDescriptor.isLoggingDebug()) {
                  pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName()
                      + ". SKIP_SQL", 6);
                }
                return -1;
              } else {
                value = null;
              }
              // on the primary table the column is included but set to null.
            }
          } catch (RepositoryException e) {
            throw new SQLException(e.toString());
          }
          // Null here when the primary-table path cleared the value; the null test below handles
          // that case.
          ck = (CompositeKey) value;
        }
        if (value == null) {
          // The null is typed as Object so the call binds to the setParameter overload taking an
          // Object.
          Object NULL = null;
          pInsert.setParameter(pInsert.getColumns().indexOf(mMultiAssetVersionColumnName), NULL);
        } else {
          pInsert.setParameter(pInsert.getColumns().indexOf(mMultiAssetVersionColumnName),
              ck.getValues()[propertyBeingChanged.getColumnCount()]);
        }
        if (pPropertyDescriptor.isLoggingDebug()) {
          pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName() + ". OUT. "
              + "added " + mMultiAssetVersionColumnName + " = "
              + (value == null ? null : ck.getValues()[propertyBeingChanged.getColumnCount()]),
              6);
        }
      }
    }
    return -2;
  }

  /*
   * Helper method to extract dstIdPropertyValue from a repository item with a given itemId
   */
  private Object getDstIdPropertyValue(GSAId pItemId) throws SQLException {
    VersionItemDescriptor versionItemDescriptor = ((GSAItemDescriptor) mDstIDPropertyDescriptor.getItemDescriptor())
        .getVersionDescriptorWrapper();

    VersionRepository verRep = (VersionRepository) versionItemDescriptor.getRepository();
    Object value = null;

    try {
      // The version id is converted to its history id before the version item is looked up in the
      // current development line.
      RepositoryItem item = getVersionItem(verRep, versionItemDescriptor, versionItemDescriptor.convertVersionIdToHistoryId(pItemId));
      value = item.getPropertyValue(mDstIDPropertyDescriptor.getName());
    } catch (RepositoryException e) {
      throw new SQLException(e.toString());
    }
    return value;
  }

  /**
   * This returns the version item out of the history item that is mapped to the composite key.
   * 
   * @param verRep
   * @param versionItemDescriptor
   * @param ck
   * @return the versionItem
   * @throws RepositoryException 
   */

  RepositoryItem getVersionItem(VersionRepository verRep, VersionItemDescriptor versionItemDescriptor, CompositeKey ck) throws RepositoryException {
    RepositoryItem item = versionItemDescriptor.getVersionItem((GSAId) ck, false, verRep.getCurrentMutableDevelopmentLine(),
        verRep.getCurrentMutableDevelopmentLine() instanceof Workspace, false);
    return item;
  }

  /**
   * This method converts the insert to an update and executes it.
   */
  public int execute(SQLInsert pInsert, Connection pConnection) throws SQLException {
    int result = -2;
    SQLUpdate update = VersionUtils.convertInsertToUpdate(pInsert, new String[]{
      mMultiAssetVersionColumnName
    });
    int updated = update.executeUpdate(pConnection);
    if (updated > 0) {
      result = -1;
    }
    return result;
  }

  /**
   * Returns true if the passed property is a GSA id whose property item descriptor is related
   * to the item descriptor of mSourceIDPropertyDescriptor.
   */
  private boolean isSourceIdProperty(GSAPropertyDescriptor pPropertyDescriptor) {
    boolean isSrcIdProp = false;
    RepositoryItemDescriptor srcIdPropItemDescr;
    RepositoryItemDescriptor dstIdPropItemDescr;
    // A non-GSA-id property, or a null descriptor on either side, counts as not the source id. The
    // destination id path is then used.
    if (pPropertyDescriptor.isGSAId() && (srcIdPropItemDescr = mSourceIDPropertyDescriptor.getItemDescriptor()) != null &&
        (dstIdPropItemDescr = pPropertyDescriptor.getPropertyItemDescriptor()) != null) {
      // Related in either direction of the instance relation, so a subtype on either side still
      // matches.
      isSrcIdProp = srcIdPropItemDescr.areInstances(dstIdPropItemDescr) || dstIdPropItemDescr.areInstances(srcIdPropItemDescr);         
    } 
    return isSrcIdProp;
  }
}
