package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.Value;
import atg.adapter.gsa.query.ValueList;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ConcurrentUpdateException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.query.IdQueryDependency;
import atg.repository.query.MatchId;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.transaction.Transaction;

public
class GSAItemDescriptor extends ItemDescriptorImpl 
  implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor
{

  //---------------------------------------------------------------------------
  // Instance Fields
  //---------------------------------------------------------------------------

  GSAItemDescriptor mSuperTypeDescriptor;

  //---------------------------------------------------------------------------
  // Instance Methods
  //---------------------------------------------------------------------------

  /**
   * Returns the id dependency of the given query, or null if it has none.
   */
  public IdQueryDependency 
  getIdQueryDependency(Query pQuery, GSAItemDescriptor pContext) {
    Query idquery = null;

    // Check if the query has a MatchId clause. We can have it either by itself
    // or in a compound query like (id = 'x' AND name = 'y')

    if (pQuery instanceof MatchId) {
      idquery = pQuery;

    } else if (pQuery instanceof CompoundQuery) {
      idquery = findNestedQuery((CompoundQuery) pQuery, 
                                MatchId.class);
    }

    // A MatchId clause takes precedence; composite-id comparisons are looked at only when none is
    // found.
    if (idquery != null) {
      // Return a dependency with the ids of the matchId query
      String[] ids = ((MatchId) idquery).getIds();
      return new IdQueryDependency(pContext, ids);
    }

    // Check for queries on composite id properties

    ComparisonQuery cq = null;
       
    if (pQuery instanceof ComparisonQuery) {
      cq = (ComparisonQuery) pQuery;

    } else if (pQuery instanceof CompoundQuery) {
      cq = (ComparisonQuery) findNestedQuery((CompoundQuery) pQuery, 
                                             ComparisonQuery.class);
    }

    if (cq == null) {
      return null;
    }

    GSAPropertyDescriptor pd = cq.getPropertyDescriptor();
    // Only properties mapped onto id columns give an id dependency.
    if (pd == null || pd.getIdPartIndices() == null) {
      return null;
    }

    Value val = null;

    // The literal may be on either side of the comparison.
    if (cq.getRight() instanceof Value) {
      val = (Value) cq.getRight();
    } else if (cq.getLeft() instanceof Value) {
      val = (Value) cq.getLeft();
    }

    if (val != null) {
      // A comparison against null gives no dependency.
      if (val.getValue() == null) {
        return null;
      }

      return new PartialIdQueryDependency(pContext, val.getValue(), pd);
    }

    Collection vals = null;

    // A list operand, as in an IN comparison, gives a dependency on every listed value.
    if (cq.getRight() instanceof ValueList) {
      vals = ((ValueList) cq.getRight()).getValues();
    } else if (cq.getLeft() instanceof ValueList) {
      vals = ((ValueList) cq.getLeft()).getValues();
    }

    if (vals == null) {
      return null;
    }

    return new PartialIdQueryDependency(pContext, vals.toArray(), pd);
  }

  //---------------------------------------------------------------------------

  protected static Query 
  findNestedQuery(CompoundQuery pCompoundQuery, Class pQueryType)
  {
    // Only AND conjunctions narrow the result to the clause found. A clause under OR would not
    // bound the ids, so OR returns nothing, including when nested inside an AND.
    if (pCompoundQuery.getLogicalOperator() != Logical.AND()) {
      return null;
    }

    Clause[] elems = pCompoundQuery.getElements();

    // The search is depth-first and the first match wins, so a later matching clause is ignored.
    for (int i = 0; i < elems.length; i++) {
      if (pQueryType.isInstance(elems[i])) {
        return elems[i];
      }

      if (elems[i] instanceof CompoundQuery) {
        Query found = findNestedQuery((CompoundQuery) elems[i], pQueryType);
        if (found != null) {
          return found;
        }
      }
    }

    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns item associated with specified gsa id in EDIT mode.
   */
  MutableRepositoryItem
  getItemForUpdate(GSAId pId)
    throws RepositoryException
  {
    // Fetches the item in edit mode.
    return getItem(pId, true);
  }

  //---------------------------------------------------------------------------

  protected GSAId 
  getNewId() 
    throws RepositoryException
  {
    // A missing repository or id generator yields null rather than an exception, so callers must
    // handle a null id.
    GSARepository r = getGSARepository();
    if (r == null) {
      return null;
    }

    IdGenerator gen = r.getIdGenerator();
    if (gen == null) {
      return null;
    }

    Class[] types = getIdTypes();
    String[] idSpaceNames = getIdSpaceNames();

    Object[] newId = new Object[types.length];

    // Each id component needs its own id space; differing lengths are a configuration error.
    if (idSpaceNames.length != types.length) {
      throw new RepositoryException(format("ERR_ID_SPACE_CONFIGURATION", getItemDescriptorName()));
    }

    try {
      for (int i = 0; i < types.length; i++) {
        // String components use the string generator. Every other type takes a long id and
        // converts it.
        if (types[i] == String.class) {
          newId[i] = gen.generateStringId(idSpaceNames[i]);
        } else {
          long val = gen.generateLongId(idSpaceNames[i]);
          if (types[i] == Long.class) {
            newId[i] = val;
          }

          else if (types[i] == Float.class) {
            newId[i] = (float) val;
          }

          else if (types[i] == Double.class) {
            newId[i] = (double) (float) val;
          }

          else if (types[i] == Short.class) {
            // Only the low 16 bits of the generated value are kept.
            newId[i] = (short) val;
          }

          else if (types[i] == Timestamp.class) {
            newId[i] = new Timestamp(val);
          }

          else if (types[i] == Date.class) {
            newId[i] = new Date(val);
          } else {
            // Any type not listed, Integer included, keeps only the low 32 bits.
            newId[i] = (int) val;
          }
        }
      }
    } catch (IdGeneratorException ie) {
      throw new RepositoryException(ie);
    }

    return generateGSAId(newId);
  }

  //---------------------------------------------------------------------------

  /**
   * Marks the item to be added when the transaction commits.
   */
  public RepositoryItem 
  addItemOnCommit(GSAItem pItem) 
    throws RepositoryException
  {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    if (isLoggingDebug()) {
      logDebug("addItemOnCommit(" + pItem + ")");
    }

    ItemTransactionState state = pItem.getItemTransactionState(true);
    state.addItemOnCommit();

    return pItem;
  }

  //---------------------------------------------------------------------------

  /**
   * Adds the item. This method can be called even for embeddable types.
   */
  protected RepositoryItem 
  addItem(GSAItem pItem) 
    throws RepositoryException
  {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    // A wrapper is never inserted itself; the wrapped item is added in its place.
    if (pItem.getWrappedItem() != null) {
      return addItem((GSAItem) pItem.getWrappedItem());
    }

    // Acquire the transaction before the item transaction state.
    Transaction tra = getGSARepository().ensureTransaction();
     
    try {
      if (isLoggingDebug()) {
        logDebug("addItem(" + pItem + ")");
      }

      ItemTransactionState state = pItem.getItemTransactionState(true, tra);
      // Referenced items being added can lead back to this item. The flag makes the nested call
      // return at once instead of recursing without end.
      if (state.isAddInProgress()) {
        // Avoid infinite recursion.
        return pItem;
      }

      // The flag is cleared again before the missing-property exception and after a successful
      // insert.
      state.setAddInProgress(true);

      // Items referenced through a property item descriptor are added before this item's rows are
      // inserted. Component items are added only after the primary row exists.
      if (pItem.getUpdateReferencesFlag()) {
        RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();

        List updateProps = new ArrayList();
    
        for (int i = 0; i < rpds.length; i++) {
          if (rpds[i].getPropertyItemDescriptor() != null) {
            updateProps.add(rpds[i]);
          }
        }

        if (updateProps.size() > 0) {
          RepositoryPropertyDescriptor[] upProps = (RepositoryPropertyDescriptor[]) updateProps.toArray
            (new RepositoryPropertyDescriptor[updateProps.size()]);
      
          addReferencedItems(pItem, upProps);
        }
      }

      // Take a snapshot of the contents of the item currently.
      if (pItem.getUpdateReferencesFlag()) {
        state.updateCurrentPropertiesPre();
      }

      List missingProps = null;

      // missingProps stays null unless enforcement is on. The check below tests the same flag, so
      // it never dereferences null.
      if (getGSARepository().isEnforceRequiredProperties()) {
        missingProps = new ArrayList(3);
      }

      RepositoryPropertyDescriptor vp = getVersionProperty();
      if (vp != null) {
        // A newly added item always starts at version 1.
        state.setPropertyValue(vp, 1);
      }

      GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
      if (lmp != null) {
        state.setPropertyValue
          (lmp, lmp.getDataTypes()[0] == 13 ? (Object) new Timestamp(System.currentTimeMillis()) :
           new java.sql.Date(System.currentTimeMillis()));
      }

      // tables -> ( propDesc -> propValue )
      Map map = new TreeMap();

      DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
      for (int i = 0; i < pds.length; i++) {

        if (pds[i] instanceof GSAPropertyDescriptor) {
          GSAPropertyDescriptor pd = (GSAPropertyDescriptor) pds[i];

          // Ignore the GSArepository id property.
          if (pd.isIdProperty()) {
            continue;
          }

          Table t = pd.getTable();

          if (t == null || t.isReadOnly()) {
            continue;
          }

          String propName = pd.getName();

          Object propValue = state.getPropertyValue(pd);

          // Properties that map to the id columns are only written when set.

          if (pd.getIdPartIndices() != null && 
              (propValue == null || propValue == GSAItem.NULL_OBJECT)) {
            // no value was set for the mapped columns. Skip the property.
            continue;
          }
 
          // A null value means the property was never set, so the default is used; with no default
          // nothing is written. NULL_OBJECT means it was set to null on purpose and is written as
          // SQL null. Either case counts as missing if the property is required.
          if (propValue == null) {

            propValue = pd.getUnmodifiableDefaultValue();
            if (propValue == null) {
              if (pd.isRequired() && missingProps != null) {
                missingProps.add(propName);
              }
              continue;
            }

          } else if (propValue == GSAItem.NULL_OBJECT) {
            if (pd.isRequired() && missingProps != null) {
              missingProps.add(propName);
            }
            propValue = null;
          }

          Map m = (Map) map.get(t);
          if (m == null) {
            m = new TreeMap();
            map.put(t, m);
          }

          m.put(pd, propValue);
        }
      }

      if (getGSARepository().isEnforceRequiredProperties() &&
          missingProps.size() > 0) {
        Integer choice = null;
        // The count picks between the one-property and the several-property form of the message.
        if (missingProps.size() == 1) {
          choice = 1;
        } else {
          choice = 0;
        }

        Object[] args = {
          choice, missingProps.toString(), 
          getItemDescriptorName(), 
          pItem.getRepositoryId()
        };

        String msg = format("ERR_ADD_MISSING_PROPERTIES", args);
        state.setAddInProgress(false);
        throw new RepositoryException(msg);
      }

      GSAId id = pItem.getRawRepositoryId();

      Connection c = null;

      GSATransaction tr = getGSATransaction();

      try {
        // A descriptor without a primary table is embeddable: no SQL is issued and the state is
        // added as embedded.
        Table pri = getPrimaryTable();

        if (pri != null) {
          c = getConnection(tr);
          // We instantiate primary table instance first.
          pri.insert(id, (Map) map.get(pri), c);
          // The primary row is inserted first and removed from the map, so the loops below see
          // only auxiliary tables.
          map.remove(pri);

          if (pItem.getUpdateReferencesFlag()) {
            RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();

            List updateProps = new ArrayList();
    
            for (int i = 0; i < rpds.length; i++) {
              if (rpds[i].getComponentItemDescriptor() != null) {
                updateProps.add(rpds[i]);
              }
            }

            if (updateProps.size() > 0) {
              RepositoryPropertyDescriptor[] upProps = (RepositoryPropertyDescriptor[]) updateProps.toArray
                (new RepositoryPropertyDescriptor[updateProps.size()]);
      
              addReferencedItems(pItem, upProps);
            }
          }

          // Auxiliary tables can be skipped unless the primary table is inherited
          // and some non-inherited table has a non-null value.

          boolean canSkipAuxiliaryTable = true;
          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Table t = (Table) entry.getKey();
            Map values = (Map) entry.getValue();
            if (pri.isInherited() && !t.isInherited() && !isAllPropertyValuesNull(values)) {
              canSkipAuxiliaryTable = false;
            }
          }

          // Now go over all of the remaining tables and insert their rows,
          // skipping tables whose values are all null where allowed.
          
          Iterator iter1 = map.entrySet().iterator();
          while (iter1.hasNext()) {
            Map.Entry entry = (Map.Entry) iter1.next();
            Table t = (Table) entry.getKey();
            Map values = (Map) entry.getValue();
            // Tables with no collected properties get no row.
            if (values != null && values.size() > 0) {
              if ((canSkipAuxiliaryTable || t.isInherited()) && isAllPropertyValuesNull(values)) {
                if (isLoggingDebug()) {
                  logDebug("insert table: " + t.getName() + " skipping - no values.");
                }
              } else {
                t.insert(id, values, c);
              }
            }
          }
          
          state.addItem(false);

        } else {
          // We have no table - we want to be able to embed this
          // item.
          state.addItem(true);
        }

      } catch (SQLTransactionRollbackException rbe) {
        throw new RepositoryRollbackException(rbe);
  
      } catch (SQLException sqle) {
        rollback();

        throw new RepositoryException(sqle);

      } finally {
        close(tr, c);
      }

      sendPropertiesChangedEvent(pItem, 2, null);

      invalidateItem(pItem.getInternalId(), false);
      
      if (state != null) {
        state.setAddInProgress(false);
      }
      
      return pItem;

    } finally {
      // ensureTransaction returning null leads to a commit here; otherwise the surrounding
      // transaction is left open for its owner.
      if (tra == null) {
        getGSARepository().commitTransaction();
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Persists the pending changes of the item.
   */
  public void updateItem(GSAItem pItem) 
    throws RepositoryException
  {
    // Acquire the transaction before the item transaction state.
    Transaction tra = getGSARepository().ensureTransaction();

    ItemTransactionState state = null;
    boolean versionablePropertiesChanged = false;

    try {
      if (pItem == null) {
        throw new RepositoryException(format("ERR_NULL_ITEM"));
      }

      state = pItem.getItemTransactionState(true, tra);

      Map changes = state.getPendingChanges();

      if (changes == null || changes.size() == 0) {
        // Nothing to be persisted.
        if (isLoggingDebug()) {
          logUpdateItem(pItem, "no changes");
        }
        return;
      }

      // The version is captured before any property is changed, because the version property is
      // overwritten with the new value further down.
      int oldVersion = state.mVersion;

      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();

      if (state.isTransient()) {
        // No persistence is required for transient items.
        return;
      }

      if (pItem.getUpdateReferencesFlag()) {
        // Take a snapshot of the contents of the item currently.
        state.updateCurrentPropertiesPre();
      }

      // tables -> (propDesc -> value)
      Map tables = new TreeMap();

      Iterator iter = changes.entrySet().iterator();

      while (iter.hasNext()) {
        Map.Entry change = (Map.Entry) iter.next();
        Object key = change.getKey();
        
        // Properties without a table never produce SQL here; they only decide whether the version
        // must still advance.
        if (!(key instanceof GSAPropertyDescriptor)) {
          // It is not a tabled property. 
          if (key instanceof RepositoryPropertyDescriptor) {
            // Check if it is versionable.
            RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) key;
            if (rpd.isVersionable()) {
              versionablePropertiesChanged = true;   
            }
          }
          
          continue;
        }
 
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) key;
        String propName = pd.getName();
        Object value = change.getValue();

        // An item whose property would point back to the item itself is rejected before any SQL is
        // issued.
        if (pd.getPropertyItemDescriptor() != null &&
            pd.getPropertyItemDescriptor().isInstance(pItem.getItemDescriptor()) && 
            pItem.equals(value)) {
          // We do not allow such circular references.

          throw new RepositoryException(format("ERR_CIRCULAR_REFERENCE", new Object[] { propName, pItem.toString() }));
        }

        Table t = pd.getTable();

        if (t == null || t.isReadOnly()) {
          // ignorable update.
          if (pd.isVersionable()) {
            versionablePropertiesChanged = true;
          }
          continue;
        }

        // Map of modified props to the table.
        Map m = (Map) tables.get(t);
        if (m == null) {
          m = new TreeMap();
          tables.put(t, m);
        }

        m.put(pd, value);
      }

      // A change to a versionable property with no table still opens a connection, so the version
      // and last-modified columns are bumped even when no other column changes.
      if (tables.size() > 0 || versionablePropertiesChanged) {
        Connection c = null;

        try {
          c = getConnection(state.mGSATransaction);

          Table pri = getPrimaryTable();

          if (pri != null) {

            // Set the version and last-modified properties.

            Map priVals = (Map) tables.get(pri);

            if (vp != null) {
              // The stored version goes up by one per persisted update, for example 4 becomes 5.
              // The WHERE clause still uses the 4 held in oldVersion.
              Integer newSeq = oldVersion + 1;
              
              state.setPropertyValue(vp, newSeq);

              if (priVals == null) {
                priVals = new TreeMap();
              }
              
              priVals.put(vp, newSeq);

              if (!tables.containsKey(pri)) {
                tables.put(pri, priVals);
              }
            }

            GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
            if (lmp != null && lmp.getTable() != null) {
              Object lmvalue = null;
              if (lmp.getDataTypes()[0] == 13) {
                lmvalue = new Timestamp(System.currentTimeMillis());
              } else {
                lmvalue = new java.sql.Date(System.currentTimeMillis());
              }

              state.setPropertyValue(lmp, lmvalue);
              
              Map lmvals = (Map) tables.get(lmp.getTable());
              if (lmvals == null) {
                lmvals = new TreeMap();
                tables.put(lmp.getTable(), lmvals);
                // When the last-modified column lives in the primary table and no primary values
                // existed yet, priVals must point at this new map, or the primary update would
                // miss the timestamp.
                if (lmp.getTable().equals(pri)) {
                  priVals = lmvals;
                }
              }

              lmvals.put(lmp, lmvalue);
            }
           
            GSAId id = pItem.getRawRepositoryId();

            // The update is conditioned on oldVersion, so a row changed by another transaction
            // matches nothing. With a version property, any count other than one is a concurrent
            // update; without one, the count is not checked.
            int rowcount = pri.update(id, vp, oldVersion, priVals, c); 
            if (rowcount != 1 && vp != null) {
              if (isLoggingDebug()) {
                logUpdateItem
                  (pItem, "CONCURRENT UPDATE EXCEPTION: no rows found for version=" + oldVersion);
              }

              // Discard all pending changes. The item is already stale.
              state.mPendingChanges = null;
              // The pending changes, current properties, lock and transaction state are all
              // dropped before throwing, so the next access reloads the item instead of reusing
              // stale values.
              pItem.removeCurrentProperties(false);
              state.releaseLock();
              GSATransaction gsaTra = state.mGSATransaction;
              pItem.removeItemTransactionState(gsaTra.getTransaction());

              throw new ConcurrentUpdateException
                ("no rows updated oldVersion=" + oldVersion + " for item=" + pItem + " in GSATransaction=" + gsaTra);

            } else {
              // The primary table is removed so the loop below updates only auxiliary tables and
              // never writes the primary row twice.
              tables.remove(pri);
            }
          }

          Iterator i = tables.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            Table t = (Table) e.getKey();
            Map updates = (Map) e.getValue();

            t.update(pItem.getRawRepositoryId(), updates, c);
          }

        } catch (SQLTransactionRollbackException rbe) {
          throw new RepositoryRollbackException(rbe);
            
        } catch (SQLException sqle) {
          rollback();
          throw new RepositoryException(sqle);
            
        } finally {
          if (state != null) {
            close(state.mGSATransaction, c);
          }
        }
      }

      sendPropertiesChangedEvent(pItem, 0, changes);

      if (!pItem.isTransient()) {
        invalidateItem(pItem.getInternalId(), false);
      }

      // Replay the pending changes on the item.
      state.updatePendingChanges();

      state.updateItem(pItem.isTransient());

      if (isLoggingDebug()) {
        logUpdateItem(pItem, "changes applied: " + Utils.printPropertyMap(changes));
      }

    } finally {
      if (tra == null) {
        getGSARepository().commitTransaction();
      }
    }
  }

  //---------------------------------------------------------------------------

  void 
  logUpdateItem(GSAItem pItem, String pDetail) {
    logDebug("updateItem(" + pItem + ") (" + pDetail + ")");
  }

  //---------------------------------------------------------------------------

  /**
   * Remove the item specified by <code>pId</code>
   * 
   * @param pId Id of the item
   * @param pRemoveReferences Remove the references too if true
   */
  public void 
  removeItem(GSAId pId, boolean pRemoveReferences) 
    throws RepositoryException
  {
    if (pId == null) throw new RepositoryException(format("ERR_NULL_ID"));

    // Acquire the transaction before the item transaction state.
    Transaction tra = getGSARepository().ensureTransaction();
    try {
        if (isLoggingDebug()) {
          logDebug("removeItem(" + this.getItemDescriptorName() + ":" + pId + ")");
        }

        RepositoryPropertyDescriptor[] pds = getCascadeDeleteProperties();

        RepositoryItem[] cdItems = null;

        // Items to cascade-delete are collected while the rows that reference them still exist.
        if (pds.length > 0 && pRemoveReferences) {
           cdItems = collectReferencedItemsForRemoval(pId, pds);
        }

        Table pri = getPrimaryTable();

        if (pri == null) {
           // This item is embedded.
           // It doesn't have any entry in the tables.

           if (pRemoveReferences) removeReferencedItems(cdItems);
           markItemAsRemoved(pId, true);
           return;
        }

        if (pri != null) {
           Connection c = null;

            GSATransaction tr = getGSATransaction();
            try {
                c = getConnection(tr);

                GSAItem cachedItem = null;
                ItemTransactionState state = null;

                if (getUseCacheForDelete()) {
                    cachedItem = getCachedItem(pId.toString());

                    if (cachedItem != null) {
                        // Transaction state of the cached item in the current transaction, if any.
                        state = cachedItem.getItemTransactionState(false, tra);
                    }
                }

                // The delete event is sent before any row is removed. It carries the item as seen
                // in this transaction when that state exists, else the cached item.
                if (state != null) {
                    sendDeleteEvent(state.mItem);
                } else {
                    sendDeleteEvent(getCachedItem(pId.toString()));
                }

                // Cascade order 0 removes referenced items before any row, 1 after the auxiliary
                // rows but before the primary row, and 2 after the primary row.
                int cascadeOrder = getCascadeDeleteOrder();

                if (cascadeOrder == 0) {
                   if (pRemoveReferences) removeReferencedItems(cdItems);
                }

                Table[] tables = getTables();
                // Auxiliary rows are deleted before the primary row, which is always deleted last.
                for (int i = 0; i < tables.length; i++) {
                    Table t = tables[i];

                    if (t.equals(pri)) {
                        // Ignore primary table.
                        continue;
                    }

                    if (t.isReadOnly() || t.isReadOnlyForDeletes()) {
                        continue;
                    }
        
                    // With a cached item, each table deletes using the item and its transaction
                    // state instead of only the id.
                    if (cachedItem != null) {
                        t.delete(cachedItem, state, c);
                    } else {
                        t.delete(pId, c);
                    }
                }

                if (cascadeOrder == 1) {
                   if (pRemoveReferences) removeReferencedItems(cdItems);
                }

                RepositoryPropertyDescriptor[] manyProps = getManyToOneProperties();

                if (manyProps.length > 0) {
                   // References from many-to-one properties are cleared before the primary row
                   // goes away.
                   if (pRemoveReferences) clearReferencesToItem(pId, manyProps);
                }

                pri.delete(pId, c);

                if (cascadeOrder == 2) {
                   if (pRemoveReferences) removeReferencedItems(cdItems);
                }
     
            } catch (SQLTransactionRollbackException rbe) {
                throw new RepositoryRollbackException(rbe);

            } catch (SQLException sqle) {
                rollback();

                throw new RepositoryException(sqle);

            } finally {
                close(tr, c);
            }

        } // if primary table is not null.

        // The item is marked removed and evicted only after the SQL succeeded; a SQLException
        // skips both.
        markItemAsRemoved(pId, false);
        invalidateItem(pId.toString(), true);
    } finally {
        if (tra == null) {
            getGSARepository().commitTransaction();
        }
    }
  }

  //---------------------------------------------------------------------------
  // Caching
  //---------------------------------------------------------------------------


  boolean mWarnedForMissingSubscriber = false;


  public void 
  invalidateItem(String pId, boolean pRemove)
  {
     // In hybrid mode the invalidation is only sent as an event; nothing is forwarded to the super
     // type.
     if (isDistributedHybridCacheMode()) {
       sendInvalidateCacheEvent(pId, pRemove);

       return;
    }

    // Outside distributed mode the call is forwarded up the super type chain, always with pRemove
    // false.
    if (!isDistributedCacheMode()) {
      // Forward the invalidation to the super type.
      if (mSuperTypeDescriptor != null) {
        if (isLoggingDebug() || getGSARepository().getSubscriberRepository().getEventServer().isLoggingDebug()) {
          logDebug("Calling invalidateItem() for superTypeDescriptor");
        }
        mSuperTypeDescriptor.invalidateItem(pId, false);
      }

      return;
    }

    if (isLoggingDebug() || getGSARepository().getSubscriberRepository().getEventServer().isLoggingDebug()) {
      logDebug("invalidateItem(" + this.getItemDescriptorName() + ":" + pId + ")");
    }

    // Removal and plain invalidation send different event codes, so subscribers can tell them
    // apart.
    GSAEvent invalidation = new GSAEvent 
      (pRemove ? 2 : 1,
       new Object[] { getGSARepository().getAbsoluteName(), 
                      getItemDescriptorName(), 
                      pId });

    sendEventToSubscribers(invalidation);
  }

  //---------------------------------------------------------------------------
  // Content Handling
  //---------------------------------------------------------------------------

  RepositoryPropertyDescriptor mContentPathProperty;
  RepositoryPropertyDescriptor mContentNameProperty;
}
