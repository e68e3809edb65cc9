package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.perfmonitor.PerformanceMonitor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.transaction.Transaction;

//--------------------------------------------------------------------

/**
 *
 * This class implements the RepositoryItemDescriptor interface.  It
 * keeps track of information held in the descriptor.xml file like the property
 * names, types, properties' default values, and which properties are
 * id properties. An instance of GSAItemDescriptor can create repository
 * items by calling the createItem method.  Repository items do not keep
 * any internal information about their types (as defined by the descriptor
 * file).
 **/

public class GSAItemDescriptor extends ItemDescriptorImpl
  implements Serializable, Constants,
             RepositoryItemDescriptorContainer, Comparable,
						 ContentPropertyItemDescriptor
{
	//-----------------------------------

	public static class PropIdRef
	{
		public static final String CLASS_VERSION =
		"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
	
		/**
		 * Holds a reference property and its raw column value until the referencing values are set
		 * after the row is read.
		 */
		public GSAPropertyDescriptor prop;
		public Object value;
		public PropIdRef( GSAPropertyDescriptor pProp,
											Object pValue )
		{
			prop = pProp;
			value = pValue;
		}
	}

  /***
   *
   * Allows user to determine whether or not a property is lazy loaded.
   * This method checks the loading strategy api and the property
   * descriptor to see if the property is lazy loaded.
   * The api has a greater effect on laziness than the property.
   *
   * @param pPropertyName name of property.
   * @return null if no clear reason for why property is or is not lazy loaded.
   *   - TRUE. property is lazy loaded.
   *   - FALSE. property not lazy loaded.
   **/

	public Boolean isPropertyLazyLoading( String pPropertyName )
	{
		String propLoadAttr;
		String apiLoad;
		
		GSAPropertyDescriptor propdesc = 
			(GSAPropertyDescriptor)getGSAPropertyDescriptor(pPropertyName);

		if(propdesc == null)
			return Boolean.FALSE;
		
		RepositoryItemDescriptor desc = null;
		// A component item descriptor takes precedence over the property item descriptor.
		if(propdesc.getComponentItemDescriptor() != null)
			desc = propdesc.getComponentItemDescriptor();
		else if(propdesc.getPropertyItemDescriptor() != null)
			desc = propdesc.getPropertyItemDescriptor();

		if(desc == null)
			return Boolean.FALSE;

		// The one-shot strategy is consumed here, so it is used up only when the property refers
		// to items; scalar or unknown properties return FALSE above and leave it for the next
		// call.
		apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();

		// Null or "default" falls back to the context-wide strategy, which still overrides the
		// property's own loadingStrategy attribute.
		if((apiLoad == null) || apiLoad.equals("default"))
		{
			apiLoad = LoadingStrategyContext.getLoadStrategy();
		}
		if(apiLoad.equals("lazy"))
		{
			return Boolean.TRUE;
		}
		else if(apiLoad.equals("eager"))
		{
			return Boolean.FALSE;
		}

		propLoadAttr = propdesc.getLoadingStrategy();
		if((propLoadAttr != null) && propLoadAttr.equals("lazy"))
		{
			return Boolean.TRUE;
		}
		else if((propLoadAttr != null) && propLoadAttr.equals("eager"))
		{
			return Boolean.FALSE;
		}

		// Reached when neither the context nor the property says "lazy" or "eager".
		return null;
	}

	//------------------------------
	// Persistent item loading methods
	//------------------------------

	protected void getPersistentItems( List pIds,
																		 Map pItems,
																		 boolean pCacheResults )
		throws RepositoryException
	{
		// Loads with a connection taken from the current transaction.
		getPersistentItems( pIds, pItems, null, pCacheResults );
	}
	
	/**
	 * Loads the given ids in batches and puts each found item, keyed by its id string, into
	 * pItems. Ids with no matching row are absent from pItems afterwards.
	 */
	protected void getPersistentItems( List pIds,
																		 Map pItems,
																		 Connection pConnection,
																		 boolean pCacheResults )
		throws RepositoryException
	{
		if( isLoggingDebug() )
			logDebug( "getPersistentItems(" + getItemDescriptorName() + ":" +
								pIds + ")" );

		Table t = getPrimaryTable();
		if( t == null )
			return;

		Builder builder = getBuilder();

		Connection c = null;
		SQLQuery sq = null;
		ResultSet results = null;
		GSATransaction tr = getGSATransaction();
		ArrayList itemReferences = null;
		ItemTransactionState state = null;

		try
		{
			// Paired with endOperation in the finally block, so the operation is closed on every
			// exit path.
			PerformanceMonitor.startOperation( "GSA getPersistentItems()",
																				 getItemDescriptorName() );

			c = (pConnection != null) ? pConnection : getConnection( tr );

			GSAPropertyDescriptor props[] = (GSAPropertyDescriptor[])
				getDefaultProperties();
			int numProps = (props == null ? 0 : props.length);
			// With the cache disabled no property columns are selected, so only ids and the
			// version are read.
			if( isDisabledCacheMode() )
				numProps = 0;
			int numIds = pIds.size();
			int batchSize = getLoadItemBatchSize();
			int numBatches = 1;
			// Example: 250 ids with batch size 100 give 3 batches, covering 0-100, 100-200 and
			// 200-250. With 200 ids the third batch is empty and skipped.
			if( batchSize > 0 )
				numBatches = ((numIds / batchSize) + 1);

			for(int i = 0; i < numBatches; i++)
			{
				int startingIndex = i * batchSize;
				int endingIndex = startingIndex + batchSize;
				if( endingIndex > numIds )
					endingIndex = numIds;

				List batch = pIds.subList( startingIndex, endingIndex );
				int numPerBatch = 0;
				if((numPerBatch = batch.size()) == 0)
					continue;

				//----------------------------------
				// Build the list of id property values to query for
				//----------------------------------
				List toquery = new ArrayList( batch.size() );
				// Null and incomplete ids are dropped from the query, so they never appear in
				// pItems.
				for( int idx = 0; idx < batch.size(); idx++ )
				{
					GSAId tmp = (GSAId)batch.get( idx );
					if( (tmp != null) &&
							(! Utils.isIncompleteId( tmp )))
					{
						toquery.add( tmp );
					}
				}

				//----------------------------------
				// Generate the query
				//----------------------------------
				GSAId[] ids = new GSAId[ toquery.size() ];
				toquery.toArray( ids );

				Clause queryClause = (Clause)builder.createIdMatchingQuery( ids );
				Clause fq = getFilterQuery();
				if( fq != null )
				{
					// A filter query is only ANDed onto structured clauses; a SQL passthrough
					// clause is used as is.
					if( ! (queryClause instanceof SqlPassthroughQuery))
					{
						Query[] pieces = { queryClause, fq };
						queryClause = (Clause)builder.createAndQuery( pieces );
					}
				}

				sq = new SQLQuery( this, queryClause );

				//----------------------------------
				// Add version property to query
				//----------------------------------
				GSAPropertyDescriptor vp =
					(GSAPropertyDescriptor)getVersionProperty();
				if( vp != null )
					sq.addProperty( new PropertyExpression( builder, vp ));

				//----------------------------------
				// Add all other properties to the query
				//----------------------------------
				ArrayList refProps = null;
				int numRefProps = 0;
				ArrayList[] refIdLists = null;
				for( int j = 0; j < numProps; j++ )
				{
					GSAPropertyDescriptor prop =
						(GSAPropertyDescriptor)props[j];
					if( prop.isCacheable() &&
							(prop.getTable() != null) &&
							! prop.getTable().isMultiTable() &&
							(prop != getIdProperty()) &&
							(prop != vp) &&
							(prop.getIdPartIndices() == null))
					{
						if( prop.getPropertyItemDescriptor() != null )
						{
							if( refProps == null )
								refProps = new ArrayList( numProps );
							refProps.add( prop );
						}
						sq.addProperty( new PropertyExpression( builder, prop ));
					}
				}

				results = sq.executeQuery( c );

				if( refProps != null )
				{
					numRefProps = refProps.size();
					itemReferences = new ArrayList( numPerBatch );
					refIdLists = new ArrayList[ numRefProps ];
					for( int refIdx = 0; refIdx < numRefProps; refIdx++ )
						refIdLists[refIdx] = new ArrayList( numPerBatch );
				}

				int idColCnt = t.getIdColumnCount();
				while( results.next() )
				{
					int colNum = 1;
					//----------------------------------
					// Step 4.1
					// Read in all the property values for each item
					//----------------------------------

					//----------------------------------
					// Generate the ids for the item
					//----------------------------------
					Object[] idvals = new Object[ idColCnt ];
					while( colNum <= idColCnt )
						idvals[colNum-1] = getIdGetters()[colNum-1].
							getObject( results, colNum++ );
					GSAId id = generateGSAId(idvals);

					//----------------------------------
					// Get or create the item
					//----------------------------------
					GSAItem item = (GSAItem)pItems.get( id );
					// An item already present in pItems is refilled rather than recreated.
					if( item == null )
						item = createItem( id, false, tr.getTransaction() );

					//----------------------------------
					// Get or create the transaction state
					//----------------------------------

					boolean locked = false;
					boolean keepOwnership = false;

					// if the query is really large then we might want to use
					// the old transactional memory model.
					if ( numIds < getGSARepository().getQueryTransactionCacheCutoffSize() ) {
						state = item.getItemTransactionStateUnchecked( false, tr.getTransaction(), false );
					}

					ArrayList giveUpLockOwnershipList = new ArrayList();
					try
					{
						//----------------------------------
						// Lock the item to prevent its real properties
						// from changing while we copy that data into
						// the cur props map
						//----------------------------------
						if(( state != null ) && isLockedCacheMode())
						{
							locked = state.acquireReadLock();
						}

						//----------------------------------
						// Notify other cache mode nodes that this item
						// has been loaded into this cache node's cache
						//----------------------------------
						if( isDistributedHybridCacheMode() && pCacheResults )
						{
							sendLoadIntoCacheEvent( id.toString() );
						}

						//----------------------------------
						// Read in the version property
						//----------------------------------
						if( vp != null )
						{
							ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
							Integer version = (Integer)verGetter.
								getObject( results, colNum++ );

							if( state == null )
								putCurrentProperty( item, vp, version );
							else
							{
								// A null version column is recorded as version 0.
								if (version == null)
									state.mVersion = 0;
								else
									state.mVersion = version.intValue();
								item.setPropertyValueInCache(state, vp, version);
							}
						}

						//----------------------------------
						// Keep track of all property values which contain
						// references to other items. We can't deal with
						// these here because it will lead to Id collisions
						// since two calls to getObject on the same
						// ResultSetGetter object return references to
						// the same Id (if it has not been modified).  We
						// also have to call item.setPropertyValueInCache
						// while inside of a read lock on the item.
						//----------------------------------
						if( refProps != null )
						{
							if( state == null )
								itemReferences.add( item );
							else
								itemReferences.add( state );
						}

						//----------------------------------
						// Read in all properties except id, version, properties
						// with null tables, and properties that refer
						// to other items.
						//----------------------------------
						int k = 0;
						// The test below must match, property for property, the one used when the
						// select list was built, because colNum only advances for selected
						// columns; a mismatch shifts every later read onto the wrong column.
						for( int j = 0; j < numProps; j++ )
						{
							GSAPropertyDescriptor prop =
								(GSAPropertyDescriptor)props[j];
							if( prop.isCacheable() &&
									(prop.getTable() != null) &&
									! prop.getTable().isMultiTable() &&
								(prop != getIdProperty()) &&
									(prop != vp) &&
									(prop.getIdPartIndices() == null))
							{
								ResultSetGetter[] getters =
									prop.getResultSetGetters();
								RepositoryItemDescriptor desc =
									prop.getPropertyItemDescriptor();
								if( desc != null )
								{
									Object value = null;
									if( desc instanceof GSAItemDescriptor )
									{
										Object[] vals = new Object[getters.length];
										for( int idx = 0;
												 idx < getters.length; idx++ )
										{
											vals[idx] = getters[idx].
												getObject( results, colNum++ );
										}
										value = ((GSAItemDescriptor)desc).
											generateGSAId(vals);
									}
									else
										value = getters[0].getObject( results, colNum++ );

									// Each entry of refIdLists follows the order of refProps, and
									// each list gains exactly one value per row, so index j in
									// every list lines up with entry j of itemReferences.
									refIdLists[k++].add( value );
								}
								else
								{
									Object value = getters[0].
										getObject( results, colNum++ );

									if( state == null )
										putCurrentProperty( item, prop, prop.rawToReal(value) );
									else
									{
										item.setPropertyValueInCache
											(state, prop, prop.rawToReal(value));
									}

								}
							}
						}

						//----------------------------------
						// Step 4.2
						// Fix the type of the items to the correct
						// type
						//----------------------------------
						keepOwnership = true;
						// Setting keepOwnership before this point means the lock is released with
						// ownership kept only once all columns were read; a failure while reading
						// releases without it.
						GSAItemDescriptor testDesc = updateItemType(item);
						
						//----------------------------------
						// Step 4.3
						// Atomically put the repository item (with no
						// nested repository items) in the item cache.
						// This means that if there is already an equivalent
						// repository item in the cache, this item is garbage and
						// should be ignored.
						//----------------------------------
						if( pCacheResults){
							item = putItemInCache( id.toString(), item, state, tr.getTransaction(), 
																																										 giveUpLockOwnershipList );
						}
						
						// Rows whose real type is not an instance of this descriptor are cached
						// but left out of pItems.
						if(testDesc == null || areInstances(testDesc)) {
							//----------------------------------
							// Step 4.4
							// Put the correct item (the one we really put in
							// the cache) in the returned map. We essentially
							// ignore the item we got from the DB in favor of the
							// one we found in the cache.
							//----------------------------------
							pItems.put( id.toString(), item );
						}
					}
					finally
					{
						// Runs before the read lock is released, whether or not caching succeeded.
						if( ! giveUpLockOwnershipList.isEmpty() )
							getItemCache().giveUpLockOwnership( giveUpLockOwnershipList );

						if( locked )
							state.releaseReadLock( keepOwnership );
					}

				} // step 4

				//----------------------------------
				// Step 5.0
				// Close out the result set
				//----------------------------------
				try
				{
					results.close();
				}
				catch( SQLException exc )
				{
					if( isLoggingDebug() )
						logDebug( "Error closing result set: " + exc );
				}
				// Cleared so the outer finally does not close this result set a second time.
				results = null;

				//----------------------------------
				// Step 6
				// Set all property values in the cur props map
				// which refer to other repository items
				//----------------------------------
				if( refProps != null )
				{
					//----------------------------------
					// Step 6.1
					// Pre-load the referenced repository items into
					// the cache.
					//----------------------------------
					for( int j = 0; j < numRefProps; j++ )
					{
						RepositoryItemDescriptor refType =
							((RepositoryPropertyDescriptor)refProps.get( j )).
							getPropertyItemDescriptor();
						if( refType instanceof GSAItemDescriptor )
						{
							// Values for GSA reference types were built by generateGSAId, so they
							// fit a GSAId array. Each referenced type is fetched in one call, so
							// the property values set in the next loop find their items cached.
							GSAId[] idarray = (GSAId[])refIdLists[j].toArray( new GSAId[0] );
							((GSARepository)refType.getRepository()).
								getItems( idarray, refType.getItemDescriptorName() );
						}
					}

					//----------------------------------
					// Step 6.2
					// Now that we have pre-loaded the
					// objects we refer to into the cache, set the
					// referencing property values on each item.
					//----------------------------------
					for( int j = 0; j < itemReferences.size(); j++ )
					{
						Object ref = itemReferences.get( j );
						GSAItem item = null;
						// state is shared with the row loop above and must be reset for each
						// queued entry.
						state = null;

						if( ref instanceof ItemTransactionState )
						{
							state = (ItemTransactionState)ref;
							item = state.mItem;
						}
						else
							item = (GSAItem)ref;
						
						boolean locked = false;
						try
						{
							//----------------------------------
							// Step 6.2.1 Locking the item
							//----------------------------------
							if(( state != null ) && isLockedCacheMode())
							{
								locked = state.acquireReadLock();
							}

							// refIdLists[k].get(j) is the raw reference value of property k for
							// the row that produced itemReferences entry j.
							for( int k = 0; k < numRefProps; k++ )
							{
								GSAPropertyDescriptor prop =
									(GSAPropertyDescriptor)refProps.get( k );

								if( state != null )
								{
									item.setPropertyValueInCache( state, prop,
																								prop.rawToReal( refIdLists[k].get( j )));
								}
								else
								{
									putCurrentProperty( item, prop, 
																						prop.rawToReal( refIdLists[k].get( j )));
								}
							}
						}
						finally
						{
							if( locked )
								state.releaseReadLock();
						}
					}
				}

				//----------------------------------
				// Step 7
				// End of one batch. We should close out the query
				// being used for this batch.
				//----------------------------------
				close( sq );

			} // for(numBatches) step 3/4/5/6/7
		}
		catch( SQLTransactionRollbackException rbe )
		{
			// Rollback failures are caught before the general SQLException so they surface as
			// RepositoryRollbackException.
			throw new RepositoryRollbackException( rbe );
		}
		catch( SQLException sqle )
		{
			throw new RepositoryException( sqle );
		}
		finally
		{
			//----------------------------------
			// Step 8
			// Close out any open resources
			//----------------------------------
			if( pConnection == null )
				close( results, sq, c, tr );
			else
				close( results, sq, null );
			PerformanceMonitor.endOperation( "GSA getPersistentItems()",
																			 getItemDescriptorName(),
																			 getRepositoryImpl() );
		}
	}


	GSAItem putItemInCache(String pId, GSAItem pItem,
												 ItemTransactionState pState, Transaction pTr)
	{
		// putOrGetItem keeps whichever item is already cached. If that is not pItem, the loaded
		// transaction state is moved onto the cached item and pItem's states are cleared, so one
		// item owns the state.
		GSAItem item = getItemCache().putOrGetItem( pId, pItem );

		if(( pItem != item ) && ( pState != null ))
		{
			//----------------------------------
			// If we put a different copy of the object in the
			// cache than the one we were planning to
			// place in the cache then switch the tx states
			//----------------------------------
			pState.mItem = item;
			item.putItemTransactionState( pTr, pState );
			pItem.clearItemTransactionStates();

			
		}
		return item;
		
	}

	GSAItem putItemInCache( String pId,
													GSAItem pItem,
													ItemTransactionState pState,
													Transaction pTr,
													List pGiveUpLockOwnershipList )
	{
		// Same as the overload above, also collecting cache lock ownership that the caller must
		// give up.
		GSAItem item =
			getItemCache().putOrGetItem( pId, pItem, pGiveUpLockOwnershipList );

		if(( pItem != item ) && ( pState != null ))
		{
			//----------------------------------
			// If we put a different copy of the object in the
			// cache than the one we were planning to
			// place in the cache then switch the tx states
			//----------------------------------
			pState.mItem = item;
			item.putItemTransactionState( pTr, pState );
			pItem.clearItemTransactionStates();
		}
		return item;
	}

	/**
	 * Stores a value in the item's current properties. A null value
	 * is stored as GSAItem.NULL_OBJECT.
	 */
	public void putCurrentProperty( GSAItem pItem,
			RepositoryPropertyDescriptor pProperty,
			Object pValue )
	{
		if( pValue == null )
			pValue = GSAItem.NULL_OBJECT;
		pItem.setCurrentProperty( pProperty, pValue );
	}


	/**
	 * Returns the item for pId, making sure only one thread per id queries the database at a time;
	 * other callers wait for that result.
	 */
	protected GSAItem getOrWaitForPersistentItem(GSAId pId)
		throws RepositoryException
	{
		SoftUnsynchronizedHashtable lockTable = getLoadLockTable();
		LockObj lock;
		boolean doFetch;

		// Only the first caller for an id registers a LockObj and loads; later callers find it and
		// wait. The table is held only long enough to check and insert.
		synchronized( lockTable )
		{
			lock = (LockObj)lockTable.get( pId );
			if (lock == null)
			{
				doFetch = true;
				lock = new LockObj();
				lockTable.put( pId, lock );
			}
			else
				doFetch = false;
		}

		GSAItem item;
		if (!doFetch)
		{
			// The 8000 ms budget covers the whole wait, not each wakeup. After that the waiter
			// loads the item itself rather than blocking further.
			long startTime = System.currentTimeMillis();
			// Wait up to 8 seconds for the loading thread
			// to store its result.
			while (!lock.hasValue)
			{
				lock.waitForValue( 8000L );
				if( (System.currentTimeMillis() - startTime) >= 8000L )
					break;
			}

			if (lock.hasValue)
			{
				item = lock.value;
				if(isLoggingDebug()) logGetItem( pId.toString(),
																				 false,
																				 item,
																				 "returning item retrieved by another transaction" );
			}
			else
			{
				// we have timed out; load the item from the db ourselves.
				if(isLoggingWarning()) logWarning(
					"Timed out waiting for another thread to load item: " + pId +
					" for item descriptor: " + getItemDescriptorName() );

				item = getPersistentItem( pId );
			}
		}
		else
		{
			try
			{
				// Note, getPersistentItem may return null, there
				// is no guarantee that it will return non-null
				// so the value in LockObj may be null.
				item = getPersistentItem( pId );
				lock.value = item;
			}
			finally
			{
				// Runs even when the load throws, so waiters wake and see a null value instead of
				// waiting out the timeout. The entry is then removed, so the next request for this
				// id starts a fresh load.
				lock.setHasValue();
				synchronized( lockTable )
				{
					lockTable.remove( pId );
				}
			}
		}

		// Items marked removed are reported as missing, whether loaded here or handed over by
		// another thread.
		if( (item != null) && item.isRemovedInternal() )
		{
			if(isLoggingWarning()) 
				logWarning("getOrWaitForPersistentItem: found item but" +
									 " it is marked as deleted. Returning null for id: " +
									 pId);

			return null;
		}
		return item;
	}

	/**
	 * Carries one load result from the loading thread to its waiters; value may be null when the
	 * item was not found or the load failed.
	 */
	static class LockObj
	{
		GSAItem value = null;
		boolean hasValue = false;
		synchronized void setHasValue()
		{
			hasValue = true;
			notifyAll();
		}
		synchronized void waitForValue( long pTime )
		{
			// A value set before the wait begins returns at once. An interrupt just ends this
			// wait; the caller's loop checks the time.
			if( hasValue ) return;
			try{ wait( pTime ); }
			catch ( InterruptedException exc ) { }
		}
	}
	
	/**
	 * Not serialized; lookups go through getLoadLockTable, which uses the base descriptor's table.
	 */
	transient SoftUnsynchronizedHashtable mLoadLockTable = 
		new SoftUnsynchronizedHashtable();
		
	SoftUnsynchronizedHashtable getLoadLockTable()
	{
		// Subtypes share their base descriptor's table, so concurrent loads of one id through
		// different types still meet on one LockObj.
		if (getBaseDescriptor() != this) { 
			return getBaseDescriptor().getLoadLockTable();
		}
		
		return mLoadLockTable;
	}

	//--------------------------------------------------------------------

	transient boolean mCacheNullItems = false;

	/**
	 * Only consulted when null caching is enabled; otherwise every miss goes back to the database.
	 */
	protected boolean isCachedNull(GSAId pId)
	{
		if (mCacheNullItems) {
			if(getNullItems().get(pId) != null){
				if(isLoggingDebug()) logDebug("returning cached null for: " + pId);
				return true;
			}
		}

		return false;
	}

	//--------------------------------------------------------------------

	protected void putNullItemInCache(GSAId pId)
	{
		// Records that an id had no row, so later lookups can return null without a query when
		// null caching is on.
		if (mCacheNullItems) {
			getNullItems().put(pId, Boolean.TRUE);
		}
	}
	
	//--------------------------------------------------------------------
	// Loads a single item from the database and puts it in the item cache.
	// Returns null if the id is incomplete, is cached as null, is not
	// found, or is not an instance of this type.
	protected GSAItem getPersistentItem(GSAId pId)
		throws RepositoryException
	{
		// If the id incomplete then do not try and lookup
		// this repository item from the cache or database.
		if((pId == null) || Utils.isIncompleteId(pId))
			return null;

		if (isCachedNull(pId))
			return null;

		GSAItem item = null;
		ItemTransactionState state = null;
		Table t = getPrimaryTable();

		GSAItemDescriptor testDesc = null;

		if( t == null )
			return null;

		Connection c = null;
		SQLQuery sq = null;
		ResultSet results = null;
		GSATransaction tr = getGSATransaction();
		ArrayList referencedItemIds = null;

		try
		{
			PerformanceMonitor.startOperation( "GSA Uncached getItem",
																				 getItemDescriptorName() );

			//----------------------------------
			// Step 1
			// Create the connection and query to lookup
			// the property values associated with this unloaded
			// repository item
			//----------------------------------
			c = getConnection( tr );

			Builder builder = getBuilder();
			GSAId[] ids = new GSAId[] { pId };

			//----------------------------------
			// Add a filter query if one exists for this type
			//----------------------------------
			Clause queryClause = (Clause)builder.createIdMatchingQuery( ids );
			Clause fq = getFilterQuery();
			if( fq != null )
			{
				if( ! (queryClause instanceof SqlPassthroughQuery))
				{
					Query[] pieces = { queryClause, fq };
					queryClause = (Clause)builder.createAndQuery( pieces );
				}
			}
			sq = new SQLQuery( this, queryClause );

			//----------------------------------
			// Add the version property to the query if
			// the item can be versioned
			//----------------------------------
			GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
			if( vp != null )
				sq.addProperty( new PropertyExpression( builder, vp ));

			//----------------------------------
			// Add all other properties to the query.
			//----------------------------------
			GSAPropertyDescriptor props[] =
				(GSAPropertyDescriptor[])getDefaultProperties();

			int numProps = (props == null ? 0 : props.length);
			if( isDisabledCacheMode() )
				numProps = 0;

			for( int i = 0; i < numProps; i++ )
			{
				GSAPropertyDescriptor prop =
					(GSAPropertyDescriptor)props[i];
				if( prop.isCacheable() &&
						(prop.getTable() != null) &&
						! prop.getTable().isMultiTable() &&
						(prop != getIdProperty()) &&
						(prop != vp) &&
						(prop.getIdPartIndices() == null))
					sq.addProperty( new PropertyExpression( builder, prop ));
			}

			//----------------------------------
			// Step 2
			// Execute the query and see if we can actually
			// find the item.
			//----------------------------------
			results = sq.executeQuery( c );
			if( ! results.next() )
			{
				// Misses are remembered only when null caching is enabled.
				putNullItemInCache(pId);
				if(isLoggingDebug()) logGetItem( pId.toString(),
																				 false,
																				 item,
																				 "item not found in database" );
				return null;
			}

			//----------------------------------
			// Step 2.1
			// Create the item
			//----------------------------------
			int colNum = 1;
			int idColCnt = t.getIdColumnCount();
			Object[] idvals = new Object[ idColCnt ];
			while( colNum <= idColCnt )
				idvals[colNum-1] = getIdGetters()[colNum-1].getObject(results, colNum++);
			GSAId id = generateGSAId(idvals);

			//----------------------------------
			// Create the item
			//----------------------------------
			item = createItem( id, false, tr.getTransaction() );

			//----------------------------------
			// Get or create the transaction state
			//----------------------------------
			if( ! tr.getUseLargeTransactionMemoryOptimization() )
			{
				// With the large-transaction memory optimization no per-item state is kept, and
				// values go into current properties without a read lock.
				state = item.getItemTransactionStateUnchecked( false,
																											 tr.getTransaction(),
																											 false  );
			}

			boolean locked = false;
			boolean keepOwnership = false;
			
			ArrayList giveUpLockOwnershipList = new ArrayList();
			try
			{			
				//----------------------------------
				// Step 2.2
				// Lock the item to prevent its real properties
				// from changing while we copy that data into
				// the cur props map
				//----------------------------------
				if(( state != null ) && isLockedCacheMode())
				{
					locked = state.acquireReadLock();
				}					
					
				//----------------------------------
				// Step 2.3
				// Notify other cache mode nodes that this item
				// has been loaded into this cache node's cache
				//----------------------------------
				if( isDistributedHybridCacheMode() )
					sendLoadIntoCacheEvent( pId.toString() );

				//----------------------------------
				// Step 2.4
				// Read in the version property
				//----------------------------------
				if( vp != null )
				{
					ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
					Integer version = (Integer)verGetter.
						getObject( results, colNum++ );
						
					if( state != null )
					{
						if( version == null )
							state.mVersion = 0;
						else
							state.mVersion = version.intValue();
					}
					
					// The version is stored in current properties even when a transaction state
					// exists.
					putCurrentProperty( item, vp, version );
				}

				//----------------------------------
				// Step 2.5
				// Keep track of all property values which contain
				// references to other items. We can't deal with
				// these here because it will lead to Id collisions
				// since two calls to getObject on the same
				// ResultSetGetter object return references to
				// the same Id (if it has not been modified).  We
				// also have to call item.setPropertyValueInCache
				// while inside of a read lock on the item.
				//----------------------------------
				for( int i = 0; i < numProps; i++ )
				{
					GSAPropertyDescriptor prop =
						(GSAPropertyDescriptor)props[i];
					if( prop.isCacheable() &&
							(prop.getTable() != null) &&
							! prop.getTable().isMultiTable() &&
							(prop != getIdProperty()) &&
							(prop != vp) &&
							(prop.getIdPartIndices() == null))
					{
						ResultSetGetter[] getters =
							prop.getResultSetGetters();
						RepositoryItemDescriptor desc =
							prop.getPropertyItemDescriptor();

						if( desc != null )
						{
							Object value = null;
							if( desc instanceof GSAItemDescriptor )
							{
								Object[] vals = new Object[getters.length];
								for( int idx = 0;
										 idx < getters.length;
										 idx++ )
								{
									vals[idx] = getters[idx].getObject( results,
																																								   colNum++ );
								}
								value = ((GSAItemDescriptor)desc).generateGSAId(vals);
							}
							else
								value = getters[0].getObject( results, colNum++ );

							// References are queued with their property so they can be set after
							// the result set is closed.
							if( referencedItemIds == null )
								referencedItemIds = new ArrayList( numProps );

							referencedItemIds.add( new PropIdRef( prop, value ));
						}
						else
						{

							Object value = getters[0].
								getObject( results, colNum++ );

							if( state == null )
								putCurrentProperty( item, prop, prop.rawToReal(value) );
							else
								item.setPropertyValueInCache( state, prop, prop.rawToReal(value) );
						}
					}
				}

				//----------------------------------
				// Step 2.6
				// Fix the type of the items to the correct
				// type now that we have read it in.
				//----------------------------------
				keepOwnership = true;
				testDesc = updateItemType(item);

				//----------------------------------
				// Step 2.7
				// Atomically put the repository item (with no
				// nested repository items) in the item cache.
				// This means that if there is already an equivalent
				// repository item in the cache, this item is garbage and
				// should be ignored.
				//----------------------------------
				item = putItemInCache( pId.toString(), item, state, tr.getTransaction(),
															 giveUpLockOwnershipList );
			} // step 2
			finally 
			{			
				if( ! giveUpLockOwnershipList.isEmpty() )
					getItemCache().giveUpLockOwnership( giveUpLockOwnershipList );
							
				if( locked )
					state.releaseReadLock( keepOwnership );
			}			

			//----------------------------------
			// Step 3
			// Close out the result set
			//----------------------------------
			try
			{
				results.close();
			}
			catch( SQLException exc )
			{
				if( isLoggingDebug() )
					logDebug( "Error closing result set: " + exc );
			}
			results = null;

			//----------------------------------
			// Step 4
			// Do the rest of the work under a read lock on
			// the item
			//----------------------------------
			if( referencedItemIds != null )
			{
				try
				{
					//----------------------------------
					// Step 4.1 locking the item
					//----------------------------------
					locked = false;
					// The item may have been swapped for the cached copy, but state was moved with
					// it, so locking state still guards the returned item.
					if(( state != null ) && isLockedCacheMode())
					{					
						locked = state.acquireReadLock();	
					}
					
					//----------------------------------
					// Step 4.2 set the property values which refer
					// to other repository items.
					//----------------------------------
					for( int i = 0; i < referencedItemIds.size(); i++ )
					{
						PropIdRef pr = (PropIdRef)referencedItemIds.get( i );
						if( state == null )
							putCurrentProperty( item, pr.prop, pr.prop.rawToReal(pr.value) );
						else
							item.setPropertyValueInCache( state, pr.prop, pr.prop.rawToReal(pr.value));
					}
				}
				finally
				{
					if( locked )
						state.releaseReadLock();
				}
			} // step 4
		}
		catch( SQLTransactionRollbackException rbe )
		{
			throw new RepositoryRollbackException( rbe );
		}
		catch( SQLException sqle )
		{
			throw new RepositoryException( sqle );
		}
		finally
		{
			//----------------------------------
			// Step 5
			// Close out any open resources
			//----------------------------------
			close( results, sq, c, tr );
			PerformanceMonitor.endOperation( "GSA Uncached getItem",
																			 getItemDescriptorName(),
																			 getRepositoryImpl() );
		}

		//----------------------------------
		// Step 6
		// If this is not an instance of my type then it might not
		// be one at all.  So no item is returned in that case.
		//----------------------------------

		if( (testDesc != null) && !areInstances(testDesc) ) {
			// The item stays in the cache even when it is not an instance of this type; only the
			// return is suppressed.
			return null;
		}

		if( isLoggingDebug() )
			logGetItem( pId.toString(),
									false,
									item,
									"retrieved item from database" );
		return item;
	}



}
