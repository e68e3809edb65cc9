package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.beans.DynamicBeanInfo;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedProperties;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.Transaction;

/**
 * GSA implementation of the item descriptor class.
 */
@SuppressWarnings({"unchecked"})
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants,
                   RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor {

  /**
   * Execute a single query within a transaction, using a connection obtained
   * from the current GSA transaction.
   *
   * @param pClause The query to execute.
   * @param pSortDirectives How to sort the items.
   * @param pStartIndex The start index to use for the query results.
   * @param pEndIndex The end index to use for the query results.
   * @param pOptions Additional query options
   * @return The query results.
   * @exception RepositoryException Thrown if a database error occurs
   */
  public List executeSingleQuery(Clause pClause, SortDirectives pSortDirectives,

			  int pStartIndex, int pEndIndex,
			  QueryOptions pOptions)
    throws RepositoryException
  {
    GSATransaction gtr = null;
    Transaction tr = null;
    Connection c = null;
    try {
      tr = getGSARepository().ensureTransaction();
      gtr = getGSATransaction();
      // The connection comes from the current GSA transaction, so the query runs as part of it.
      c = getConnection(gtr);
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex,
				c, null, gtr, pOptions);
    }
    catch (SQLException exp) {
      throw new RepositoryException(exp);
    }
    finally {
      close(gtr, c);
      // The commit runs only when ensureTransaction returned null; otherwise the transaction is
      // left for its owner to finish. The connection is already closed by the time the commit
      // runs.
      if (tr == null) {
	getGSARepository().commitTransaction();
      }
    }
  }
  
  /**
   * Returns the uncached-items setting of the query options if it is set,
   * otherwise the item descriptor's default.
   * @param pOptions query params
   * @return the uncached-items setting to use for the query.
   */
  boolean getCacheItemsWithQuery(QueryOptions pOptions)
  {
    // A per-query setting overrides the descriptor default. Null options, or options where the
    // setting was never made, fall back to getDefaultUncachedItemQueries.
    if ((pOptions != null) && pOptions.isUncachedItemsSet()) {
      return pOptions.getUncachedItems();
    }

    return getDefaultUncachedItemQueries();
  }
  
  /**
   * Adds the version property and the default cacheable properties to a
   * select query.
   *
   * @param pQuery The query to which properties are added.
   */
  void addPropertiesToQuery(SQLQuery pQuery)
  {
    GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
    Builder builder = getBuilder();

    // by default, we don't set any properties in case of a disabled cache
    GSAPropertyDescriptor[] props = getDefaultProperties();
    int numProps = (props == null) ? 0 : props.length;
    // With the cache disabled, no default properties are selected, but the version property below
    // is still added.
    if (isDisabledCacheMode()) {
      numProps = 0;
    }
    
    // When there is a version property, it is always the first selected property. The loop below
    // skips it so it is not selected twice.
    if (vp != null) {
      pQuery.addProperty(new PropertyExpression(builder, vp));
    }

    // add all of the default properties to the query
    for (int j = 0; j < numProps; j++) {
      GSAPropertyDescriptor prop = props[j];
      boolean isSubTypeProperty = false;
      if (getSubTypeProperty() != null && prop.equals(getSubTypeProperty())) {
        isSubTypeProperty = true;
      }
      boolean isVersionProperty = false;
      if (getVersionProperty() != null && prop.equals(getVersionProperty())) {
        isVersionProperty = true;
      }
      // The subtype property is also left out of this list.
      if (isDefaultCacheableProperty(prop) && !isSubTypeProperty && !isVersionProperty) {
        pQuery.addProperty(new PropertyExpression(builder, prop));
      }
    }
  }
  
  /**
   * add a property to a query
   *
   * @param pQuery    query to add the property
   * @param pPropertyDescriptor property to be added to the query
   */
  void addPropertyToQuery(SQLQuery pQuery, GSAPropertyDescriptor pPropertyDescriptor)
  {
    Builder builder = getBuilder();
    if (pPropertyDescriptor != null) {
      pQuery.addProperty(new PropertyExpression(builder, pPropertyDescriptor));
    }
  }
  
  boolean isDefaultCacheableProperty(GSAPropertyDescriptor pProp)
  {
    // A property qualifies only if it is cacheable, sits in a table that is not a multi table, is
    // neither the id nor the version property, and is not part of a composite id. The id and
    // version checks compare by identity.
    if (pProp.isCacheable() && pProp.getTable() != null && !pProp.getTable().isMultiTable()) {
      if (pProp != getIdProperty() && pProp != getVersionProperty() && pProp.getIdPartIndices() == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Execute a count query.
   *
   * @param pQuery The query.
   * @exception RepositoryException If the query fails
   * @return The number of matching items.
   */
  public int executeCountQuery(Query pQuery)
    throws RepositoryException
  {
    return executeCountQuery(pQuery, null);
  }

  /**
   * Executes a count query using parameterized query values.
   *
   * @param pQuery The query.
   * @param pParameterValues Parameter values.
   * @exception RepositoryException If the query fails
   * @return The number of matching items.
   */
  public int executeCountQuery(Query pQuery, Object[] pParameterValues)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      debug("itemDesc.executeCountQuery(desc="+getItemDescriptorName()+")\n {{"+pQuery+"}}", 2);
    }

    Clause queryClause = null;
    try {
      queryClause = (Clause)pQuery;
    } catch (ClassCastException cce) {
      throw new RepositoryException(cce);
    }

    // The descriptor's RQL filter is added at most once, and the flag marks the clause so a clause
    // passed back in is not filtered twice. Passthrough SQL is never given the filter.
    if (!queryClause.isRQLFilterApplied() && !(queryClause instanceof SqlPassthroughQuery)) {
      //    add the filter to the query
      Builder b = getBuilder();
      Clause fq = getFilterQuery();
      if (fq != null) {
        Query[] pieces = new Query[] {queryClause, fq};
        queryClause = (Clause)b.createAndQuery(pieces);
        queryClause.setRQLFilterApplied(true);
      }
    }

    //    add any context filters
    boolean oldContextFilterApplied = queryClause.isContextFilterApplied();
    // The context-filter flag was read before this call because applyContextFilters may set it.
    // The saved value decides below whether derived properties still need translating.
    queryClause = applyContextFilters(queryClause);
	
    // Derived-property translation runs only when context filters had not been applied on entry,
    // so a clause that arrives already filtered is not translated again.
    if (!oldContextFilterApplied && isContextMembershipEnabled() && getContextMembershipProperty() != null &&
	getContextMembershipProperty().isDerived()) 
      {
	RepositoryPropertyDescriptor contextMemProp = getContextMembershipProperty();
	if (contextMemProp instanceof DerivedPropertyDescriptor) {
	  TranslationContext context = DerivedProperties.translateQuery(queryClause, getBuilder(), pParameterValues);
	  queryClause = (Clause)context.getQuery();
	}
      }

    Connection c = null;
    SQLQuery sq = null;
    ResultSet rs = null;
    GSATransaction tr = getGSATransaction();
    try {
      c = getConnection(tr);        
            
      //  count the results of the inner queries if this item desc is split
      if ((getSplitQueries() && queryClause.isSplit()) || 
          (queryClause instanceof DirectSqlQuery)) {
        // Split queries and direct SQL cannot be counted with a single count statement, so the
        // full result is fetched and counted here. The pieces of a split query can return the same
        // item more than once, so results are deduplicated before counting.
        Collection answer =     
        executeQuery(queryClause, null, 0, -1, c, pParameterValues, tr, null);
            
        //  remove duplicate ids
        Iterator it = answer.iterator();
        // Duplicates are removed by using the result objects themselves as keys, so the count
        // depends on their equals and hashCode.
        HashMap idcleaner = new HashMap();
        while (it.hasNext()) {
          Object obj = it.next();
          idcleaner.put(obj, obj);
        }
        answer = idcleaner.keySet();
        int num = answer.size();
        if (isLoggingDebug()) {
          debug("split count: "+queryClause+", num="+num, 2);
        }
        return num;
      } else {
        sq = new SQLQuery(this, queryClause);
        // Here the database does the counting; the result set holds one row whose first column is
        // the count.
        sq.setCountOnly(true);
        sq.setParameterValues(pParameterValues);
        rs = sq.executeQuery(c);
        rs.next();
        int num = rs.getInt(1);
        if (isLoggingDebug()) {
          debug("count: "+queryClause+", num = "+num, 2);
        }
        return num;
      }
    }
    catch (SQLTransactionRollbackException rbe) {
      // A rollback keeps its own exception type so callers can tell it apart from other database
      // errors.
      throw new RepositoryRollbackException(rbe);
    }
    catch (SQLException sqle) {
      throw new RepositoryException(sqle);
    }
    finally {
      // rs, sq, c and tr are closed together whichever branch ran, and any of them may still be
      // null here.
      close(rs, sq, c, tr);
    }
  }

  /**
   * Clear references to an item by clearing the 'many-to-one' properties
   * of the referenced items.
   * @param pId The id of the item whose references we clear.
   * @param pDescs The reference property descriptors we clear.
   */
  public void clearReferencesToItem(GSAId pId, RepositoryPropertyDescriptor[] pDescs)
    throws RepositoryException
  {

    // The item is loaded for update because the reference properties of its values are changed
    // below. A missing item means there is nothing to clear.
    RepositoryItem item =
      getGSARepository().getItemForUpdate(pId.toString(), getItemDescriptorName());

    //  bail on an item that no longer exists
    if (item == null) {
      return;
    }
    //  now go through each reference property and process its values
    for (int i = 0; i < pDescs.length; i++) {

      Object o = item.getPropertyValue(pDescs[i].getName());
      // Every descriptor passed in must be a GSAPropertyDescriptor, or this cast throws.
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pDescs[i];
      GSAPropertyDescriptor manyToOneIdProperty = gpd.getManyToOneIdProperty();
      GSAPropertyDescriptor manyToOneMultiProperty = gpd.getManyToOneMultiProperty();

      // For a map-valued property with a many-to-one multi property, each value loses both its
      // reference to this item and the map key it was stored under.
      if (manyToOneMultiProperty != null && o instanceof Map) {
        Iterator it = ((Map)o).entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          RepositoryItem v = (RepositoryItem)entry.getValue();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, false);
          Utils.clearReferenceToValue(v, manyToOneMultiProperty, entry.getKey(), true);
        }
      } else {
        // Any other value, single or multi-valued, only has its reference to this item cleared.
        for (Iterator it = Utils.getMultiValuedIterator(o); it.hasNext();) {
          RepositoryItem v = (RepositoryItem)it.next();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, true);
        }
      }
    }
  }

  /**
   * Remove any dependent items that reference the given id.
   *
   * @param pId The id of the item we operate on.
   * @param pDescs The property descriptors to remove.
   *
   * @exception RepositoryException If an error occurs
   */
  public void removeReferencedItems(GSAId pId, 
                                    RepositoryPropertyDescriptor[] pDescs)
    throws RepositoryException
  {
    // All referenced items are collected before any is removed, so removals cannot change property
    // values that are still being read. A null result means the item no longer exists, and nothing
    // is removed.
    RepositoryItem[] cdItems = collectReferencedItemsForRemoval(pId, pDescs);
    removeReferencedItems(cdItems);
  }

  /**
   * Collect any dependent items that reference the given id for later removal.
   *
   * @param pId The repository item id.
   * @param pDescs The property descriptors.
   * @return Gathered repository items, or null if the item does not exist.
   * @exception RepositoryException if a property value is invalid or the item cannot be read.
   */
  protected RepositoryItem[] collectReferencedItemsForRemoval(GSAId pId, 
                                                              RepositoryPropertyDescriptor[] pDescs)
    throws RepositoryException
  {
    RepositoryItem item =
      getGSARepository().getItemForUpdate(pId.toString(), getItemDescriptorName());
    if (item == null) {
      return null;
    }

    // An item referenced from several properties is added once per reference; the list is not
    // deduplicated.
    List objList = new ArrayList();
    //  now go through each property that is not null, if they are one-2-many, process the list
    for (int i = 0; i < pDescs.length; i++) {
      Object o = item.getPropertyValue(pDescs[i].getName());
      if (o != null) {
        // A single referenced item is always collected, whether or not the property has a
        // component item descriptor.
        if (o instanceof RepositoryItem) {
          objList.add(o);
        } else {
          // Multi-valued values are collected only for properties with a component item
          // descriptor. Collections, arrays and maps are accepted, null elements are skipped, and
          // any other type is rejected.
          if (pDescs[i].getComponentItemDescriptor() != null) {
            RepositoryItem[] refs = null;
            if (o instanceof Collection) {
              Collection c = (Collection)o;
              refs = (RepositoryItem[])c.toArray(new RepositoryItem[0]);
            } else {
              if (o instanceof RepositoryItem[]) {
                refs = (RepositoryItem[]) o;
              } else {
                if (o instanceof Map) {
                  Map m = (Map)o;
                  refs = (RepositoryItem[])m.values().toArray(new RepositoryItem[0]);
                } else {
                  throw new RepositoryException("Invalid property value: "+o);
                }
              }
            }
            for (int j = 0; j < refs.length; j++) {
              Object ref = refs[j];
              if (ref != null) {
                objList.add(ref);
              }
            }
          }
        }
      }
    }

    RepositoryItem[] returnArray = (RepositoryItem[])objList.toArray(new RepositoryItem[0]);
    return returnArray;
  }

  /**
   * Remove the set of repository items.
   * @param pItems the set of repository items to remove.
   * @exception RepositoryException if there is a problem removing the items.
   */
  protected void removeReferencedItems(RepositoryItem[] pItems)
    throws RepositoryException
  {
    if (pItems == null) {
      return;
    }

    for (int i = 0; i < pItems.length; i++) {
      Utils.removeItem(pItems[i]);
    }
  }

  /**
   * Create referenced items for the given item.
   * @param pItem the item to operate on.
   * @param pDescs descriptors indicating referenced items.
   * @exception RepositoryException if an item cannot be created.
   */
  protected void createReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs)
    throws RepositoryException
  {
    for (int i = 0; i < pDescs.length; i++) {
      RepositoryItemDescriptor desc = pDescs[i].getPropertyItemDescriptor();
      // Each property that has an item descriptor gets a fresh item created in that descriptor's
      // repository; properties without one are skipped.
      if (desc != null) {
        MutableRepositoryItem newItem = 
          ((MutableRepository)desc.getRepository()).createItem(desc.getItemDescriptorName());
        pItem.setPropertyValueInCache(pDescs[i], newItem);
      }
    }
  }

  /**
   * Iterate through and add new repository items.
   * @param pItem the item being added.
   * @param pDescs the property descriptors for the item.
   * @exception RepositoryException if an error occurs.
   */
  protected void addReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs)
    throws RepositoryException
  {
    for (int i = 0; i < pDescs.length; i++) {
      Object o = pItem.getPropertyValue(pDescs[i].getName());
      if (o != null) {
        if (o instanceof MutableRepositoryItem) {
          MutableRepositoryItem mref = (MutableRepositoryItem) o;
          // Only transient references are added. When addItem returns a different item with a
          // different id, the property must point at the new item instead.
          if (mref.isTransient()) {
            RepositoryItem newItem = 
              ((MutableRepository)pDescs[i].getPropertyItemDescriptor().getRepository()).addItem(mref);
            //  switch over
            if ((newItem != mref) && !newItem.getRepositoryId().equals(mref.getRepositoryId())) {
              // The replacement is written back only for a writable property.
              if (pDescs[i].isWritable()) {
                pItem.setPropertyValue(pDescs[i].getName(), newItem);
              }
            }
          }
        } else {
          if (pDescs[i].getComponentItemDescriptor() != null) {
	    //  node component case
            MutableRepository fr = 
              (MutableRepository) pDescs[i].getComponentItemDescriptor().getRepository();
            if (o instanceof List) {
              //  reuse the list if its available
              List origList = (List) o;
              // The loop walks a copy and writes replacements into the original list by index, so
              // positions stay unchanged.
              List l = new ArrayList(origList);
              int size = l.size();
              for (int j = 0; j < size; j++) {
                RepositoryItem ref = (RepositoryItem) l.get(j);
                if (ref.isTransient()) {
                  RepositoryItem newItem = fr.addItem((MutableRepositoryItem)ref);
                  //  switch over
                  if ((newItem != ref) && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                    //  if this list is being generated dynamically the 'set' may be unsupported
                    origList.set(j, newItem);
                  }
                }
              }
            } else {
              if (o instanceof Map) {
                //  reuse the map if its available
                Map origMap = (Map) o;
                // Iteration runs over a copy, so updating the original map cannot disturb it.
                Map m = new HashMap(origMap);
                for (Iterator entries = m.entrySet().iterator(); 
                     entries.hasNext(); ) {
                  Map.Entry ent = (Map.Entry) entries.next();
                  RepositoryItem ref = (RepositoryItem) ent.getValue();
                  if (ref.isTransient()) {
                    RepositoryItem newItem = fr.addItem((MutableRepositoryItem)ref);
                    //  switch over
                    if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                      origMap.put(ent.getKey(), newItem);
                    }				    
                  }					
                }
              } else {
                if (o instanceof Set) {
                  //  reuse the set if its available
                  Set origSet = (Set) o;
                  Set s = new HashSet(origSet);
                  Set toAdd = null;
                  for (Iterator it = s.iterator(); it.hasNext(); ) {
                    RepositoryItem ref = (RepositoryItem) it.next();
                    if (ref.isTransient()) {
                      RepositoryItem newItem = fr.addItem((MutableRepositoryItem)ref);
                      //  switch over
                      if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                        // The old item is removed from the original set at once, which is possible
                        // because iteration runs over a copy. The new items are added only after
                        // the loop.
                        if (toAdd == null) {
                          toAdd = new HashSet();
                        }
                        toAdd.add(newItem);
                        origSet.remove(ref);
                      }
                    }
                  }
                  if (toAdd != null) {
                    origSet.addAll(toAdd);
                  }
                } else {
                  if (o instanceof RepositoryItem[]) {
		    //  reuse the array
                    RepositoryItem[] refs = (RepositoryItem[]) o;
                    boolean anyChanged = false;
                    for (int j = 0; j < refs.length; j++) {
                      if (refs[j].isTransient()) {
                        RepositoryItem newItem = fr.addItem((MutableRepositoryItem)refs[j]);
                        //  switch over
                        if (newItem != refs[j] && !newItem.getRepositoryId().equals(refs[j].getRepositoryId())) {
                          refs[j] = newItem;
                          anyChanged = true;
                        }				    
                      }
                    }
                    // The array is changed in place. Setting it again records the change on the
                    // item, and this step is skipped when nothing was replaced.
                    if (anyChanged) {
                      pItem.setPropertyValue(pDescs[i].getName(), refs);
                    }
                  } else {
                    throw new RepositoryException("Invalid property value: "+o);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Determines whether instances of the given bean info are instances of this
   * item descriptor.
   *
   * @param pBeanInfo the bean info to check
   * @return true if the bean info is this descriptor or a related GSA descriptor
   */
  @Override
  public boolean areInstances(DynamicBeanInfo pBeanInfo)
  {
    // Only GSA descriptors other than this one are checked further; any other bean info is never
    // an instance.
    if (pBeanInfo == this) {
      return true;
    } else {
      if (!(pBeanInfo instanceof GSAItemDescriptor)) {
        return false;
      } else {
        return areInstances((GSAItemDescriptor)pBeanInfo);
      }
    }
  }

  /**
   * Determines whether items of the given descriptor are instances of this
   * item descriptor, checking version wrappers and parent descriptors.
   *
   * @param pOtherDesc the item descriptor to check
   * @return true if items of the given descriptor are instances of this one
   */
  public boolean areInstances(GSAItemDescriptor pOtherDesc)
  {
    if (this == pOtherDesc) {
      return true;
    } else {
      if (pOtherDesc != null) {
        // Items match when either descriptor is the other's version wrapper.
        if ((this == pOtherDesc.getVersionDescriptorWrapper()) ||
            (getVersionDescriptorWrapper() == pOtherDesc)) {
          return true;
        } else {
          // Otherwise the check climbs the other descriptor's parent chain, so items of any
          // sub-descriptor count as instances of this one. The chain ends with false at a
          // descriptor that has no parent.
          GSAItemDescriptor otherParent = pOtherDesc.getParentDescriptor();
          if (otherParent == null) {
            return false;
          } else {
            return areInstances(otherParent);
          }
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Gets the GSA repository of this item descriptor.
   *
   * @return The GSA repository
   */
  final public GSARepository getGSARepository()
  {
    return (GSARepository) getRepository();
  }

  /**
   * Gets the GSA repository view of this item descriptor.
   *
   * @return The GSA repository view
   */
  final public GSAView getGSARepositoryView()
  {
    return (GSAView)getRepositoryView();
  }

  /**
   * Gets the query builder of the repository view.
   *
   * @return The builder
   * @exception ClassCastException if the view's query builder is not a GSA builder
   */
  final public Builder getBuilder()
  {
    GSAView v = getGSARepositoryView();
    QueryBuilder qb = v.getQueryBuilder();
    // If the view's builder is not a GSA Builder, this descriptor has no persistent definition,
    // and the failure is reported with the descriptor and repository names.
    if (qb instanceof Builder) {
      return (Builder)v.getQueryBuilder();
    } else {
      throw new ClassCastException
            ("Unable to cast class "+qb.getClass().getName()+" to class atg.adpater.gsa.query.Builder.  This means " +
             "that the repository item descriptor '"+v.getItemDescriptor().getItemDescriptorName()+"' in the repository '"+
             v.getRepository().getRepositoryName() + "' is transient but was expected to be persistent.  " +
             "This can occur when a repository item is removed or renmaed and subsequent layers (e.g. liveconfig or localconfig) continue " +
             "to reference the old repository item name to define caching configuration.  The item becomes transient because the base item descriptor" +
             "definition that defines the primary table no longer exists.");
    }
  }

  /**
   * Gets the named property descriptor as a GSA property descriptor.
   *
   * @param pName the property name
   * @return The GSA property descriptor
   */
  final public GSAPropertyDescriptor getGSAPropertyDescriptor(String pName)
  {
    return (GSAPropertyDescriptor) getPropertyDescriptor(pName);
  }

  /**
   * Obtains the item according to a given path.
   * @param pPath path to lookup.
   * @return An item matching the given path.
   * @exception RepositoryException if an error is thrown during lookup.
   */
  public RepositoryItem getItemByPath(String pPath)
    throws RepositoryException
  {
    // When ids are used as paths, the path is converted straight to an id and no query runs.
    if (getUseIdForPath()) {
      return getItem(stringToRawId(pPath), false);
    } else {
      Query query = getContentPathQuery(pPath);
      // A null query means the parent folder could not be found.
      if (query == null) {
        return null;
      }
      RepositoryView view = getRepositoryView();
      // Only the first match is fetched; if several items share the path, which one is returned
      // depends on the order of the query results.
      RepositoryItem[] items = view.executeQuery(query, 0, 1);
      if ((items == null) || (items.length == 0)) {
        return null;
      } else {
        return items[0];
      }
    }
  }

  /**
   * Obtain a query used by getItemByPath when getUseIdForPath is false.
   * @param pPath path to lookup.
   * @exception RepositoryException if there is a problem getting the query.
   * @return A query used by getItemByPath for a given path.
   */
  public Query getContentPathQuery(String pPath)
    throws RepositoryException
  {
    // With a full path property, the path is matched directly, and a null path matches items whose
    // path is null.
    if (getContentPathProperty() != null) {
      QueryBuilder qb = getRepositoryView().getQueryBuilder();
      QueryExpression propex = qb.createPropertyQueryExpression(getContentPathProperty().getName());
      if (pPath != null) {
        QueryExpression valueex = qb.createConstantQueryExpression(pPath);
        return qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);
      } else {
        return qb.createIsNullQuery(propex);
      }
    }
    else {
      GSARepository r = getGSARepository();
      QueryBuilder qb = getRepositoryView().getQueryBuilder();
      GSAItemDescriptor fid = r.getFolderItemDescriptor();
      QueryExpression propex = qb.createPropertyQueryExpression(getFolderIdProperty().getName());

      // A null, empty or separator-only path names the root, whose items have no parent folder, so
      // it maps to an is-null test on the folder id property.
      if ((pPath == null) || 
          (pPath.length() == 0) ||
          pPath.equals(r.getPathSeparator()))
      {
        return qb.createIsNullQuery(propex);
      } else {
        String folderPath = "";
        int ix = pPath.lastIndexOf(r.getPathSeparator());
        if (ix > -1) {
          folderPath = pPath.substring(0, ix);
        }
        // The path is split at its last separator. With "/" as separator, "/docs/a.txt" gives
        // folderPath "/docs" and contentName "a.txt", and "/a.txt" gives folderPath "" and
        // contentName "a.txt". With no separator at all, ix is -1, folderPath stays "" and the
        // whole path becomes the name.
        String contentName = pPath.substring(ix+1);

        // The folder is resolved through the folder descriptor's own getItemByPath, so each parent
        // segment is looked up in turn. If the folder cannot be resolved, this method returns null
        // rather than a query.
        GSAItem folderItem = (GSAItem)fid.getItemByPath(folderPath);
        if (folderItem == null) {
          return null;
        } else {
          QueryExpression valueex = null;
          // An item-typed folder property is compared against the folder item itself; a plain
          // column is compared against the folder's internal id.
          if (getFolderIdProperty().getPropertyItemDescriptor() != null) {
            valueex = qb.createConstantQueryExpression(folderItem);
          } else {
            valueex = qb.createConstantQueryExpression(folderItem.getInternalId());
          }

          Query[] queries = new Query[2];
          queries[0] = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);

          propex = qb.createPropertyQueryExpression(getContentNameProperty().getName());
          valueex = qb.createConstantQueryExpression(contentName);
          queries[1] = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);

          return qb.createAndQuery(queries);
        }
      }
    }    
  }

  /**
   * Sets the property descriptor that contains the complete virtual path to this item.
   * @param pContentPathProperty the path property.
   */
  public void setContentPathProperty(RepositoryPropertyDescriptor pContentPathProperty)
  {
    mContentPathProperty = pContentPathProperty;
  }
  
  RepositoryPropertyDescriptor mContentPathProperty;

  RepositoryPropertyDescriptor mContentNameProperty;
  
  /**
   * Returns the property holding the complete path to this item.
   * @return the path property.
   */
  public RepositoryPropertyDescriptor getContentPathProperty()
  {
    return mContentPathProperty;
  }

  /**
   * Sets the property containing just the name component of the content.
   * @param pContentNameProperty name descriptor.
   */
  public void setContentNameProperty(RepositoryPropertyDescriptor pContentNameProperty)
  {
    mContentNameProperty = pContentNameProperty;
  }

  /**
   * Gets the property containing just the name component of the content.
   * @return name descriptor.
   */
  public RepositoryPropertyDescriptor getContentNameProperty()
  {
    return mContentNameProperty;
  }

  boolean mUseIdForPath = false;
  boolean mIdEqualsPath;

  /**
   * Sets a value indicating that the id is derived from the path.
   * @param pUseIdForPath a value indicating that the id is derived from the path.
   */
  public void setUseIdForPath(boolean pUseIdForPath)
  {
    mUseIdForPath = pUseIdForPath;
  }

  /**
   * Obtains a value indicating that the id is derived from the path.
   * @return a value indicating that the id is derived from the path.
   */
  public boolean getUseIdForPath()
  {
    return mUseIdForPath;
  }

  /**
   * Retrieves a value indicating that the id is derived from the path.
   * @return a value indicating that the id is derived from the path.
   */
  public boolean isIdEqualsPath()
  {
    return mUseIdForPath;
  }

  RepositoryPropertyDescriptor mFolderIdProperty;

  /**
   * Sets a pointer to the parent folder for this content item.
   * @param pFolderIdProperty folder property.
   */
  public void setFolderIdProperty(RepositoryPropertyDescriptor pFolderIdProperty)
  {
    mFolderIdProperty = pFolderIdProperty;
  }

  /**
   * Obtain a pointer to the parent folder for this content item.
   * @return folder property.
   */
  public RepositoryPropertyDescriptor getFolderIdProperty()
  {
    return mFolderIdProperty;
  }
  
  RepositoryPropertyDescriptor mLastModifiedProperty;

  /**
   * Specifies the last modified property descriptor.
   * @param pLastModifiedProperty the last modified property.
   */
  public void setLastModifiedProperty(RepositoryPropertyDescriptor pLastModifiedProperty)
  {
    mLastModifiedProperty = pLastModifiedProperty;
  }

  GSAPropertyDescriptor mLastModifiedUpdateProperty;
  
  /**
   * Specifies the last modified update property descriptor.
   * @param pLastModifiedProperty the last modified update property.
   */
  public void setLastModifiedUpdateProperty(GSAPropertyDescriptor pLastModifiedProperty)
  {
    mLastModifiedUpdateProperty = pLastModifiedProperty;
  }
  
  /**
   * Obtain the previously specified last modified update property descriptor.
   * @return the last modified update property.
   */
  public GSAPropertyDescriptor getLastModifiedUpdateProperty()
  {
    return mLastModifiedUpdateProperty;
  }
  
  /**
   * Obtain the previously specified last modified property descriptor.
   * @return the last modified property.
   */
  public RepositoryPropertyDescriptor getLastModifiedProperty()
  {
    return mLastModifiedProperty;
  }

  RepositoryPropertyDescriptor mContentLengthProperty;

  /**
   * Sets the property holding the length of the content in the referenced data store.
   * @param pContentLengthProperty the property descriptor for the content length.
   */
  public void setContentLengthProperty(RepositoryPropertyDescriptor pContentLengthProperty)
  {
    mContentLengthProperty = pContentLengthProperty;
  }

  /**
   * Obtain the property holding the length of the content in the referenced data store.
   * @return the content length property descriptor.
   */
  public RepositoryPropertyDescriptor getContentLengthProperty()
  {
    return mContentLengthProperty;
  }
  
  RepositoryPropertyDescriptor mContentChecksumProperty;

  /**
   * Sets the property holding the checksum of the content in the referenced data store.
   * @param pContentChecksumProperty the property descriptor for the content checksum.
   */
  public void setContentChecksumProperty(RepositoryPropertyDescriptor pContentChecksumProperty)
  {
    mContentChecksumProperty = pContentChecksumProperty;
  }

  /**
   * Obtain the checksum of the content in the referenced data store.
   * @return the checksum property descriptor.
   */
  public RepositoryPropertyDescriptor getContentChecksumProperty()
  {
    return mContentChecksumProperty;
  }
  
  RepositoryPropertyDescriptor mContentProperty;

  /**
   * Sets a pointer to the content.
   * @param pContentProperty the content property.
   */
  public void setContentProperty(RepositoryPropertyDescriptor pContentProperty)
  {
    mContentProperty = pContentProperty;
  }

  /**
   * Obtain a pointer to the content.
   * @return the content property.
   */
  public RepositoryPropertyDescriptor getContentProperty()
  {
    return mContentProperty;
  }
  
  boolean mContent;

  /**
   * Indicates if this item descriptor defines file content.
   * @param pContent a value indicating that this item descriptor defines file content.
   */
  public void setContent(boolean pContent)
  {
    mContent = pContent;
  }

  /**
   * Indicates if this item descriptor defines file content.
   * @return a value indicating that this item descriptor defines file content.
   */
  public boolean isContent()
  {
    return mContent;
  }

  RepositoryPropertyDescriptor mVersionProperty;


}
