package atg.adapter.version;

import atg.adapter.gsa.ArrayTable;
import atg.adapter.gsa.ChangeAwareList;
import atg.adapter.gsa.ChangeAwareMap;
import atg.adapter.gsa.ChangeAwareSet;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.ListTable;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.MapTable;
import atg.adapter.gsa.SQLInsert;
import atg.adapter.gsa.SQLUpdate;
import atg.adapter.gsa.SetTable;
import atg.adapter.gsa.TableSQLInsertExtension;
import atg.repository.CompositeKey;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * This TableSQLInsertExtension is used to track version specific information when a multi is being persisted.
 * The value of the multi asset version column is set only when the property is a GSA id.
 * The process of adding a relationship creates an entry in the (multi)asset_version column.
 */
public class VersionSetTableSQLInsertExtension
    implements
      TableSQLInsertExtension {
  /**
   * Identifies this class's revision; it is not read anywhere in this class.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionSetTableSQLInsertExtension.java#2 $$Change: 651448 $";

  /**
   * Only the JDBC type of its first column is used, to type the multi asset version column in
   * addColumns.
   */
  GSAPropertyDescriptor mAssetVersionProperty;
  // Name of the multi asset version column
  String mMultiAssetVersionColumnName;
  VersionItemDescriptor mVersionDescriptor;
  /**
   * The property on the opposing item that holds the other side of the relationship. When it is
   * null or stored in a SetTable, no index or key column is written.
   */
  GSAPropertyDescriptor mSharedProperty;

  public VersionSetTableSQLInsertExtension(String pMultiAssetVersionColumnName, GSAPropertyDescriptor pAssetVersionProperty,
      GSAPropertyDescriptor pSharedProperty, VersionItemDescriptor pVersionDescriptor) {
    mAssetVersionProperty = pAssetVersionProperty;
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
    mSharedProperty = pSharedProperty;
    mVersionDescriptor = pVersionDescriptor;
  }

  public void setAssetVersionProperty(GSAPropertyDescriptor pAssetVersionProperty) {
    mAssetVersionProperty = pAssetVersionProperty;
  }

  public void setMultiAssetVersionColumnName(String pMultiAssetVersionColumnName) {
    mMultiAssetVersionColumnName = pMultiAssetVersionColumnName;
  }

  public void setVersionDescriptor(VersionItemDescriptor pVersionDescriptor) {
    mVersionDescriptor = pVersionDescriptor;
  }

  public void setSharedProperty(GSAPropertyDescriptor pSharedProperty) {
    mSharedProperty = pSharedProperty;
  }

  /**
   * This returns a map of the opposing items of the specified set value and the value of the
   * <i>shared property</i> on each of them. Nothing is returned if the shared property is missing or
   * is itself stored in a set table.
   * 
   * @param pPropertyDescriptor
   * @param pValue
   * @return a map containing the ids of the opposing items and their corresponding shared property value, or null if empty.
   * @throws SQLException
   */
  public Map getOpposingValues(GSAPropertyDescriptor pPropertyDescriptor, Object pValue) throws SQLException {
    // One entry per opposing item. It is keyed by the same raw id that addParameters derives, so
    // the lookup there hits the same entry.
    Map opposingValues = new HashMap();
    // A SetTable has no index or key column to fill, so there is nothing worth prefetching.
    if (mSharedProperty == null || mSharedProperty.getTable() instanceof SetTable) {
      return null;
    }
    Set values = (Set) pValue;
    Iterator valueIter = values.iterator();
    while (valueIter.hasNext()) {
      Object value = valueIter.next();

      CompositeKey ck;
      // Elements that are not GSA ids, or that arrive with no version column configured, are
      // ignored and add no entry.
      if (pPropertyDescriptor.isGSAId()) {
        if (mMultiAssetVersionColumnName != null) {
          if (value instanceof CompositeKey) {
            ck = (CompositeKey) value;
          } else {
            ck = pPropertyDescriptor.toGSAId(value);
          }
          // Only keys carrying exactly the property's own columns are resolved to a version item.
          // A key of any other length is skipped here.
          if (ck.getValueCount() == pPropertyDescriptor.getColumnCount()) {
            try {
              VersionItemDescriptor versionItemDescriptor = (VersionItemDescriptor) pPropertyDescriptor.getComponentItemDescriptor();
              VersionRepository verRep = (VersionRepository) versionItemDescriptor.getRepository();

              RepositoryItem item = getVersionItem(verRep, versionItemDescriptor, ck);
              // An item with no version item in the current development line gets no entry, and
              // addParameters skips its row.
              if (item != null) {
                value = versionItemDescriptor.getWrappedDescriptor().stringToRawId(item.getRepositoryId());
                // retrieve the property value
                Object sharedPropertyValue = getPropertyValueInContext(verRep, item, mSharedProperty);
                opposingValues.put(value, sharedPropertyValue);
              }
            } catch (RepositoryException e) {
              // Rethrown as SQLException so the SQL path only handles one checked exception type.
              throw new SQLException(e.toString());
            }
          }
        }
      }
    }
    // Callers get null rather than an empty map and must test for it.
    return (opposingValues.isEmpty() ? null : opposingValues);
  }

  /**
   * This method add the list/array/map index column, if required. It also adds the current multiAssetVersion column.
   * 
   * @param pInsert - the SQLInsert to modify
   * @param pPropertyDescriptor - the table property descriptor
   * @return always -2.
   */
  public int addColumns(SQLInsert pInsert, GSAPropertyDescriptor pPropertyDescriptor) {
    // Only add the INDEX column if the that's our own shared property table type.
    if (mSharedProperty != null && (mSharedProperty.getTable() instanceof ListTable || mSharedProperty.getTable() instanceof MapTable)) {
      // set the order column to null
      pInsert.addColumnValue(mSharedProperty.getTable().getMultiColumnName(), null);
    }
    // Added with a null value; addParameters later finds its parameter position by column name. It
    // must run before addParameters.
    pInsert.addColumnValue(mMultiAssetVersionColumnName, null, mAssetVersionProperty.getJDBCTypes()[0]);
    // -2 is the only value returned here.
    return -2;
  }

  /**
   * This method inserts the array/list position/key and multi asset version values in the sql.
   * 
   * @param pItemId - the ID of the item that is being modified
   * @param pPropertyDescriptor - the property name and descriptor
   * @param pInsert - the SQLInsert to modify
   * @param pValue - the collection that needs to be converted.
   * @param pOpposingValues - a map containing the ids of the opposing items and their corresponding shared property value.
   * @return -1 if the sql is to be skipped, otherwise -2.
   * @throws SQLException If an SQL exception is generated
   */
  @SuppressWarnings("unchecked")
  public int addParameters(GSAId pItemId, GSAPropertyDescriptor pPropertyDescriptor, SQLInsert pInsert, Object pValue, Map pOpposingValues)
      throws SQLException {

    Object value = pValue;
    // -2 lets the insert proceed; -1 tells the caller to skip this row's SQL.
    int result = -2;

    CompositeKey ck;
    if (mMultiAssetVersionColumnName != null && pPropertyDescriptor.isGSAId()) {
      if (pPropertyDescriptor.isLoggingDebug()) {
        pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName() + ". IN",
            6);
      }

      if (value instanceof CompositeKey) {
        ck = (CompositeKey) value;
      } else {
        ck = pPropertyDescriptor.toGSAId(value);
      }
      // A key of any other length skips resolution. It is then used as is at the final
      // setParameter and must hold a value at index getColumnCount().
      if (ck.getValueCount() == pPropertyDescriptor.getColumnCount()) {
        try {
          VersionItemDescriptor versionItemDescriptor = (VersionItemDescriptor) pPropertyDescriptor.getComponentItemDescriptor();
          VersionRepository verRep = (VersionRepository) versionItemDescriptor.getRepository();
          RepositoryItem item = getVersionItem(verRep, versionItemDescriptor, ck);
          if (item != null) {
            value = versionItemDescriptor.getWrappedDescriptor().stringToRawId(item.getRepositoryId());
            if (mSharedProperty != null && !(mSharedProperty.getTable() instanceof SetTable)) {
              // retrieve the property value
              Object sharedPropertyValue = null;
              if (pOpposingValues != null) {
                // The prefetched map may miss the item or hold a null value; either way the value
                // is loaded directly below.
                sharedPropertyValue = pOpposingValues.get(value);
              }
              if (sharedPropertyValue == null) {
                sharedPropertyValue = getPropertyValueInContext(verRep, item, mSharedProperty);
              }
              boolean sameDescriptorSharedProperty = mSharedProperty.getItemDescriptor().equals(pPropertyDescriptor.getItemDescriptor());
              if (mSharedProperty.getTable() instanceof ListTable) {
                int indexOfPropertyValue = 0;
                // ArrayTable is tested inside the ListTable branch, so an array-valued shared
                // property is searched as a list of its elements.
                if (mSharedProperty.getTable() instanceof ArrayTable) {
                  indexOfPropertyValue = getIndexOfItem((Object[]) sharedPropertyValue, pItemId, verRep);
                } else {
                  indexOfPropertyValue = getIndexOfItem((List) sharedPropertyValue, pItemId, verRep);
                }
                // On the same item descriptor, a missing entry means the relationship is new, so
                // the row takes the next free index. Example: a list of 3 elements gives index 3.
                if (indexOfPropertyValue == -1 && sameDescriptorSharedProperty) {
                  // not found on the same descriptor: append at the end
                  indexOfPropertyValue = (sharedPropertyValue instanceof Object[]) ? ((Object[]) sharedPropertyValue).length
                      : ((List) sharedPropertyValue).size();
                }
                // Found on the other side, or appended just above: write the position into the
                // index column added by addColumns.
                if (indexOfPropertyValue != -1) {
                  pInsert.setParameter(pInsert.getColumns().indexOf(mSharedProperty.getTable().getMultiColumnName()), indexOfPropertyValue);
                } else {
                  // skip that sql.
                  if (pPropertyDescriptor.isLoggingDebug()) {
                    pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName()
                        + ". SKIP_SQL. does'nt exits on the other side.", 6);
                  }
                  // The opposing item does not reference this item, so no relationship row is
                  // written.
                  return -1;
                }
              } else if (mSharedProperty.getTable() instanceof MapTable) {
                // The map key bound to this item becomes the value of the key column.
                Object key = getKey((Map) sharedPropertyValue, pItemId);
                if (key != null) {
                  pInsert.setParameter(pInsert.getColumns().indexOf(mSharedProperty.getTable().getMultiColumnName()), key);
                } else {
                  // skip that sql.
                  if (pPropertyDescriptor.isLoggingDebug()) {
                    pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName()
                        + ". SKIP_SQL. does'nt exist on the other side.", 6);
                  }
                  return -1;
                }
              }
            }
          } else {
            // skip the sql
            return -1;
          }
        } catch (RepositoryException e) {
          throw new SQLException(e.toString());
        }
        // From here ck is the version item's raw id. Its value at index getColumnCount() is the
        // asset version. Example: a one-column property with raw id [id, version] yields the
        // version at index 1.
        ck = (CompositeKey) value;
      }
      pInsert.setParameter(pInsert.getColumns().indexOf(mMultiAssetVersionColumnName), ck.getValues()[pPropertyDescriptor.getColumnCount()]);
      if (pPropertyDescriptor.isLoggingDebug()) {
        pPropertyDescriptor.logDebug(this.getClass() + " version sql table extension for property : " + pPropertyDescriptor.getName() + ". OUT. "
            + "added " + mMultiAssetVersionColumnName + " = " + ck.getValues()[pPropertyDescriptor.getColumnCount()],
            6);
      }
    }
    return result;
  }

  public int execute(SQLInsert pInsert, Connection pConnection) throws SQLException {
    int result = -2;
    // The insert is first tried as an update of the multi asset version column.
    SQLUpdate update = VersionUtils.convertInsertToUpdate(pInsert, new String[]{
      mMultiAssetVersionColumnName
    });
    int updated = update.executeUpdate(pConnection);
    if (mSharedProperty != null && mSharedProperty.isLoggingDebug()) {
      mSharedProperty.logDebug(this.getClass() + " version sql table extension for property : " + mSharedProperty.getName()
          + ". Issued update SQL. Updated " + updated + " rows", 6);
    }
    // Any updated row returns -1, so the insert is not issued. No updated rows returns -2.
    if (updated > 0) {
      result = -1;
    }
    return result;
  }

  /**
   * This returns the property value in a null context to prevent it from being filtered.
   * 
   * @param pVerRep
   * @param item
   * @param pSharedProperty
   * @return
   */
  Object getPropertyValueInContext(VersionRepository pVerRep, RepositoryItem item, GSAPropertyDescriptor pSharedProperty) throws RepositoryException {
    // Saved so that the finally block restores the caller's setting, including a nested caller's,
    // instead of forcing a default.
    Object previousFilterDeleted = VersionRepository.sFilterDeleted.get();
    try {
      // disable the filtering of versioned deleted items.
      VersionRepository.sFilterDeleted.set(Boolean.FALSE);
      // Pushed inside the outer try; it is popped in its finally even when loading fails.
      WorkingContext.pushDevelopmentLine(pVerRep.getCurrentDevelopmentLine());
      Object sharedPropertyValue = null;
      try {
        // load lazily always.
        LoadingStrategyContext.pushLoadStrategy("lazy");
        // retrieve the property value
        if (item instanceof GSAItem) {
          GSAItem gsaItem = (GSAItem) item;
          // On a GSAItem the old value is read, not any pending change.
          sharedPropertyValue = gsaItem.getOldPropertyValueUnchecked(pSharedProperty);
        } else {
          // if it's not a gsaitem then the property value is a ChangeAware Collection and it should be taken from the versionItem.
          sharedPropertyValue = item.getPropertyValue(pSharedProperty.getName());
          // Change-aware wrappers are unwrapped to their base collection, so index and key lookups
          // see the stored contents.
          if (sharedPropertyValue instanceof ChangeAwareList) {
            ChangeAwareList awareList = (ChangeAwareList) sharedPropertyValue;
            sharedPropertyValue = awareList.getBaseList();
          } else if (sharedPropertyValue instanceof ChangeAwareMap) {
            ChangeAwareMap awareMap = (ChangeAwareMap) sharedPropertyValue;
            sharedPropertyValue = awareMap.getBaseMap();
          } else if (sharedPropertyValue instanceof ChangeAwareSet) {
            ChangeAwareSet awareSet = (ChangeAwareSet) sharedPropertyValue;
            sharedPropertyValue = awareSet.getBaseSet();
          } else if (item instanceof RepositoryChangedItem) {
            sharedPropertyValue = ((RepositoryChangedItem) item).getOldPropertyValue(pSharedProperty);
          }
        }
      } finally {
        LoadingStrategyContext.popLoadStrategy();
      }
      return sharedPropertyValue;
    } finally {
      // set back the workingContext and the versioned deleted item filtering flag
      WorkingContext.popDevelopmentLine();
      VersionRepository.sFilterDeleted.set(previousFilterDeleted);
    }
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
    // The version item is looked up in the current mutable development line. The Workspace test
    // tells the lookup whether that line is a workspace.
    RepositoryItem item = versionItemDescriptor.getVersionItem((GSAId) ck, false, verRep.getCurrentMutableDevelopmentLine(),
        verRep.getCurrentMutableDevelopmentLine() instanceof Workspace, false);
    return item;
  }

  /**
   * This returns the index in the list of the item matching the history id of the provided item id, or -1.
   * 
   * @param pList
   * @param pItemId
   * @param pVerRep
   * @return
   */
  @SuppressWarnings("unchecked")
  private int getIndexOfItem(List pList, GSAId pItemId, VersionRepository pVerRep) throws RepositoryException {
    int idx = -1;
    ListIterator iter = pList.listIterator();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem) iter.next();
      // convert the item to an id belonging to this versionItemDescriptor
      if (item.getRepositoryId().equals(VersionUtils.convertVersionIdToHistoryId(mVersionDescriptor, pItemId).toString())) {
        // After next(), previousIndex() is the position of the element just compared.
        idx = iter.previousIndex();
        break;
      }
    }
    return idx;
  }

  /**
   * This returns the index of pItem in pArray
   * 
   * @param pArray
   * @param pItemId
   * @param pVerRep
   * @return
   */
  private int getIndexOfItem(Object[] pArray, GSAId pItemId, VersionRepository pVerRep) throws RepositoryException {
    if (pArray != null) {
      // A null array is searched as an empty list and always yields -1.
      return getIndexOfItem(Arrays.asList(pArray), pItemId, pVerRep);
    }
    return getIndexOfItem(Collections.EMPTY_LIST, pItemId, pVerRep);
  }

  /**
   * This returns the key used in the map this item is bound to
   * 
   * @param pMap
   * @param pItemId
   * @return
   */
  @SuppressWarnings("unchecked")
  private Object getKey(Map pMap, GSAId pItemId) {
    // Returns the first matching entry in the map's iteration order. When several keys bind the
    // same item, which one wins depends on the map.
    Iterator iter = pMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      Object key = entry.getKey();
      RepositoryItem item = (RepositoryItem) entry.getValue();
      // convert the item to an id belonging to this versionItemDescriptor
      if (item.getRepositoryId().equals(VersionUtils.convertVersionIdToHistoryId(mVersionDescriptor, pItemId).toString())) {
        return key;
      }
    }
    // Null makes addParameters skip the row.
    return null;
  }

  /**
   * This returns true if the specified Set contains a version with the specified itemId
   * 
   * @param pSet
   * @param pItemId
   * @return
   */
  @SuppressWarnings("unchecked")
  private boolean contains(Set pSet, GSAId pItemId) {
    Iterator iter = pSet.iterator();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem) iter.next();
      // convert the item to an id belonging to this versionItemDescriptor
      if (item.getRepositoryId().equals(VersionUtils.convertVersionIdToHistoryId(mVersionDescriptor, pItemId).toString())) {
        return true;
      }
    }
    return false;
  }
}
