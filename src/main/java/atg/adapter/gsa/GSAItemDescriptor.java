package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.distributed.hybrid.GSACacheEvent;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.IncludesItemQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.adapter.gsa.query.SubQueryContainer;
import atg.adapter.gsa.query.UnconstrainedQuery;
import atg.adapter.gsa.query.Value;
import atg.adapter.gsa.query.ValueList;
import atg.adapter.gsa.xml.BeanParameter;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionItemDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.FastContainsArrayList;
import atg.core.util.ResourceUtils;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.core.util.StringUtils;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DynamoEnv;
import atg.repository.CompositeKey;
import atg.repository.ConcurrentUpdateException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MembershipContext;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedProperties;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import atg.repository.query.CacheableQuery;
import atg.repository.query.IdQueryDependency;
import atg.repository.query.MatchId;
import atg.repository.query.QueryCache;
import atg.repository.query.QueryCacheEntry;
import atg.repository.query.QueryCacheEntryKey;
import atg.repository.query.QueryDependency;
import atg.repository.query.SupportedQueries;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.lockmanager.ClientLockManager;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.util.CurrentDate;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.sql.DataSource;
import javax.transaction.Transaction;

/**
 * Item descriptor for a GSA repository. It holds the cache, loading and filter settings and the
 * property descriptors for one item type. A subtype copies its parent's tables and properties as
 * clones, and shares the base descriptor's item cache and null-item map.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl
                               implements Serializable, Constants, RepositoryItemDescriptorContainer,
									   Comparable, ContentPropertyItemDescriptor
{

  boolean mStoreTransientItems;

  //-------------------------------------
  //  Properties
  //-------------------------------------
  transient Map mNullItems =
	new ConcurrentHashMap (89);

  /**
   * getFilterQuery builds a query from the RQL filter only once this is true; before that it
   * returns only an explicitly set filter query.
   */
  boolean mInitialized = false;

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";

  private static final long serialVersionUID = 1694677846876753694L;
  private static final int TRANSIENT_CULL_NUMBER = 500;
  
  private static final int sLargestTreeMapSize = 15;
  /**
   * Ascending sizes from 32 up to 65536.
   */
  private static final int [] sHashSizes =
    new int [] {
      32, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536 };

  /**
   * 8000 ms, that is 8 seconds.
   */
  static final long LOAD_LOCK_TIMEOUT_MILLIS = 8000L;
  static final SupportedQueries SUPPORTED_QUERIES = new SupportedQueries ();

  /**
   * 60000 ms, that is one minute.
   */
  static final long EVENT_WARNING_PERIOD = 60000L;
  long mLastEventWarning;
    

  //----------------------------------------------------------------------------------------------
  // property: Id
  //----------------------------------------------------------------------------------------------

  int mId;


  //----------------------------------------------------------------------------------------------
  // property: IdSpaceNames
  //----------------------------------------------------------------------------------------------

  String [] mIdSpaceNames;


  //----------------------------------------------------------------------------------------------
  // property: ItemCacheSize
  //----------------------------------------------------------------------------------------------

  int mItemCacheSize = 1000;


  //----------------------------------------------------------------------------------------------
  // property: ItemCacheTimeout
  //----------------------------------------------------------------------------------------------

  long mItemCacheTimeout = 0;


  //----------------------------------------------------------------------------------------------
  // property: ItemExpireTimeout
  //----------------------------------------------------------------------------------------------

  long mItemExpireTimeout = 0;


  //----------------------------------------------------------------------------------------------
  // property: CacheSwitchLoadQueries
  //----------------------------------------------------------------------------------------------
  boolean mCacheSwitchLoadQueries = true;


  //----------------------------------------------------------------------------------------------
  // property: DefaultUncachedItemQueries
  //----------------------------------------------------------------------------------------------

  boolean mDefaultUncachedItemQueries = false;

 
  //----------------------------------------------------------------------------------------------
  // property: ItemCache
  //----------------------------------------------------------------------------------------------

  transient ItemCache mItemCache = null;

  transient ItemCache mOnDeckItemCache = null;


  //----------------------------------------------------------------------------------------------
  // property: OnDeckQueryCache
  //----------------------------------------------------------------------------------------------

  transient QueryCache mOnDeckQueryCache = null;

  transient Object mPrepareLock = new Object ();

  //----------------------------------------------------------------------------------------------
  // property: UseCacheForDelete
  //
  // This switch controls whether removeItem should use the cache
  // or should force a query.  The default (false) value of this
  // switch naturally causes a query to be performed each time.
  //----------------------------------------------------------------------------------------------

  boolean mUseCacheForDelete = false;

  
  //----------------------------------------------------------------------------------------------
  // property: Writable
  //----------------------------------------------------------------------------------------------
  boolean mWritable = true;

  //----------------------------------------------------------------------------------------------
  // property: LoadItemBatchSize
  //----------------------------------------------------------------------------------------------
  int mLoadItemBatchSize = 200;

  //----------------------------------------------------------------------------------------------
  // property: LoadingStrategy
  //----------------------------------------------------------------------------------------------
  String mLoadingStrategy = "default";

  //----------------------------------------------------------------------------------------------
  // property: RqlFilterString
  //----------------------------------------------------------------------------------------------
  String mRqlFilterString = null;


  //----------------------------------------------------------------------------------------------
  // property: FilterQuery
  //----------------------------------------------------------------------------------------------
  Clause mFilterQuery = null;

  /**
   * Set only through setRqlFilterString, and only when the string parses.
   */
  transient RqlStatement mRqlFilterStatement;

  //----------------------------------------------------------------------------------------------
  // property: RqlFilterParameters
  //----------------------------------------------------------------------------------------------
  transient Object[] mRqlFilterParameters;

  //----------------------------------------------------------------------------------------------
  // property: CascadeDeleteOrder
  //----------------------------------------------------------------------------------------------

  int mCascadeDeleteOrder = 1;


  //----------------------------------------------------------------------------------------------
  // property: ParentDescriptor
  //----------------------------------------------------------------------------------------------

  GSAItemDescriptor mParentDescriptor;
  

  //----------------------------------------------------------------------------------------------
  // property: GSAPropertyDescriptors
  //
  // The current set descriptors for the properties of this item
  //----------------------------------------------------------------------------------------------

  DynamicPropertyDescriptor [] mGSAPropertyDescriptors;


  //----------------------------------------------------------------------------------------------
  // property: GSAPropertyNames
  //
  // The set of all GSA property names
  //----------------------------------------------------------------------------------------------

  String [] mGSAPropertyNames = null;
  

  //----------------------------------------------------------------------------------------------
  // property: GroupItemDescriptor
  //
  // An ItemDescriptor that casues this item's descriptor to inherit
  // all of the property decriptors of another descriptor (the group).
  //----------------------------------------------------------------------------------------------

  RepositoryItemDescriptor mGroupItemDescriptor;
  

  //----------------------------------------------------------------------------------------------
  // property: GroupPropertyCount
  //----------------------------------------------------------------------------------------------
  
  int mGroupPropertyCount = 0;
  

  //----------------------------------------------------------------------------------------------
  // property: GSAPropertyDescriptorTable
  //
  // Table used to match property names to descriptors
  //----------------------------------------------------------------------------------------------
  
  boolean mPropertiesHaveChanged = true;
  Dictionary mGSAPropertyDescriptorTable = new UnsyncCaseInsensitiveHashtable ();
  

  //----------------------------------------------------------------------------------------------
  // property: SuperTypeDescriptor
  //
  // The GSAItemDescriptor representing a unified view of this subtype and all
  // of its supertypes.
  //----------------------------------------------------------------------------------------------
  GSAItemDescriptor mSuperTypeDescriptor;
  

  //----------------------------------------------------------------------------------------------
  // method: Constructor
  //----------------------------------------------------------------------------------------------

  public GSAItemDescriptor (GSARepository pRepository)
  {
    super (pRepository);
    // The flag is copied once, here, so a later change on the repository does not reach this
    // descriptor. pRepository must be non-null, since it is dereferenced.
    mStoreTransientItems = pRepository.getStoreTransientItems (); 
    // Every descriptor registers the same static SUPPORTED_QUERIES instance under this bean
    // descriptor key.
    getBeanDescriptor ().setValue
      ("atg.repository.query.SupportedQueries", SUPPORTED_QUERIES);
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetId
  //----------------------------------------------------------------------------------------------

  public void setId (int pId)
  {
    mId = pId;
  }

  public int getId()
  {
    return mId;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetIdSpaceNames
  //----------------------------------------------------------------------------------------------

  public void setIdSpaceNames (String [] pIdSpaceNames)
  {
    mIdSpaceNames = pIdSpaceNames;
  }

  /**
   * Computed lazily and then kept. A subtype reuses its parent's array, and a value set through
   * setIdSpaceNames always wins. Setting null makes the next call compute it again.
   */
  public String [] getIdSpaceNames ()
  {
    if (mIdSpaceNames == null)
    {
      if (getParentDescriptor () == null)
      {
        Table t = getPrimaryTable ();
        String [] idcols;
          
        // With several id columns, there is one name per column. For example, descriptor "order"
        // with id columns a and b gives "order.a" and "order.b". One column or no primary table
        // gives just the descriptor name.
        if (t != null && (idcols = t.getIdColumnNames ()).length > 1)
        {
          mIdSpaceNames = new String [idcols.length];
            
          for (int i = 0; i < idcols.length; i++)
            mIdSpaceNames [i] = getItemDescriptorName () + "." + idcols [i];
        }
        else
          mIdSpaceNames = new String [] { getItemDescriptorName () };
      }
      else mIdSpaceNames = getParentDescriptor ().getIdSpaceNames ();
    }
    
    return mIdSpaceNames;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetItemCacheSize
  //----------------------------------------------------------------------------------------------

  public void setItemCacheSize (int pItemCacheSize)
  {
    mItemCacheSize = pItemCacheSize;

    // getItemCache creates the cache if none exists yet, so this setter can create it. On a
    // subtype it resizes the base descriptor's shared cache, while the size field set here is this
    // descriptor's own.
    ItemCache cache = getItemCache ();

    if (cache != null)
      cache.setItemCacheSize (pItemCacheSize);
  }

  public int getItemCacheSize ()
  {
    return mItemCacheSize;
  }



  //----------------------------------------------------------------------------------------------
  // method: Get/SetItemCacheTimeout
  //----------------------------------------------------------------------------------------------

  public void setItemCacheTimeout (long pItemCacheTimeout)
  {
    // Zero is accepted; only negative values are rejected.
    if (pItemCacheTimeout < 0)
      throw new IllegalArgumentException
	("item cache timeout must be greater than or equal to zero");

    mItemCacheTimeout = pItemCacheTimeout;
  }

  public long getItemCacheTimeout ()
  {
    return mItemCacheTimeout;
  }



  //----------------------------------------------------------------------------------------------
  // method: Get/SetItemExpireTimeout
  //----------------------------------------------------------------------------------------------

  public void setItemExpireTimeout (long pItemExpireTimeout)
  {
    // No range check here. setParentDescriptor treats 0 as unset and replaces it with the parent's
    // value.
    mItemExpireTimeout = pItemExpireTimeout;
  }


  public long getItemExpireTimeout ()
  {
    return mItemExpireTimeout;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetCacheSwitchLoadQueries
  //----------------------------------------------------------------------------------------------
  public void setCacheSwitchLoadQueries (boolean pCacheSwitchLoadQueries)
  {
    mCacheSwitchLoadQueries = pCacheSwitchLoadQueries;
  }
  public boolean getCacheSwitchLoadQueries () { return mCacheSwitchLoadQueries; }
  /**
   * Both getters read the same field.
   */
  public boolean isCacheSwitchLoadQueries () { return mCacheSwitchLoadQueries; }

  /**
   * Returns lock timeout.
   * @return lockTimeout attribute
   */
  public long getLockTimeout()
  {
    // No per-descriptor value; this always defers to the repository.
    return (getGSARepository().getLockTimeout());
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetDefaultUncachedItemQueries
  //----------------------------------------------------------------------------------------------
  public void setDefaultUncachedItemQueries (boolean pDefaultUncachedItemQueries)
  {
    mDefaultUncachedItemQueries = pDefaultUncachedItemQueries;
  }
  public boolean getDefaultUncachedItemQueries () { return mDefaultUncachedItemQueries; }


  //----------------------------------------------------------------------------------------------
  // method: getContextMembershipProperty
  //
  // Falls back to the parent descriptor's property when none is set here.
  //----------------------------------------------------------------------------------------------
  @Override
  public RepositoryPropertyDescriptor getContextMembershipProperty ()
  {
    // A value set on this descriptor wins over the parent's. The parent chain is searched only
    // when none is set here.
    if (super.getContextMembershipProperty () != null)
      return super.getContextMembershipProperty ();

    if (getParentDescriptor () != null)
      return getParentDescriptor ().getContextMembershipProperty ();

    return null;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetItemCache
  //----------------------------------------------------------------------------------------------

  protected ItemCache getItemCache ()
  {
    // Only the base descriptor owns a cache; every other descriptor delegates to it. The cache is
    // created on the first call, using the base descriptor's own cache size.
    if (getBaseDescriptor () != this)
      return getBaseDescriptor ().getItemCache ();

    if (mItemCache == null)
      mItemCache = new ItemCache (this, getItemCacheSize ());

    return mItemCache;
  }

  protected Map getNullItems ()
  {
    // Like the item cache, the null-item map lives only on the base descriptor.
    if (getBaseDescriptor () != this)
      return getBaseDescriptor ().getNullItems ();

    return mNullItems;
  }



  //----------------------------------------------------------------------------------------------
  // method: Get/SetUseCacheForDelete
  //----------------------------------------------------------------------------------------------

  public void setUseCacheForDelete (boolean pUseCacheForDelete)
  {
    mUseCacheForDelete = pUseCacheForDelete;
  }

  public boolean getUseCacheForDelete ()
  {
    return mUseCacheForDelete;
  }

  public boolean isUseCacheForDelete ()
  {
    return mUseCacheForDelete;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetWritable
  //----------------------------------------------------------------------------------------------
  public void setWritable (boolean pWritable)
  {
    mWritable = pWritable;
  }
  public boolean isWritable () { return mWritable; }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetLoadItemBatchSize
  //----------------------------------------------------------------------------------------------
  public void setLoadItemBatchSize (int pLoadItemBatchSize)
  {
	  mLoadItemBatchSize = pLoadItemBatchSize;
  }

  public int getLoadItemBatchSize ()
  {
    return mLoadItemBatchSize;
  }


  public void setLoadingStrategy (String pLoadingStrategy)
  {
	  mLoadingStrategy = pLoadingStrategy;
  }

  public String getLoadingStrategy ()
  {
    return mLoadingStrategy;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetRqlFilterString
  //----------------------------------------------------------------------------------------------
  public void setRqlFilterString (String pRqlFilterString)
  {
    // Parsing comes before assigning, so the string is stored only when it parses. A null or empty
    // string clears the statement but leaves mRqlFilterString holding the old value.
    if (pRqlFilterString != null && pRqlFilterString.length () != 0)
    {
      try
      {
	mRqlFilterStatement = RqlStatement.parseRqlStatement (pRqlFilterString);
	mRqlFilterString = pRqlFilterString;
      }
      catch (RepositoryException re)
      {
	// The error is logged, not rethrown. The previous statement and string remain in force.
	if (isLoggingError ())
	  logError (format ("ERR_RQL_FILTER", new Object [] { getItemDescriptorName (), pRqlFilterString }), re);
      }
    }
    else mRqlFilterStatement = null;
  }

  public String getRqlFilterString () { return mRqlFilterString; }



  //----------------------------------------------------------------------------------------------
  // method: Get/SetRqlFilterParameters
  //----------------------------------------------------------------------------------------------

  public void setRqlFilterParameters (Object [] pRqlFilterParameters)
    { mRqlFilterParameters = pRqlFilterParameters; }

  public Object [] getRqlFilterParameters () { return mRqlFilterParameters; }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetFilterQuery
  //----------------------------------------------------------------------------------------------
  public void setFilterQuery (Clause pFilterQuery) { mFilterQuery = pFilterQuery; }
  public Clause getFilterQuery ()
  {
    // An explicitly set filter query always wins. The RQL filter is rebuilt on every call and
    // never stored in mFilterQuery, so the parameters are evaluated afresh each time.
    if (mFilterQuery == null && mRqlFilterStatement != null && mInitialized)
    {
      GSAView view = getGSARepositoryView ();
      Builder builder = getBuilder ();

      try
      {
        RqlQuery rq = mRqlFilterStatement.getQuery ();
	Object [] params = evaluateRqlFilterParams ();

	// The parameters can differ between calls (current date, bean values), so the built query is
	// marked not cacheable.
	rq.setCacheable (false);

        return (Clause) rq.createQuery (builder, view, params);
      }
      catch (RepositoryException re)
      {
	// On failure, control falls through and returns mFilterQuery, which is null on this path.
	if (isLoggingError ()) logError (re);
      }
    }

    return (mFilterQuery);
  }


  /**
   * Returns a new array of the same length, and the raw parameters are left unchanged. A
   * CurrentDate becomes its timestamp and a BeanParameter becomes its value; anything else is
   * passed through. Null or empty input gives null.
   */
  public Object [] evaluateRqlFilterParams ()
  {
      Object[] rawParams = getRqlFilterParameters ();

      if (rawParams != null && rawParams.length != 0)
      {
	  int num = rawParams.length;
	  Object[] parms = new Object [num];

	  for (int i = 0; i < num; i++)
	  {
	      Object o = rawParams [i];
     	      if (o instanceof CurrentDate)
	      {
		  CurrentDate date = (CurrentDate) o;
		  parms [i] = date.getTimeAsTimestamp ();
	      }
	      else if (o instanceof BeanParameter)
	      {
		  BeanParameter bp = (BeanParameter) o;

		  try 
		  {
		      parms [i] = bp.getValue ();
		  }
		  catch (PropertyNotFoundException exc)
		  {
		      if (isLoggingError ())
			  logError (exc);
		      // One unresolved bean parameter makes the whole result null, never a partly filled
		      // array.
		      return (null);
		  }
	      }
	      else parms [i] = o;
	  }

	  return (parms);
      }
      else return (null);
  }


  //----------------------------------------------------------------------------------------------
  // method: applyContextFilters
  //----------------------------------------------------------------------------------------------
  public Clause applyContextFilters(Clause pQueryClause) throws RepositoryException
  {
    Clause filtered = null;
    // A clause is filtered at most once. The applied marker is set below whether or not filters
    // were added, so a second call returns the clause unchanged.
    if ((!pQueryClause.isContextFilterApplied()) && isContextMembershipEnabled())
    {
      // Add filter query elements if there is no context membership
      // property defined in the query.
      if (!queryContainsProperty(pQueryClause, getContextMembershipProperty()))
      {
        // With no current membership contexts, the clause passes through unchanged but is still
        // marked as applied.
        if (MembershipContext.getCurrentMembershipContexts() != null) {
          filtered = (Clause)getGSARepositoryView().getQueryBuilder()
                            .addContextMembershipFilters(pQueryClause, MembershipContext.toContextFilteringRules());
        } else {
          filtered = pQueryClause;
        }
        
        if ((filtered != null) && isLoggingDebug())
        {
          logDebug("Using ThreadLocal membership context, "
                   + "adding context filtering elements to query " + " '" + pQueryClause + "'");
          logDebug("modified query " + " '" + filtered + "'");
        }
      }
    }

    // If the builder returns null, the original clause is marked and returned instead.
    if (filtered != null)
    {
      filtered.setContextFilterApplied(true);
    }
    else
    {
      pQueryClause.setContextFilterApplied(true);
    }
    return (filtered == null) ? pQueryClause : filtered;
  }

 /**
   * Returns true if the specfied query contains the specified 
   * repository property. 
   **/
  protected boolean queryContainsProperty(Clause pClause, 
                                          RepositoryPropertyDescriptor pRepositoryPropertyDescriptor)
  {
    // Matches on property name only. A stub expression is resolved through this descriptor's
    // property lookup, and a stub whose name does not resolve is ignored.
    Iterator i = pClause.getPropertyExpressions().iterator();
    while (i.hasNext()) 
    {
      PropertyExpression pe = (PropertyExpression)i.next();     

      GSAPropertyDescriptor propertyDescriptor = pe.getPropertyDescriptor();
      if (propertyDescriptor != null)
      {
        if (propertyDescriptor.getName().equals(pRepositoryPropertyDescriptor.getName()))
        {
          return true;
        }
      }
      else if (pe.isStub())
      {
        if (pe.getString() != null)
        {
          RepositoryPropertyDescriptor propDesc = 
           (RepositoryPropertyDescriptor)getPropertyDescriptor (pe.getString());

          // The name of the property must match the name of the 
          // specified context membership property.
          if (propDesc != null)
          {
            if (propDesc.getName().equals(pRepositoryPropertyDescriptor.getName()))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  //----------------------------------------------------------------------------------------------
  // property: CascadeDeleteOrder
  //
  // The order of cascade delete.
  //----------------------------------------------------------------------------------------------

  public void setCascadeDeleteOrder (int pCascadeDeleteOrder)
  {
    mCascadeDeleteOrder = pCascadeDeleteOrder;
  }

  public int getCascadeDeleteOrder ()
  {
    return mCascadeDeleteOrder;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/SetParentDescriptor
  //
  // Make a copy of all of the GSA property descriptors and tables of the parent.  The
  // primary table must be mapped.  Remaining properties that are not part of a table are
  // added afterwards.
  //----------------------------------------------------------------------------------------------

  public void setParentDescriptor (GSAItemDescriptor pParentDescriptor)
  {
    // Setting the same parent again does nothing, so the tables and properties are never copied
    // twice.
    if (mParentDescriptor == pParentDescriptor)
      return;
    
    mParentDescriptor = pParentDescriptor;

    // The parent's expire timeout is taken only when none was set here (0).
    if (mParentDescriptor != null && mItemExpireTimeout == 0)
      setItemExpireTimeout (mParentDescriptor.getItemExpireTimeout ());

    if (mParentDescriptor != null)
      mParentDescriptor.addItemDescriptor (this);

    try
    {
      // go through all of the tables and add the properties...
      
      if (pParentDescriptor != null)
      {
	Table [] parentTables = pParentDescriptor.getTables ();

	if (parentTables != null)
	{
	  for (int i = 0; i < parentTables.length; i++)
	  {
	    // Each table is cloned and rebound to this descriptor. Its properties are cloned and
	    // linked both ways, table to property and property to table, so nothing in the copy refers
	    // back to the parent's objects.
	    Table t = (Table)parentTables [i].clone ();
	    
	    t.setItemDescriptor (this);
	    t.setInherited (true);
	  
	    // clone the properties...
	    
	    GSAPropertyDescriptor [] pds =
	      parentTables [i].getPropertyDescriptors ();
	    
	    for (int j = 0; j < pds.length; j++)
	    {
	      GSAPropertyDescriptor p = (GSAPropertyDescriptor)pds [j].clone ();
	      p.setItemDescriptor (this);
	      p.setInherited (true);

	      t.addPropertyDescriptor (p);
	      p.setTable (t);
	      
	      addPropertyDescriptor (p);
	    }

	    // Compared by identity against the parent's primary table, so the matching clone becomes
	    // this descriptor's primary table.
	    if (parentTables [i] == pParentDescriptor.getPrimaryTable ())
	        setPrimaryTable (t);

	    addTable (t);
	  }
	}
      }

      // Clearing the parent only resets the field; tables and properties already copied from an
      // earlier parent stay.
      if (pParentDescriptor == null)
        return;

      // we need to add a clone of each propery descriptor for the seed type that isn't part
      // of one of the tables we just instantiated.
      
      DynamicPropertyDescriptor [] pds =
	pParentDescriptor.getPropertyDescriptors ();

      // Second pass. Properties that belong to a table were copied above, so only table-less ones
      // are cloned here.
      for (int i = 0; i < pds.length; i++)
      {
	// if we have a GSA prop desc and it has a table, it's not
	// one we want...
	
	if ((pds [i] instanceof GSAPropertyDescriptor &&
	     ((GSAPropertyDescriptor)pds [i]).getTable () != null) == false)
	{
	  RepositoryPropertyDescriptor p = (RepositoryPropertyDescriptor) pds [i];
	  
	  // check to see if this prop desc is part of the seed's
	  // subtype group item descriptor.  we want to get rid
	  // of those props that were somehow inherited this way...

	  if (pParentDescriptor.mGroupItemDescriptor != null)
	  {
	    // Properties that came from the parent's group item descriptor are skipped, matched with
	    // equals.
	    DynamicPropertyDescriptor [] groupDescs =
	      pParentDescriptor.mGroupItemDescriptor.getPropertyDescriptors ();
	    
	    if (groupDescs != null)
	    {
	      boolean         skip  = false;
	      
	      for (int j = 0; j < groupDescs.length; j++)
	      {
		if (groupDescs [j].equals (p))
		{
		  skip = true;
		  break;
		}
	      }
	      
	      if (skip)
		continue;
	    }
	  }
	  
	  RepositoryPropertyDescriptor np =
	    (RepositoryPropertyDescriptor) p.clone ();

	  // Only GSA property descriptors are rebound and marked inherited; any other kind is added as
	  // a plain clone.
	  if (np instanceof GSAPropertyDescriptor)
	  {
	    GSAPropertyDescriptor gnp = (GSAPropertyDescriptor) np;
	    
	    gnp.setItemDescriptor (this);
	    gnp.setInherited (true);
	  }

	  addPropertyDescriptor (np);
	}
      }

      setContent (pParentDescriptor.isContent ());
      setUseIdForPath (pParentDescriptor.getUseIdForPath ());
      setIsolationLevel(pParentDescriptor.getIsolationLevel());
      
      // This must follow both cloning passes. Each special property is looked up by name in this
      // descriptor, so it points at this descriptor's clone, not the parent's object.
      RepositoryPropertyDescriptor t;
      if ((t = pParentDescriptor.getContentNameProperty ()) != null)
	  setContentNameProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getContentPathProperty ()) != null)
	  setContentPathProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getFolderIdProperty ()) != null)
	  setFolderIdProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getLastModifiedProperty ()) != null)
	  setLastModifiedProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getContentProperty ()) != null)
	  setContentProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getContentLengthProperty ()) != null)
	  setContentLengthProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getContentChecksumProperty ()) != null)
	  setContentChecksumProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));
      
      if ((t = pParentDescriptor.getVersionProperty ()) != null)
          setVersionProperty ((RepositoryPropertyDescriptor) getPropertyDescriptor (t.getName ()));

      if ((t = pParentDescriptor.getLastModifiedUpdateProperty ()) != null)
          setLastModifiedUpdateProperty((GSAPropertyDescriptor) getPropertyDescriptor (t.getName())); 

    }
    catch (RepositoryException exc)
    {
      // A failure is printed to standard output and the copy stops. Whatever was copied before the
      // failure stays in place.
      System.out.println ("*** failed to clone super-type: " + exc);
      
    }
    catch (CloneNotSupportedException exc)
    {
      System.out.println ("*** failed to clone super-type: " + exc);
    }
  }

  public GSAItemDescriptor getParentDescriptor()
  {
    return mParentDescriptor;
  }

  public RepositoryItemDescriptor getParentItemDescriptor ()
  {
    return mParentDescriptor;
  }

  // ---------------------------------------------------------------------------
  /* 
    isInstance checks the entire parent hierarchy, so that an instance
    of a child descriptor is also an instance of its parent.
  */
  // ---------------------------------------------------------------------------
  @Override
  public boolean isInstance(Object pObj)
  {  
    // An item counts as an instance when its descriptor is this one or a subtype of it; any other
    // object is left to the superclass.
    if (pObj instanceof GSAItem)
    {
      GSAItem item = (GSAItem) pObj;
      RepositoryItemDescriptor descriptor = item.getItemDescriptor();
      return this.isInstance(descriptor);
    }
    
    return super.isInstance(pObj);
  }

  /**
   * Walks up pDescriptor's parent chain and returns true if this descriptor appears on it. For
   * example, with A the parent of B and B the parent of C, A.isInstance(C) is true but
   * C.isInstance(A) is false.
   */
  public boolean isInstance(RepositoryItemDescriptor pDescriptor)
  {
    if (pDescriptor == null)
      return false;

    if (this == pDescriptor)
      return true;

    if (this.equals(pDescriptor))
      return true;
    
    if (pDescriptor instanceof GSAItemDescriptor)
    {
      GSAItemDescriptor gsaDescriptor = (GSAItemDescriptor) pDescriptor;

      RepositoryItemDescriptor parentDescriptor = 
          (RepositoryItemDescriptor) gsaDescriptor.getParentDescriptor();
      if (parentDescriptor != null)
      {
        return this.isInstance(parentDescriptor);
      }
    }
    
    return false;
  }


  //----------------------------------------------------------------------------------------------
  // method: Get/Set/RebuildPropertyDescriptors
  //----------------------------------------------------------------------------------------------

  @Override
  public DynamicPropertyDescriptor [] getPropertyDescriptors()
  {
    // The arrays are rebuilt lazily, only after a property change has been flagged.
    if (propertiesHaveChanged ())
      rebuildPropertyDescriptors ();
    return (mGSAPropertyDescriptors);
  }

  /**
   * This descriptor's own property wins. Otherwise subtypes are searched depth-first in array
   * order, and the first match is returned; null means no match anywhere.
   */
  protected RepositoryPropertyDescriptor getChildPropertyDescriptor (String pName)
  {
    RepositoryPropertyDescriptor pd =
      (RepositoryPropertyDescriptor) getPropertyDescriptor (pName);

    if (pd != null)
      return (pd);

    GSAItemDescriptor gids [] = getSubTypeDescriptors ();

    for (int i = 0, num = gids.length; i < num; i++)
    {
      pd = gids [i].getChildPropertyDescriptor (pName);

      if (pd != null)
	break;
    }

    return (pd);
  }


  @Override
  public String [] getPropertyNames()
  { 
    if (propertiesHaveChanged ())
      rebuildPropertyDescriptors ();

    return (mGSAPropertyNames); 
  }



  //----------------------------------------------------------------------------------------------
  // method: Get/SetPropertyDescriptor
  //----------------------------------------------------------------------------------------------

  @Override
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor (String pPropertyName)
  { 
    // A null name returns null before any rebuild is triggered.
    if (pPropertyName == null)
      return (null);

    if (propertiesHaveChanged ())
      rebuildPropertyDescriptors ();
   
    return ((RepositoryPropertyDescriptor)
	    mGSAPropertyDescriptorTable.get (pPropertyName)); 
  }



  //----------------------------------------------------------------------------------------------
  // method: AddPropertyDescriptor
  //----------------------------------------------------------------------------------------------
  @Override
  public synchronized void addPropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    if (isLoggingDebug ())
      debug (getItemDescriptorName () + ".addPropertyDesc(" + pPropertyDescriptor.getName () + ")", 7);

    // see if we already have one of these...
    
    DynamicPropertyDescriptor old = 
       super.getRepositoryPropertyDescriptor (pPropertyDescriptor.getName());

    boolean isContent        = false;
    boolean isFolderId       = false;
    boolean isContentName    = false;
    boolean isContentPath    = false;
    boolean isLastModified   = false;
    boolean isContentLength  = false;
    boolean isContentChecksum = false;

    // When a descriptor with this name is being replaced, the roles held by the old object are
    // recorded by identity. These are content, folder id, content name, content path, last
    // modified, content length and checksum. The roles are reassigned to the new object below, so
    // none is left pointing at the replaced descriptor. Only these seven roles are carried over.
    if (old != null)
    {
      isContent = old == getContentProperty ();
      isFolderId = old == getFolderIdProperty ();
      isContentPath = old == getContentPathProperty ();
      isContentName = old == getContentNameProperty ();
      isLastModified = old == getLastModifiedProperty ();
      isContentLength = old == getContentLengthProperty ();
      isContentChecksum = old == getContentChecksumProperty ();
    }

    // The roles must be recorded before this call, because afterwards the old descriptor is no
    // longer reachable by name.
    super.addPropertyDescriptor (pPropertyDescriptor);
    
    // This forces the next getter call to rebuild the descriptor arrays and name table.
    markPropertiesChanged ();
  
    // maintain convenient persistence lists...
    
    if (pPropertyDescriptor.getCascadeInsert ())
      addCascadeInsertProperty (pPropertyDescriptor);
    
    if (pPropertyDescriptor.getCascadeUpdate ())
      addCascadeUpdateProperty (pPropertyDescriptor);

    if (pPropertyDescriptor.getCascadeDelete ())
      addCascadeDeleteProperty (pPropertyDescriptor);
    
    if (isContent)
      setContentProperty(pPropertyDescriptor);
    if (isFolderId)
      setFolderIdProperty(pPropertyDescriptor);
    if (isContentName)
      setContentNameProperty(pPropertyDescriptor);
    if (isContentPath)
      setContentPathProperty(pPropertyDescriptor);
    if (isLastModified)
	setLastModifiedProperty(pPropertyDescriptor);
    if (isContentLength)
	setContentLengthProperty(pPropertyDescriptor);
    if (isContentChecksum)
	setContentChecksumProperty(pPropertyDescriptor);

    // This flag is only ever set to true here, never cleared.
    if (pPropertyDescriptor instanceof GSAPropertyDescriptor &&
	((GSAPropertyDescriptor)pPropertyDescriptor).getCacheReferencesById ())
      setHasCacheReferencesById (true);
  }
  


  //----------------------------------------------------------------------------------------------
  // method: removePropertyDescriptor
  //----------------------------------------------------------------------------------------------
  @Override
  public synchronized void removePropertyDescriptor (String pPropertyName)
    throws RepositoryException
  {
    // The flag is set before the removal, so a rebuild happens even if the superclass call throws.
    mPropertiesHaveChanged = true;
    super.removePropertyDescriptor (pPropertyName);
  }
  
  /**
   * Merges this descriptor's own properties with the repository's group properties. The work is
   * skipped unless propertiesHaveChanged() reports a change.
   */
  synchronized void rebuildPropertyDescriptors() {
    if (!propertiesHaveChanged()) return;
    mPropertiesHaveChanged=true;
    List propertyList = new ArrayList();
    List propertyNames = new ArrayList();
    
    Dictionary np = new UnsyncCaseInsensitiveHashtable();
    DynamicPropertyDescriptor [] ps = super.getPropertyDescriptors();
    if (ps != null) {
      for (int i=0; i < ps.length; i++) {
        propertyList.add(ps[i]);
        propertyNames.add(ps[i].getName());
        np.put(ps[i].getName(), ps[i]);
      }
    }
    // A group property is added only when its group names no repository view, or names this
    // descriptor or one of its super types.
    if (getRepositoryImpl() != null && 
        getRepositoryImpl().getGroupProperties() != null){
      mGroupItemDescriptor = getRepositoryImpl().getGroupProperties().getItemDescriptor();
      if (mGroupItemDescriptor != null){
        DynamicPropertyDescriptor [] gps = mGroupItemDescriptor.getPropertyDescriptors();
        // The count and the group item-descriptor are kept so that propertiesHaveChanged() can
        // tell when the repository's group properties differ from those merged here.
        mGroupPropertyCount = gps.length;
        for (int i=0; i < gps.length; i++){
          String viewName = ((GroupProperty)gps[i]).getGroup().getRepositoryViewName();
          if ((viewName == null) || isSubTypeOf(viewName)){
            propertyList.add(gps[i]);
            propertyNames.add(gps[i].getName());
            np.put(gps[i].getName(), gps[i]);
          }
        }
      }
    }
    mGSAPropertyDescriptors = (DynamicPropertyDescriptor[]) propertyList.toArray(new RepositoryPropertyDescriptor[propertyList.size()]);
    mGSAPropertyNames = (String[]) propertyNames.toArray(new String[propertyNames.size()]);   

    GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
    setDefaultProperties(defaultProps);
    
    // The lookup table is replaced in one step at the end, so it never holds a partly built set of
    // properties.
    mGSAPropertyDescriptorTable = np;
    mPropertiesHaveChanged=false;
  }
  DynamicPropertyDescriptor [] getNonGroupPropertyDescriptors() {
    return super.getPropertyDescriptors();
  }
  DynamicPropertyDescriptor getNonGroupPropertyDescriptor(String pName){
    return super.getPropertyDescriptor(pName);
  }

  protected boolean repositoryGroupCachesDisabled(){
    if(getRepositoryImpl() == null)
      return false;

    boolean disabled = getRepositoryImpl().isDisableRepositoryGroupsCache();
    return disabled;
  }
  
  /**
   * When the repository's group cache is disabled this always reports a change, so the descriptors
   * are rebuilt on every call to rebuildPropertyDescriptors().
   */
  boolean propertiesHaveChanged(){
    if (repositoryGroupCachesDisabled())
      return true;
    GroupProperties p = null;
    if (getRepositoryImpl() != null)
      p = getRepositoryImpl().getGroupProperties();
    if (p == null)
      return mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
    if (p.getNumGroupProperties() != mGroupPropertyCount){
      return true;
    }
    // This is an identity comparison, so a new group item-descriptor object triggers a rebuild
    // even if its properties are equal.
    return ((mGroupItemDescriptor != p.getItemDescriptor()) || 
      (mGSAPropertyDescriptors == null) || mPropertiesHaveChanged);
  }
  void markPropertiesChanged(){
    mPropertiesHaveChanged = true;
  }

  /**
   * Registers this descriptor, and its sub type value if it has one, with the new super type. This
   * also sets the parent descriptor.
   */
  public synchronized void setSuperTypeDescriptor(GSAItemDescriptor pSuperTypeDescriptor) {
    setParentDescriptor(pSuperTypeDescriptor);
    mSuperTypeDescriptor = pSuperTypeDescriptor;
    if (pSuperTypeDescriptor != null) {
      pSuperTypeDescriptor.addSubTypeDescriptor(this);
      if (getSubTypeValue() != null) {
        mSuperTypeDescriptor.addSubTypeValue(getSubTypeValue());
      }
    }
  }

  public synchronized GSAItemDescriptor getSuperTypeDescriptor() {
    return mSuperTypeDescriptor;
  }

  boolean isSubTypeOf(String pItemDescName){
    if (getItemDescriptorName().equals(pItemDescName)) return true;
    if (mSuperTypeDescriptor != null) return mSuperTypeDescriptor.isSubTypeOf(pItemDescName);
    return false;
  }
  public GSAItemDescriptor getBaseDescriptor() {
    if (getParentDescriptor() == null) return this;
    return getParentDescriptor().getBaseDescriptor();
  }

  /**
   * The root is the topmost ancestor. A descriptor without a super type returns null, not itself.
   */
  public GSAItemDescriptor getRootDescriptor() {
    // Walk up the super type chain; a descriptor without a super type has no root.
    if (mSuperTypeDescriptor != null){
      if (mSuperTypeDescriptor.getRootDescriptor() != null){
        return mSuperTypeDescriptor.getRootDescriptor();
      }
      return mSuperTypeDescriptor;
    }
    else 
      return null;
  }
  GSAItemDescriptor [] mSubTypeDescriptors = new GSAItemDescriptor[0];
  Map mTypeDescriptorMap;
  public GSAItemDescriptor[] getSubTypeDescriptors() {
    return mSubTypeDescriptors;
  }

  /**
   * The array is copied with one extra slot rather than grown in place. The call is then passed up
   * the chain, so every ancestor lists all of its descendants and not just its direct children.
   */
  synchronized void addSubTypeDescriptor(GSAItemDescriptor pSubType) {
    GSAItemDescriptor [] nds = new GSAItemDescriptor[mSubTypeDescriptors.length +1];
    int i;
    for (i=0; i < nds.length -1; i++) {
      nds[i] = mSubTypeDescriptors[i];
    }
    nds[i] = pSubType;
    mSubTypeDescriptors = nds;
    if (getSuperTypeDescriptor() != null) {
      getSuperTypeDescriptor().addSubTypeDescriptor(pSubType);
    }
  }

  public void setTypeDescriptorMap(Map pTypeDescriptorMap){
    mTypeDescriptorMap = pTypeDescriptorMap;
  }

  /**
   * The whole tree shares the root's map, which is keyed by sub type value. A descriptor without a
   * super type uses its own map.
   */
  public Map getTypeDescriptorMap(){
    GSAItemDescriptor root = getRootDescriptor();
    if (root != null){
      return root.getTypeDescriptorMap();
    }
    return mTypeDescriptorMap;
  }
  /**
   * Returns the descriptor that was mapped before. When two descriptors use the same value, the
   * later one replaces the earlier.
   */
  public synchronized GSAItemDescriptor addTypeDescriptorEntry(Object pKey, GSAItemDescriptor pValue) {
    if (mTypeDescriptorMap == null) {
      mTypeDescriptorMap = new HashMap(17);
    }
    return (GSAItemDescriptor)mTypeDescriptorMap.put(pKey, pValue);
  }
  
  Object mSubTypeValue=null;
  String mSubTypeValueString;

  /**
   * Records the value in this descriptor's set and in its direct super type's set, and maps the
   * value to this descriptor in the root's type map.
   */
  public synchronized void setSubTypeValue(Object pSubTypeValue) {
    mSubTypeValue = pSubTypeValue;
    addSubTypeValue(pSubTypeValue);
    if(mSuperTypeDescriptor != null) {
      mSuperTypeDescriptor.addSubTypeValue(pSubTypeValue);
    }
    if (getRootDescriptor() != null) {
      getRootDescriptor().addTypeDescriptorEntry(pSubTypeValue, this);
    }
  }

  /**
   * Returns the sub type value that marks items of this item-descriptor.
   */
  public synchronized Object getSubTypeValue() {
    return mSubTypeValue;
  }

  /**
   * A non-null string is converted through the property editor of the root's sub type property, so
   * that property must be set first. For example, "2" becomes an Integer when that property is an
   * int.
   */
  public void setSubTypeValueString(String pSubTypeValueString) {
    mSubTypeValueString = pSubTypeValueString;
    if(mSubTypeValueString==null){
      setSubTypeValue(null);
    }else{
      PropertyEditor p = getSubTypeProperty().createPropertyEditor();
      p.setAsText(pSubTypeValueString);
      setSubTypeValue(p.getValue());
    }
  }

  public String getSubTypeValueString() {
    return mSubTypeValueString;
  }

  /**
   * Those parts of the subtype tree you are responsible for.
   */
  transient Set mSubTypeValues = new HashSet();
  transient boolean mIsTreePopulated=false;
  
  /**
   * Returns all those values for this node, as well as those down the subtree.
   */
  public Set getSubTypeValues(){
    // The union over the subtree is built on the first call and reused afterwards. It also
    // replaces this node's own set, so later calls to addSubTypeValue add to the union.
    if (!mIsTreePopulated){
      Set subTypeTreeValues = new HashSet();
      getAllSubTypeValuesInTree(this, subTypeTreeValues);
      mSubTypeValues = subTypeTreeValues;
      mIsTreePopulated = true;
    }
    return mSubTypeValues;
  }
  
  /**
   * Ancestors list every descendant, so a subtree can be visited more than once. The set keeps
   * each value only once.
   */
  private void getAllSubTypeValuesInTree(GSAItemDescriptor pGSAItemDescriptor, Set pSubTypeTreeValues){
    for (Iterator iterator = pGSAItemDescriptor.mSubTypeValues.iterator(); iterator.hasNext();) {
      pSubTypeTreeValues.add(iterator.next());
    }
    if(pGSAItemDescriptor.getSubTypeDescriptors() != null){
      GSAItemDescriptor[] gsaID = pGSAItemDescriptor.getSubTypeDescriptors();
      for (int i = 0; i < gsaID.length; i++) {
        getAllSubTypeValuesInTree(gsaID[i], pSubTypeTreeValues);
      }
    }
  }
  
  /**
   * Adds a subtype-value to the ones this descriptor holds.
   */
  void addSubTypeValue(Object pValue) {
    mSubTypeValues.add(pValue);
  }

  /**
   * This is an array that defines what tables contain data for items with this
   * Descriptor.
   */
  transient Table[] mTables = new Table[0];
  transient Table mPrimaryTable;
  public final Table[] getTables() {
    return mTables;
  }

  /**
   * Adds a table to this item-descriptor and makes the repository check its
   * tables again.
   */

  public synchronized void addTable(final Table pTable) {
    // The array is copied rather than changed in place, so an array already returned by
    // getTables() stays unchanged.
    Table[] t = new Table[mTables.length + 1];
    for (int i=0; i < mTables.length; i++) {
      t[i] = mTables[i];
    }
    t[mTables.length] = pTable;
    mTables = t;
    // Setting the time to -1 makes the repository check its tables again. This needs a repository
    // to be set.
    getGSARepository().mLastCheckTablesTime = -1;
  }

  /**
   * This sets the primary table, from which the id property, the id types and
   * the id getters are taken.
   */

  public void setPrimaryTable(Table pPrimaryTable) {
    mPrimaryTable = pPrimaryTable;
    if (mPrimaryTable != null) {
      mIdProperty = mPrimaryTable.getIdProperty();
      int idColCount = mPrimaryTable.getIdColumnCount();
      mIdTypes = new Class[idColCount];
      mIdGetters = new ResultSetGetter[idColCount];
      // If the id property gives one data type per id column, those types are used. Otherwise
      // every column defaults to String and is then refined from the table's properties.
      if (mIdProperty != null && mIdProperty.getDataTypes() != null && mIdProperty.getDataTypes().length == idColCount) {
        for (int i=0; i < idColCount; i++) {
          mIdTypes[i] = GSAPropertyDescriptor.getDataTypeClass(mIdProperty.getDataTypes()[i]);
          mIdGetters[i] = ResultSetGetter.getGetter(mIdTypes[i]);
        }
      } else {
        Arrays.fill(mIdTypes, String.class);
        Arrays.fill(mIdGetters, ResultSetGetter.getGetter(String.class));

        // fill in the id types and getters from the primary table's
        // properties that map to id columns
        GSAPropertyDescriptor [] props = mPrimaryTable.getPropertyDescriptors();
        for (int i=0; i < props.length; i++) {
          // The version history id property and properties that refer to other items or components
          // are skipped, so they never decide an id column's type.
          if (getVersionDescriptorWrapper() != null && props[i].equals(getVersionDescriptorWrapper().getHistoryIdProperty())) {
            continue;
          }

          if (props[i].getPropertyItemDescriptor() != null || props[i].getComponentItemDescriptor() != null) {
            continue;
          }
          // Entry j gives the id column that the property's j-th data type maps to, and a negative
          // entry maps to no id column. For example, {1} types the second id column from the
          // property's first data type.
          int [] idparts = props[i].getIdPartIndices();
          if (idparts != null) {
            for (int j=0; j < idparts.length; j++) {
              int part = idparts[j];
              if (part >= 0) {
                mIdTypes[part] =  GSAPropertyDescriptor.getDataTypeClass(props[i].getDataTypes()[j]);
                mIdGetters[part] = ResultSetGetter.getGetter(mIdTypes[part]);
              }
            }
          }
        }
      }
    }
  }
  public Table getPrimaryTable() {
    return mPrimaryTable;
  }

  GSAPropertyDescriptor mIdProperty = null;
  public GSAPropertyDescriptor getIdProperty(){
    return mIdProperty;
  }

  transient ResultSetGetter[] mIdGetters = null;
  public ResultSetGetter[] getIdGetters() {
    return mIdGetters;
  }

  /**
   * Before a primary table is set, the id is taken to be a single String column.
   */
  Class[] mIdTypes = {String.class};
  public Class[] getIdTypes() {
    return mIdTypes;
  }

  Map mChildItemDescriptors = new HashMap();
  void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
  {
    mChildItemDescriptors.put(pItemDescriptor.getItemDescriptorName(), pItemDescriptor);
  }
  /**
   * An unknown name returns null rather than throwing.
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException
  {
    return (RepositoryItemDescriptor)mChildItemDescriptors.get(pName);
  }
  public String[] getItemDescriptorNames()
  {
    return (String[])mChildItemDescriptors.keySet().toArray(new String[0]);
  }

  GSAPropertyDescriptor mSubTypeProperty;

  /**
   * sets the subType property; this is only needed for root
   * ItemDescriptors.
   */
  public void setSubTypeProperty(GSAPropertyDescriptor pSubTypeProperty) {
    mSubTypeProperty = pSubTypeProperty;
  }
  /**
   * Non-root descriptors always use the root's sub type property. getErrorCode() reports one that
   * is set on a non-root type.
   */
  public GSAPropertyDescriptor getSubTypeProperty() {
    if(getRootDescriptor() != null) {
      return getRootDescriptor().getSubTypeProperty();
    }
    return mSubTypeProperty;
  }
  
  public boolean getDefaultItemDescriptor(){

    if (getGSARepository() == null)
      return false;
    return (getGSARepository().getDefaultItemDescriptor() == this);
  }

  public boolean isDefaultItemDescriptor(){
    return getDefaultItemDescriptor();
  }

  /**
   * A defined set of text search properties; may be null.
   */
  GSAPropertyDescriptor [] mDefaultTextSearchProperties;
  public void setDefaultTextSearchProperties(GSAPropertyDescriptor[] pDefaultTextSearchProperties) {
    mDefaultTextSearchProperties = pDefaultTextSearchProperties;
  }
  public GSAPropertyDescriptor[] getDefaultTextSearchProperties() {
    return mDefaultTextSearchProperties;
  }

  @Override
  public String getItemDisplayNameProperty(){
    // When this descriptor names no display property, the value is taken from the nearest parent
    // that names one.
    if (super.getItemDisplayNameProperty() != null){
      return super.getItemDisplayNameProperty();
    }
    if (mParentDescriptor != null){
      return mParentDescriptor.getItemDisplayNameProperty();
    }
    return null;
  }

  /**
   * This is used to choose a cache type for the individual repository item
   */
  String mCacheMode = "simple";

  public static final String CACHE_MODE_DISABLED="disabled"; 
  public static final String CACHE_MODE_SIMPLE="simple"; 
  public static final String CACHE_MODE_DISTRIBUTED="distributed"; 
  public static final String CACHE_MODE_DISTRIBUTED_JMS="distributedJMS"; 
  public static final String CACHE_MODE_DISTRIBUTED_HYBRID="distributedHybrid"; 
  public static final String CACHE_MODE_LOCKED="locked";

  /**
   * The hybrid flag is recomputed lazily after each change of cache mode.
   */
  public void setCacheMode(String pCacheMode) {
    mCacheMode = pCacheMode;
    updateCacheModes();
    mDistributedHybridCacheModeCalculated = false;
  }
  public String getCacheMode() {
    return mCacheMode;
  }

  boolean mLockedCacheMode = false;
  boolean mDisabledCacheMode = false;
  boolean mSimpleCacheMode = true;
  boolean mDistributedCacheMode = false;
  boolean mDistributedJMSCacheMode = false;
  boolean mDistributedHybridCacheMode = false;
  transient boolean mDistributedHybridCacheModeCalculated = false;

  public boolean isDisabledCacheMode() {
    return mDisabledCacheMode;
  }

  public boolean isSimpleCacheMode() {
    return mSimpleCacheMode;
  }

  public boolean isDistributedCacheMode() {
    return mDistributedCacheMode;
  }

  public boolean isDistributedJMSCacheMode() {
    return mDistributedJMSCacheMode;
  }
  
  /**
   * Returns whether this item-descriptor, or the item-descriptor of its item
   * cache, uses the distributed hybrid cache mode. The result is computed once
   * and kept until the cache mode is set again.
   */
  public boolean isDistributedHybridCacheMode(){
    if (!mDistributedHybridCacheModeCalculated){
      if (!mDistributedHybridCacheMode){
        GSAItemDescriptor baseItemDescriptor = getItemCache().getItemDescriptor();
        // A descriptor also counts as hybrid when the descriptor that owns its item cache is
        // hybrid.
        if (baseItemDescriptor != this && baseItemDescriptor.isDistributedHybridCacheMode()){
          mDistributedHybridCacheMode = true;
        }
      }
      mDistributedHybridCacheModeCalculated = true;
    }
    return mDistributedHybridCacheMode;
  }

  public boolean isSuperTypeDistributedCacheMode() {
    if (mSuperTypeDescriptor != null){
      return mSuperTypeDescriptor.isDistributedCacheMode();
    }
    return false;
  }

  public boolean isLockedCacheMode() {
    return mLockedCacheMode;
  }

  /**
   * The isolation level for this item-descriptor.
   **/
  int mIsolationLevel = 0;
  public void setIsolationLevel(int pIsolationLevel){
    mIsolationLevel = pIsolationLevel;
  }
  public int getIsolationLevel(){
    return mIsolationLevel;
  }

  /**
   * This method checks to see that the item-descriptor has a
   * valid set of properties, and returns an error code if it
   * doesn't.
   */
  public String getErrorCode() {
    // The checks run in order and the first failure is returned. Null means the descriptor is
    // valid.
    if (getPrimaryTable() == null && getTables().length > 0) {
      return "NO_PRIMARY_TABLE";
    }
    if (getRootDescriptor() != null && mSubTypeProperty != null) {
      return "SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE";
    }

    if (isContent() && (getContentProperty() == null || getFolderIdProperty() == null ||
        (!getUseIdForPath() && getContentNameProperty() == null && getContentPathProperty() == null))) {
      return "CONTENT_PROPERTIES_NOT_DEFINED";
    }

    if (isFolder() && (getFolderIdProperty()  == null ||
      (!getUseIdForPath() && getContentNameProperty() == null && getContentPathProperty() == null))) {
      return "FOLDER_PROPERTIES_NOT_DEFINED";
    }

    // The version property must be numeric, for example Integer or Long.
    if (getVersionProperty() != null && 
        ! Number.class.isAssignableFrom(getVersionProperty().getPropertyType())) {
      return "ERR_VERSION_PROPERTY_INVALID_TYPE";
    }
    return null;
  }

  public ClientLockManager getLockManager(){
    return getGSARepository().getLockManager();
  }

  /**
   * This XML template defines the subscriber item-descriptor.
   */
  String subscriberXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">" + 
       "<gsa-template>" + 
       "   <item-descriptor name=\"das_gsa_subscriber\"" + 
       "                    query-cache-size=\"1000\">" + 
       "      <table name=\"das_gsa_subscriber\"" + 
       "             type=\"primary\" id-column-name=\"id\">" + 
       "         <property name=\"id\" data-type=\"int\"/>" + 
       "         <property name=\"address\"" + 
       "                   data-type=\"string\"/>" + 
       "         <property name=\"port\"" + 
       "                   data-type=\"int\"/>" + 
       "         <property name=\"itemdescriptor\"" + 
       "                   data-type=\"string\"/>" + 
       "         <property name=\"repository\"" + 
       "                   data-type=\"string\"/>" + 
       "     </table>" + 
       "  </item-descriptor>" + 
       "</gsa-template>";
  public String getSubscriberXML() {
    return subscriberXML;
  }
  GSAItemDescriptor getSubscriberItemDescriptor(){
    // Returns null without building anything while database access is avoided.
    if (DynamoEnv.isAvoidingDatabaseAccess()) return null;
    getGSARepository().getEventServer();

    GSARepository r = getGSARepository().getSubscriberRepository();
    // Locking the subscriber repository lets only one thread build the descriptor. Threads that
    // arrive later find it through getSubscriberItemDescriptor() and return early.
    synchronized (r){

      r.getEventServer();

      GSAItemDescriptor desc = r.getSubscriberItemDescriptor();
      if (desc != null) return desc;
     
      ByteArrayInputStream in = new ByteArrayInputStream(subscriberXML.getBytes());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(out);
      String errors = null;
  
      try {
        desc = (GSAItemDescriptor) r.getItemDescriptor("das_gsa_subscriber");
        if (desc != null) {
          if (isLoggingWarning()) {
            logWarning("Found pre-defined item descriptor 'das_gsa_subscriber', which is only supported for UnitTests.");
          }
        } else {
          TemplateParser.addToTemplate(in, null,  r.getXMLToDOMParser(), r,
            3, pw);
          desc = (GSAItemDescriptor) r.getItemDescriptor("das_gsa_subscriber");
        }
        // The result is stored on the repository before the null check, so a missing descriptor is
        // stored as null.
        r.setSubscriberItemDescriptor(desc);
        if (desc == null) {
          if (r.isLoggingError()) {
            r.logError("Can't find item-descriptor: das_gsa_subscriber");
          }
          return null;
        }
        // The subscriber descriptor is always forced to distributed caching before the event is
        // sent and before it subscribes.
        desc.setCacheMode(CACHE_MODE_DISTRIBUTED);
        desc.sendEventToSubscribers(new GSAEvent(GSAEvent.SUBSCRIBERS_CHANGED, new Object[0]));
        desc.subscribe();
        return desc;
      } catch (IOException exc) {
        errors = exc.toString();
      } catch (RepositoryException exc) {
        errors = exc.toString();
      }
      
      // IO and repository failures are only logged, and the method returns null.
      if (errors != null) {
        if (r.isLoggingError()) {
          r.logError(errors);
        }
      }
    }
    return null;
  }
  boolean mSubscribed = false;

  /**
   * Add ourselves to the subscribers table, with our host/port.
   */
  public void subscribe() {
    // Subscribing is idempotent. Once a row has been added, later calls do nothing until
    // unsubscribe() clears the flag.
    if (mSubscribed)
      return;

    if (isLoggingDebug())
      debug(getItemDescriptorName()+".subscribe()",5);
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null)
      return;

    GSAEventServer es = r.getEventServer();

    // The event server must be running and enabled. Without it, no subscriber row is written and
    // distributed cache mode stays off for this descriptor.
    if (! es.isRunning()) {
      if (isLoggingError())
        logError("EventServer: "+es.getAbsoluteName()+" failed to start properly - distributed cache mode is disabled");
      return;
    }
    if (! es.getEnabled()) {
      if (isLoggingWarning())
        logWarning("EventServer: "+es.getAbsoluteName()+" is disabled - distributed cache mode is disabled");
      return;
    }

    // We need to avoid an endless loop of requests to our own EventServer
    // during startup, so we don't do anything unless the event server
    // is already running.

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // First we clean out any existing entries for our address *and* port
    // (<host_address>:<port>).
    unsubscribe();

    if (getGSARepository().getAutoUpdateSubscribers()) {
      try {
        MutableRepositoryItem subscription = r.createItem(subscriberDescName);
        subscription.setPropertyValue("address", addr);
        subscription.setPropertyValue("port", Integer.valueOf(port));
        subscription.setPropertyValue("itemdescriptor", getItemDescriptorName());
        subscription.setPropertyValue("repository", getGSARepository().getInvalidationAbsoluteName());
        r.addItem(subscription);
        // The flag is set only after addItem succeeds. A failed insert leaves it false, so the
        // next subscribe() tries again.
        mSubscribed = true;
        if (isLoggingDebug() || es.isLoggingDebug())
          logDebug("Subscribed listener at "+addr+":"+port+" for item descriptor "+getItemDescriptorName()+
                   " autoUpdateSubscribers="+getGSARepository().getAutoUpdateSubscribers());
      }
      catch (RepositoryException exc) {
        if (isLoggingError())
          logError("Failed to add ourselves to the subscribers table: "+exc);
      }
    }
  }

  /**
   * Remove ourselves from the subscribers table.
   */
  public void unsubscribe() {

    if (! getGSARepository().getAutoUpdateSubscribers())
      // If we don't auto update subscribers, then we should never be listed as a subscriber.
      return;

    // The flag is cleared before any removal is attempted. A later subscribe() re-adds the row
    // even if a removal below fails.
    mSubscribed = false;

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // A null result means the query could not be built or run. In that case nothing is removed.
    RepositoryItem[] subscribers = querySubscribers(false);
    if (subscribers != null) {
      for (int i=0,times=subscribers.length; i<times; i++) {

        String oldaddr = (String)subscribers[i].getPropertyValue("address");
        int oldport =  ((Integer)subscribers[i].getPropertyValue("port")).intValue();
        // A row must match both address and port. Rows for other ports on the same host belong to
        // other servers and are kept.
        if (oldaddr.equals(addr) && oldport == port) {
          if (isLoggingDebug() || es.isLoggingDebug())
            logDebug("Removing subscriber-table entry for "+getItemDescriptorName());
          try {
            // The repository id alone identifies the subscriber entry,
            // so we don't need to specify EACH property as part of the key to remove
            // the item.
            r.removeItem(subscribers[i].getRepositoryId(), subscriberDescName);
          }
          catch (RepositoryException exc) {
            if (isLoggingError())
              logError("Error trying to remove our entry from the subscriber table"+
                       getItemDescriptorName()+" "+addr+":"+port);
          }
        }
      }
    }
  }


  /**
   * In distributed cache mode, let the other subscribers in the cluster
   * know that we exist.
   */
  void initSubscribers() {

    if (isDistributedCacheMode()) {
      getGSARepository().getEventServer();
      subscribe();
      sendEventToSubscribers(new GSAEvent(GSAEvent.SUBSCRIBERS_CHANGED, new Object[0]));
    }
  }

  /**
   * Returns an empty array when there is no subscriber descriptor or view. Returns null when the
   * query cannot be built or executing it fails. Callers must handle both cases.
   */
  RepositoryItem[] querySubscribers(boolean pDoNotCache) {
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null)
      return new RepositoryItem[0];

    GSARepository r = (GSARepository)desc.getRepository();
    RepositoryView view = null;
    try {
      view = r.getView("das_gsa_subscriber");
    }
    catch (RepositoryException exc) {
      // If there is a problem we log it below
    }

    if (view == null) {
      if (isLoggingError())
        logError(format("ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR"));
      return new RepositoryItem[0];
    }

    QueryBuilder qb = view.getQueryBuilder();

    Query q = null;
    try {
      // Only rows for this item descriptor and this repository's invalidation name are selected.
      // Both comparisons are ANDed.
      QueryExpression pqe = qb.createPropertyQueryExpression("itemdescriptor");
      QueryExpression cqe = qb.createConstantQueryExpression(getItemDescriptorName());
      q = qb.createComparisonQuery(pqe, cqe, QueryBuilder.EQUALS);
      QueryExpression rpqe = qb.createPropertyQueryExpression("repository");
      QueryExpression rcqe = qb.createConstantQueryExpression(getGSARepository().getInvalidationAbsoluteName());
      Query rq = qb.createComparisonQuery(rpqe, rcqe, QueryBuilder.EQUALS);
      Query[] andElements = new Query[] { q, rq };
      q = qb.createAndQuery(andElements);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Unable to create query for subscribers: "+exc);
      return null;
    }

    RepositoryItem[] subscribers = null;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(r.getTransactionManager(), TransactionDemarcation.REQUIRED);
      if (pDoNotCache) {
        // Keep these results out of the query cache
        QueryOptions qo = new QueryOptions(0, -1, null, null);
        qo.setDoNotCacheQuery(true);
        subscribers = view.executeQuery(q, qo);
      }
      else
        subscribers = view.executeQuery(q);
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Error trying to get subscribers: "+exc);
    }
    finally {
      // The demarcation is always ended, even when the query threw. Errors here are logged, not
      // rethrown.
      try { td.end(); } catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
      }
    }
    return subscribers;
  }


  /**
   * Retrieves the GSATransaction for this repository and the current thread (Java transaction)
   * If it doesn't have a GSATransaction, it will be created.
   * @return the GSATransaction.
   */
  public GSATransaction getGSATransaction() {
    return getGSATransaction(true);
  }

  /**
   * Retrieves the GSATransaction for the current repository and the current thread (Java transaction).
   * If it doesn't have a GSATransaction, the one will be created if the param pCreate is true,
   * null if pCreate is false.
   *
   * @param pCreate should the method create the GSATransaction if it doesn't exists.
   * @return the GSATransaction.
   */
  public GSATransaction getGSATransaction(boolean pCreate) {
    // With pCreate false, the result is null when the current transaction has no GSATransaction
    // for this repository.
    if (pCreate)
      return GSATransaction.getGSATransaction(getGSARepository());
    return GSATransaction.findGSATransaction(getGSARepository());
  }

  /**
   * Retrieves the SQL connection, from the GSATransaction, to the database for the current thread.
   * @param pTr the gsa transaction.
   * @return the SQL connection.
   */
  protected Connection getConnection(GSATransaction pTr)  throws SQLException {
    // A null transaction yields a null connection, not an exception.
    if (pTr == null)
      return null;
    return pTr.getConnection();
  }

  /**
   * Closes gracefully the SQL connection.
   *
   * @param pConnection the connection.
   */
  protected void close(GSATransaction pTr, Connection pConnection) {
    if (pConnection != null && pTr != null) {
      try {
        pTr.closeConnection(pConnection);
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully the JDBC ResultSet.
   *
   * @param pResultSet the JDBC ResultSet.
   */
  protected void close(ResultSet pResultSet) {
    if (pResultSet != null) {
      try {
        pResultSet.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully a JDBC Statement.
   *
   * @param pStatement the JDBC Statement.
   */
  protected void close(Statement pStatement) {
    if (pStatement != null) {
      try {
        pStatement.close();
        pStatement = null;
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully a JDBC Connection.
   *
   * @param pConnection the JDBC Connection.
   */
  protected void close(Connection pConnection) {
    if (pConnection != null) {
      try {
        pConnection.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully the ResultSet, the PreparedStatement and the Connection.
   *
   * @param pResultSet the JDBC ResultSet.
   * @param pStatement the SQL PreparedStatement.
   * @param pConnection the JDBC connection.
   */
  protected final void close(ResultSet pResultSet, SQLStatement pStatement, Connection pConnection, GSATransaction pTransaction) {
    // The close order is ResultSet, then statement, then connection. The nested finally blocks
    // still attempt each later close if an earlier one throws. This variant hands the connection
    // back through the GSATransaction.
    try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pTransaction, pConnection);
      }
    }
  }

  /**
   * Closes gracefully the ResultSet, the PreparedStatement and the Connection.
   *
   * @param pResultSet the JDBC ResultSet.
   * @param pStatement the SQL PreparedStatement.
   * @param pConnection the JDBC connection.
   */
  protected final void close(ResultSet pResultSet, SQLStatement pStatement, Connection pConnection) {
      // Same order as above, but the connection is closed directly, not returned through a
      // transaction.
      try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pConnection);
      }
    }
  }


  /**
   * Closes gracefully the PreparedStatement.
   *
   * @param pStatement the SQL PreparedStatement.
   */
 protected final void close(SQLStatement pStatement) {
   if (pStatement != null) {
     try {
       pStatement.close();
     }
     catch (Throwable exer) {
       error(exer);
     }
   }
 }


  /**
   * Rollback the latest transaction.
   */

 protected void rollback(){
   GSARepository r = getGSARepository();
   if(r != null) r.rollback();
 }



  //-------------------------------------
  // Property: IdSeparator
  //-------------------------------------
  char mIdSeparator = ':';

  GSAPropertyDescriptor[] mDefaultProperties;


  /**
  * Sets the separator character between the elements of a multi-column id.
  */
  public void setIdSeparator(char pValue) {mIdSeparator = pValue;}

  /**
  *@beaninfo The separator between the elements of a multi-column id.
  */
  public char getIdSeparator() {return mIdSeparator;}



  //-------------------------------------
  // Convert a string id to a GSAId
  //-------------------------------------
  public GSAId stringToRawId(String pStringId) {
    if (pStringId == null)
      return null;

    Table pri = getPrimaryTable();
    // With no primary table, the id is treated as a single column.
    int idColCnt = (pri != null ? pri.getIdColumnCount() : 1);

    if (idColCnt == 1) {
      Class type = getIdTypes()[0];
      Object tmp = null;

      try {
        // The literal text "null" always becomes a null id element, whatever the id type. Types
        // not listed here also become null without an error.
        if (pStringId.equals("null"))
          tmp = null;
        else if (type == String.class)
          tmp = pStringId;
        else if (type == Integer.class)
          tmp = Integer.valueOf(pStringId);
        else if (type == Long.class)
          tmp = Long.valueOf(pStringId);
        else if (type == Float.class)
          tmp = Float.valueOf(pStringId);
        else if (type == Double.class)
          tmp = Double.valueOf(pStringId);
        else if (type == Short.class)
          tmp = Short.valueOf(pStringId);
        else if (type == Timestamp.class)
          tmp = Timestamp.valueOf(pStringId);
        else if (type == java.util.Date.class)
          tmp = java.sql.Date.valueOf(pStringId);
        else {
           // Unsupported id type
           tmp = null;
        }
      }
      catch (IllegalArgumentException iae) {
        // NumberFormatException and the IllegalArgumentException from Timestamp/Date.valueOf are
        // both caught here. They are rethrown with the bad string and the expected type.
        String []args = {pStringId, type.getName() };
        throw new IllegalArgumentException(format( "ERR_INVALID_KEY_ENCODING", args));
      }

      return generateGSAId(tmp);
    }

    Class[] types = getIdTypes();

    // The separator can be escaped by quoting. For example, with ':' and two id columns, "12:abc"
    // splits into "12" and "abc". "12" alone gives one piece and is rejected below.
    String[] idStrings = StringUtils.splitStringAtCharacterWithQuoting(pStringId, getIdSeparator());
    if (idStrings.length != idColCnt) {
      String []args = {pStringId, getItemDescriptorName()};
      throw new IllegalArgumentException(format( "ERR_INVALID_KEY_ENCODING",args));
    }

    Object[] idObjects = new Object[idStrings.length];

    for (int i=0; i<idStrings.length; i++) {
      Object tmp = null;

      try {
        if (idStrings[i].equals("null"))
          tmp = null;
        else if (types[i] == String.class)
          tmp = idStrings[i];
        else if (types[i] == Integer.class)
          tmp = Integer.valueOf(idStrings[i]);
        else if (types[i] == Long.class)
          tmp = Long.valueOf(idStrings[i]);
        else if (types[i] == Float.class)
          tmp = Float.valueOf(idStrings[i]);
        else if (types[i] == Double.class)
          tmp = Double.valueOf(idStrings[i]);
        else if (types[i] == Short.class)
          tmp = Short.valueOf(idStrings[i]);
        else if (types[i] == Timestamp.class)
          tmp = Timestamp.valueOf(idStrings[i]);
        else if (types[i] == java.util.Date.class)
          tmp = java.sql.Date.valueOf(idStrings[i]);
        else {
          // Unsupported id type
          tmp = null;
        }
      }
      catch (IllegalArgumentException iae) {
        String []args = {idStrings[i], types[i].getName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ELEMENT",args));
      }
      idObjects[i] = tmp;
    }
    return generateGSAId(idObjects);
  }


  /**
   * This tells us whether we should use transactions when accessing the cache links.  We
   * need to do this if we are in a locked cache mode, and we want to modify the item, or
   * if an isolation level is set.
   */
  boolean getUseTransactionsForCachedGetValue(boolean pReadWrite) {
    // Any of the three conditions forces a transaction. The repository-wide setting is checked
    // first.
    if (getGSARepository().getUseTransactionsForCachedReads())
      // Always true when the Repository is in this mode
      return true;
    if (getIsolationLevel() != 0)
      return true;
    if (pReadWrite && isLockedCacheMode())
      return true;
    return false;
  }

  /**
   * Use this function to find out if a persistent item exists
   * @param pId the primary key
   * @return true if a persistent item exists
   */
  public boolean checkForPersistentItem(GSAId pId) {

    if (isLoggingDebug())
      debug("checkForPersistentItem<"+getItemDescriptorName()+">("+pId+")", 1);

    Table t = getPrimaryTable();
    // With no primary table there is nothing to query, so the item is assumed to exist.
    if (t == null)
      return true;

    Connection c = null;
    SQLQuery sq = null;
    ResultSet results = null;

    Transaction tran = getGSARepository().ensureTransaction();
    GSATransaction tr = getGSATransaction();
    // Without a GSATransaction there is no connection to query with, so existence is assumed.
    if (tr == null)
      return true;

    try {
      PerformanceMonitor.startOperation("GSA Uncached checkForItem", getItemDescriptorName());
      c = getConnection(tr);
      Builder builder = getBuilder();
      GSAId[] ids = { pId };
      Clause query = (Clause) builder.createIdMatchingQuery(ids);
      Clause fq = getFilterQuery();
      if (fq != null) {
        Query[] pieces = { query, fq };
        query = (Clause) builder.createAndQuery(pieces);
      }
      sq = new SQLQuery(this, query);
      // A count-only query is used. The first column of the single row holds the number of
      // matching rows, and a positive count means the item exists.
      sq.setCountOnly(true);

      results = sq.executeQuery(c);
      if (results.next())
        return (results.getInt(1) > 0);
    }
    catch (SQLTransactionRollbackException rbe) {
      // Every SQL or repository failure is reported as "exists." Only a successful count of zero,
      // or an empty result, returns false.
      return true;
    }
    catch (SQLException sqle) {
      return true;
    }
    catch (RepositoryException re) {
      return true;
    }
    finally {
      close(results,sq,c,tr);
      // ensureTransaction returns null only when it started a new transaction. Only in that case
      // is the commit done here.
      if (tran == null) { // guy who created the tran is responsible for the commit
        getGSARepository().commitTransaction();
      }
      PerformanceMonitor.endOperation("GSA Uncached checkForItem", getItemDescriptorName(), getRepositoryImpl());
    }


    return false;
  }


  /**
   * Returns the item with the given id.  The cache is checked first, then the
   * transient items (if they are stored), and finally the persistent item is fetched.
   * Returns null if the item does not exist, was removed, or is of the wrong type.
   */
  public GSAItem getItem(GSAId pId, boolean pReadWrite) throws RepositoryException {
    // Null ids and ids that Utils reports as null are never looked up.
    if ((pId == null) || Utils.isNullId(pId))
      return null;

    String idStr = pId.toString();
    GSAItem item = null;
    GSARepository repos = getGSARepository();
    Transaction tr = null;
    boolean transactionEnsured = false;
    GSAItem tItem = null;

    try {
      //------- IMPLICIT FALL THROUGH ---------
      // Check the cache -- if there is no item in the cache then check the
      // transient item tables.  If that fails then get the persistent item
      //---------------------------------------

      item = getCachedItem(idStr);

      // A cached item whose existence is ambiguous is not trusted. It falls through to the
      // transient and persistent lookups below.
      if ((item != null) && (! (item.isAmbiguousExistence()))) {
        if (item.isRemovedInternal()) {
          if (isLoggingDebug())
            logGetItem(idStr, pReadWrite, null, "cached item was marked as removed");
          return null;
        }

        // Without transactional cached reads, per-transaction state is examined only when the item
        // is taking part in some transaction. That catches a removal made earlier in the current
        // one.
        if (! getUseTransactionsForCachedGetValue(pReadWrite)) {
          if (item.getNumTransactions() > 0) {
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;
            if ((t != null) && ((state = item.lookupItemTransactionState(t)) != null)
                && (state.isRemoved())) {
              // We handle deletions in the same transaction
              if (isLoggingDebug())
                logGetItem(idStr, pReadWrite, null, "cached item was marked as removed");
              return null;
            }
          }
        }
        else {
          // ensureTransaction is called at most once per getItem. The finally block relies on this
          // to commit only a transaction this call started.
          if (! transactionEnsured) {
            tr = repos.ensureTransaction();
            transactionEnsured = true;
          }
          ItemTransactionState state = item.getItemTransactionState(pReadWrite, tr);
          // When transactional reads are required, a missing state means there is no usable
          // transaction. This is an error, not a cache miss.
          if (state == null)
            throw new RepositoryException("Not in a transaction");
          if (state.isRemoved()) {
            // We handle deletions in the same transaction
            if (isLoggingDebug())
              logGetItem(idStr, pReadWrite, null, "item removed in this transaction");
            return null;
          }
        }

        // Account for any descriptor dynamicism - we want to return items of
        // our descriptor only if they are instances of our type

        if ((getSuperTypeDescriptor() != null) &&
            (! areInstances(item.getItemDescriptor()))) {
          // Item descriptor is wrong
          if (isLoggingDebug())
            logGetItem(idStr, pReadWrite, null, "item is the wrong type");
          return null;
        }

        return item;
      }

      //------- IMPLICIT FALL THROUGH ---------
      // Check the transient items, if they are stored.
      //---------------------------------------
      if(mStoreTransientItems) {
          tItem = getTransientItem(idStr);
          GSATransaction t = getGSATransaction(false);
          // Items created in the current GSATransaction are checked only when the transient store
          // has no entry for the id.
          if (t != null && tItem == null)
              tItem = t.getCreatedItem(getBaseDescriptor(),idStr);


          if (tItem != null) {
              if (isLoggingDebug())
                  logGetItem(idStr, pReadWrite, tItem, "found in transient item table");

              // A transient item that is not removed is returned as is. The database is not
              // consulted for it.
              if (tItem.isRemoved()) {
                  if (isLoggingDebug())
                      logGetItem(idStr, pReadWrite, tItem, "found deleted in transient item table");
                  return null;
              }
          }

      }

      //------- IMPLICIT FALL THROUGH ---------
      // At this point we were unable to find data in the cache or in any of
      // the transient maps (if transient items exist).  Now we need to go out
      // and get the persistent item if we haven't already previously retrieved
      // an item from the transient items store.
      //---------------------------------------

      if (tItem == null) {
        if (! transactionEnsured) {
          transactionEnsured = true;
          tr = repos.ensureTransaction();
        }
        // Reached when the cache had no usable item and the transient lookup found nothing, or was
        // not enabled.
        tItem = getOrWaitForPersistentItem(pId);
      }

      return tItem;
    }
    catch (RemovedItemException exc) {
      // If we previously thought that this item existed, but we now know more
      // than that, we can simply return null
      if (isLoggingDebug())
        logGetItem(idStr, pReadWrite, null, "caught removed item exception - returning null");
      return null;
    }
    finally {
      // The commit happens only when this call ensured a transaction and ensureTransaction
      // reported that it started it, by returning null.
      if (transactionEnsured) {
        if (tr == null)
          repos.commitTransaction();
      }
    }
  }

  protected void logGetItem(String pId, boolean pReadWrite, GSAItem pItem, String pDetail) {
    String prefix;
    if (pReadWrite)
      prefix = "getItemForUpdate";
    else
      prefix = "getItem";
    logDebug(prefix+"("+getItemDescriptorName()+":"+pId+") -> "+pItem+" ("+pDetail+")");
  }

  /**
   * Delegates to getItems(pIds, pReadWrite, true)
   */
  public Map getItems(Collection pIds, boolean pReadWrite) throws RepositoryException {
    // By default, transient items are included.
    return getItems(pIds, pReadWrite, true);
  }

  /**
   * Delegates to getItems(pIds, pReadWrite, pGetTransientItems, true).
   */
  public Map getItems(Collection pIds, boolean pReadWrite, boolean pGetTransientItems) throws RepositoryException {
    return getItems(pIds, pReadWrite, pGetTransientItems, true);
  }
    
    /**
     * Pairs an id with raw property values keyed by GSAPropertyDescriptor. defaultProps may be
     * null, which means no values are set.
     */
    public static class DirectSqlResult {
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
                  
        
        public GSAId id;
        public Map defaultProps;
        
        public DirectSqlResult(GSAId pId) {
            id=pId;
        }

        public DirectSqlResult(GSAId pId, Map pDefaultProps) {
            id = pId;
            defaultProps = pDefaultProps;
        }
    }

    /**
     *  Retrieve multiple items.
     */
    protected Map getItems(Collection pIds, boolean pReadWrite,
                           boolean pGetTransientItems,
                           boolean pAllowLazyLoading)
        throws RepositoryException
    {
        if(isLoggingDebug()) {
            StringBuffer b = new StringBuffer();

            if(pReadWrite) {
                b.append("getItemsForUpdate(");
            }
            else {
                b.append("getItems(");
            }

            b.append(getItemDescriptorName());
            b.append(": ");
            b.append(pIds);
            b.append(")");
            logDebug(b.toString());
        }

        Transaction tr=null;
        boolean transactionEnsured=false;

        // Short-circuit matters here. The one-time load strategy in LoadingStrategyContext is read
        // and cleared only when the caller allows lazy loading. When lazy loading is not allowed,
        // the one-time value survives for a later call.
        boolean lazy = pAllowLazyLoading && isItemLazyLoading();

        try {
          int numItems=pIds.size();

            // Empty input returns null, not an empty map.
            if (numItems==0) return null;

            Map answer = createSizedMap(numItems);

            GSARepository gsar=getGSARepository();
            List neededIds = null;
            List fetchableIds = null;
            List stubItems = null;

            Iterator i = pIds.iterator();

            while(i.hasNext()) {
                GSAId id = (GSAId)i.next();

                // Null ids are skipped and get no entry in the answer.
                if (id==null || Utils.isNullId(id)) continue;

                String idStr = id.toString();

                GSAItem item=getCachedItem(idStr);

                if (item!=null) {
                    // The transaction is ensured at most once, on the first cached item that needs
                    // one. The same tr is reused afterwards.
                    if (getUseTransactionsForCachedGetValue(pReadWrite) && !transactionEnsured) {
                            tr=gsar.ensureTransaction();
                            transactionEnsured = true;
                    }

                    // A removed item gets no entry in the answer at all.
                    if (isCachedItemRemoved(item, pReadWrite, tr))
                        continue;

                    // If the id asks for a different subtype than the cached
                    // item has, set the subtype property and update the item's type
                    if (getSubTypeProperty()!=null) {
                        if (id.getGSAItemDescriptor()!=null) {
                            GSAItemDescriptor targetDesc = id.getGSAItemDescriptor();
                            if (!targetDesc.equals(item.getItemDescriptor())) {
                                Map subTypeMap = getTypeDescriptorMap();
                                GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
                                Object subTypeValue = null;
                        
                                if (subTypeMap != null) {
                                    Iterator entryIter = subTypeMap.entrySet().iterator();
                                    Map.Entry entry;
                                    while (entryIter.hasNext()) {
                                        entry = (Map.Entry) entryIter.next();
                                        if (targetDesc.equals(entry.getValue())) {
                                            // Round-tripping through realToRaw and rawToReal turns
                                            // the map key into the property's real value type
                                            // before it is set.
                                            subTypeValue = subTypeProp.rawToReal(subTypeProp.realToRaw(entry.getKey()));
                                            break;
                                        }
                                    }
                                }
                        
                                if (subTypeValue!=null) {
                                    // With no transaction state the value goes into the item's
                                    // current properties. Otherwise it goes into the transaction's
                                    // cached copy.
                                    ItemTransactionState state = item.getItemTransactionStateUnchecked(false);

                                    if (state==null)
                                        item.setCurrentProperty(subTypeProp, subTypeValue);
                                    else
                                        item.setPropertyValueInCache(state, subTypeProp, subTypeValue);
                                
                                    updateItemType(item);
                                }
                            }
                        }
                    }

                    // Without a super type every cached item is accepted. Otherwise items whose
                    // descriptor is not an instance of this one are left out of the answer and not
                    // fetched.
                    if (getSuperTypeDescriptor() == null || areInstances(item.getItemDescriptor())) {
                        // A cached item that lacks default data is returned as is, and is also
                        // queued in fetchableIds so its data gets loaded.
                        if(item.hasDefaultData() == false) {
                            if (fetchableIds == null) {
                                fetchableIds = new ArrayList();
                            }
                            fetchableIds.add(id);

                            if (stubItems == null) {
                                stubItems = new ArrayList();
                            }
                    
                            stubItems.add(item);
                        }
                        answer.put(idStr,item);
                    }
                } else {
                    if (neededIds == null) {
                        neededIds = new ArrayList(numItems);
                    }
                    neededIds.add(id);
                    if (fetchableIds == null) {
                        fetchableIds = new ArrayList();
                    }
                    fetchableIds.add(id);
                }
            }

            GSATransaction t = getGSATransaction(false);

            // need to check for transient items
            if (mStoreTransientItems &&
                neededIds != null && (pGetTransientItems || t!=null)) {
                Iterator transientIter = neededIds.iterator();

                while(transientIter.hasNext()) {
                    GSAId id = (GSAId)transientIter.next();
                    String idStr = id.toString();
                    GSAItem transientItem = getTransientItem(idStr);
                    
                    // check transaction for transient item
                    if(t != null && transientItem == null) {
                        transientItem = t.getCreatedItem(getBaseDescriptor(), idStr);
                    }

                    if(transientItem != null) {
                        boolean canUseItem = false;

                        if(pGetTransientItems) {
                            canUseItem = true;
                        }
                        else {
                            ItemTransactionState ts = 
                                transientItem.lookupItemTransactionState();

                            // Without pGetTransientItems, a transient item is used only while its
                            // add is in progress in this transaction.
                            if((ts != null) && ts.isAddInProgress()) {
                                canUseItem = true;
                            }
                        }

                        if(canUseItem) {
                            // A removed transient item is stored as a null value rather than
                            // omitted. Its id is dropped from neededIds, so it is not created as a
                            // lazy stub.
                            if(transientItem.isRemoved()) {
                                transientItem = null;
                            }
                        
                            answer.put(idStr, transientItem);
                            transientIter.remove();
                        }
                    }
                }
            }

            if(lazy) {
                //Check if this should be batchLoaded
                if(!transactionEnsured) {
                    tr = gsar.ensureTransaction();
                    transactionEnsured = true;
                }

                Map itemLookup;
                if (fetchableIds == null)
                    itemLookup = new HashMap();
                else
                    itemLookup = new HashMap(fetchableIds.size());
                

                Collection createdStubItems = new ArrayList();
                if (neededIds != null && !neededIds.isEmpty()) {
                    // This will populate the ids only
                    createdStubItems =
                        createLazyLoadedItems(neededIds, getGSATransaction().getTransaction());

                    Iterator iter = createdStubItems.iterator();
                    GSAItem item;
                    while(iter.hasNext()) {
                        item = (GSAItem)iter.next();
                        // key is item.getRepositoryId()
                        itemLookup.put(item.getRepositoryId(), item);
                    }
                }

                if (stubItems != null && !stubItems.isEmpty()) {
                    Iterator iter = stubItems.iterator();
                    GSAItem item;
                    while(iter.hasNext()) {
                        item = (GSAItem)iter.next();
                        itemLookup.put(item.getRepositoryId(), item);
                    }
                }

                if (fetchableIds != null && !fetchableIds.isEmpty()) {
                    List fetchableItems = new ArrayList(fetchableIds.size());
                    
                    Iterator iter = fetchableIds.iterator();
                    while (iter.hasNext()) {
                        Object id = iter.next();
                        GSAItem item = (GSAItem) itemLookup.get(id);
                        if (item != null) {
                            fetchableItems.add(item);                            
                        }
                    }

                    // The one-time batch flag overrides the context-wide setting and is cleared on
                    // read, so it affects only this call. It is consumed only when there is
                    // something to fetch.
                    Boolean batchLoadOneTime =
                        LoadingStrategyContext.getAndClearNextBatchLazyLoad();
                    boolean batchLoad =
                        LoadingStrategyContext.getBatchLazyLoad();

                    if(batchLoadOneTime != null) {
                        batchLoad = batchLoadOneTime.booleanValue();
                    }

                    if(batchLoad) {
                        // Only the constructor is called; no reference to the selector is kept.
                        new LoadBatchSelector(
                            getGSARepository(), this, fetchableItems,
                            getGSARepository().
                            getLazyBatchLoadTimeout(),
                            getLoadItemBatchSize());
                    }
                }

                // add the newly created stub items to the result
                Iterator iter = createdStubItems.iterator();
                GSAItem item;
                while(iter.hasNext()) {
                    item = (GSAItem)iter.next();
                    answer.put(item.getRepositoryId(), item);
                }
            }
            else if (fetchableIds != null && !fetchableIds.isEmpty()) {
                if(!transactionEnsured) {
                    tr=gsar.ensureTransaction();
                    transactionEnsured = true;
                }

                // This includes ids of cached items without default data as well as ids not found
                // in the cache.
                getPersistentItems(fetchableIds, answer, true);
            }

            return answer;
        }
        finally {
            // Commit only when this call ensured a transaction and ensureTransaction returned
            // null. A non-null tr is never committed here and is left to whoever holds it. The
            // commit runs on every exit, including exceptions and the early returns.
            if(transactionEnsured && tr==null) {
                getGSARepository().commitTransaction();
            }
        }
    }

    /**
     * Test to see if a cached item is removed, either outright or
     * within the current transaction.
     */
    protected boolean isCachedItemRemoved(GSAItem pItem, boolean pReadWrite,
                                           Transaction pTrans)
        throws RepositoryException
    {
        // A null item counts as not removed.
        if (pItem==null) return false;

        // Check if item is locked for removal...
        if (pItem.isRemovedInternal()) return true;

        if (getUseTransactionsForCachedGetValue(pReadWrite)) {
            try {
                ItemTransactionState state =
                    pItem.getItemTransactionState(pReadWrite, pTrans) ;

                // When transactions are required for cached reads, a missing transaction state is
                // an error rather than "not removed".
                if (state==null)
                    throw new RepositoryException("Not in a transaction");

                if (!state.isRemoved())
                    return false;

                return true;
            }
            catch (RemovedItemException exc) {
                // Ooops, it is removed
                return true;
            }
        }
        else {
            // see if the item is removed
            // While we are not in a transaction, it is possible for
            // items to be removed in another transaction and still
            // show up in the cache...this can cause unexpected results
            if (pItem.getNumTransactions() > 0) {
                Transaction t = (getGSARepository()).currentTransaction();
                ItemTransactionState state = null;

                if(t != null &&
                   (state = pItem.lookupItemTransactionState(t)) != null &&
                   state.isRemoved()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Retrieve multiple items with default properties set.
     *
     * <p>The property values are already known, for example from
     * a query result, and are set on the returned items.
     */
    List getItemsFromProperties(List pDirectSqlResults,
                                boolean pReadWrite, GSATransaction pTr,
                                QueryOptions pOptions) throws RepositoryException {
        if(isLoggingDebug()) {
            StringBuffer b = new StringBuffer();

            if(pReadWrite) {
                b.append("getItemsForUpdate(");
            }
            else {
                b.append("getItems(");
            }

            b.append(getItemDescriptorName());
            b.append(": ");
            b.append(pDirectSqlResults);
            b.append(")");
            logDebug(b.toString());
        }

        //Whether items not yet in the cache are created and cached right away
        boolean createUncachedItems = getCacheItemsWithQuery(pOptions);

        int numItems=pDirectSqlResults.size();

        // Empty input returns null, not an empty list.
        if (numItems==0) return null;

        //need to keep track of ids->DirectSqlResult attributes.
        Map answer = createSizedMap(numItems);
        Map indexedDSR = createSizedMap(numItems);

        Iterator i = pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr = (DirectSqlResult)i.next();
          indexedDSR.put(dsr.id, dsr);
        }

        GSARepository repos =  getGSARepository();
        List neededIds=null;
        i=pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr=(DirectSqlResult)i.next();
          GSAId id = dsr.id;

          if (id==null || Utils.isNullId(id)) continue;

          String idStr = id.toString();

          GSAItem item=getCachedItem(idStr);

          if (item!=null) {
            if (item.isRemovedInternal()) {
              continue;
            }

            if (!getUseTransactionsForCachedGetValue(pReadWrite)) {
              if (item.getNumTransactions() > 0) {
                Transaction t = repos.currentTransaction();
                ItemTransactionState state = null;
		    
                if(t != null &&
                   (state = item.lookupItemTransactionState(t)) != null &&
                   state.isRemoved()) {
                  continue;
                }
              }
            }
            else {
              try {
                ItemTransactionState state =
                  item.getItemTransactionState(pReadWrite, pTr.getTransaction()) ;

                if (state==null)
                  throw new RepositoryException("Not in a transaction");

                if (state.isRemoved())
                  continue;
              }
              catch (RemovedItemException exc) {
                // Ooops, it is removed
                continue;
              }
            }

            if (getSuperTypeDescriptor() != null) {
              if(!areInstances(item.getItemDescriptor()))
                continue;
            }
              
            answer.put(idStr,item);
          }// end outermost if
          else {
            // Uncached items are created and cached without checking the database. The value
            // returned by putItemInCache replaces the new item, so the cached instance is the one
            // returned.
            if (createUncachedItems) {
                item = createItem(id, false, pTr.getTransaction());
                item = putItemInCache(idStr, item, null, pTr.getTransaction());
                answer.put(idStr, item);
            }
            else {
              if (neededIds == null) {
                neededIds = new ArrayList(numItems);
              }
        
              neededIds.add(id);
            }
          }
        }

        if (neededIds != null) {
          getPersistentItems(neededIds, answer, true);
        }

        //Now that we have all the items we need,
        //we should set the properties that we have been given if we can
        i=answer.values().iterator();
        while (i.hasNext()) {
          GSAItem item = (GSAItem) i.next();
          // Values are matched back through the raw repository id. That id must equal the GSAId
          // key used in indexedDSR. When ids repeat, the last DirectSqlResult wins.
          DirectSqlResult dsr = (DirectSqlResult)
              indexedDSR.get(item.getRawRepositoryId());
          try {
              setPropertiesOnItem(item,dsr.defaultProps);
          }
          catch (RepositoryException exc) {
              //Problems here are ignored so they don't reach clients
          }
        }

        List results = new ArrayList(answer.size());

        i=pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr=(DirectSqlResult)i.next();

          if (dsr==null || dsr.id==null) continue;

          //Results keep the order of the given list
          results.add(answer.get(dsr.id.toString()));
        }

        return results;
    }

    /**
     * Setup an item with already provided properties.
     */
    public void setPropertiesOnItem(GSAItem pItem, Map pPropertyToValueMap)
      throws RepositoryException {
        // A null or empty map leaves the item unchanged.
        if (pPropertyToValueMap==null || pPropertyToValueMap.size()==0) {
          //Nothing to do
            return;
        }

        Set entries = pPropertyToValueMap.entrySet();
        Iterator iter = entries.iterator();
        
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          // Keys must be GSAPropertyDescriptor and values are raw. Each value is converted with
          // rawToReal before it is stored.
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)entry.getKey();
          Object val = entry.getValue();
          
          pItem.setPropertyValueInCache(prop, prop.rawToReal(val));
        }        
    }

    /**
     * Utility for export
     *   
     */ 
    GSAItem[] getItemsForExport(List pIds, Connection pConnection) throws RepositoryException {
        // A null list is rejected. An empty one reaches the query builder.
        if (pIds == null) 
            throw new IllegalArgumentException("null list of ids requested");
        if (isLoggingDebug())
            logDebug("getItemsForExport: getting items of type " + getItemDescriptorName() + ", ids: " +
                     StringUtils.makeList(pIds.toArray(), ","));
        RepositoryView v = getRepositoryView();
        Builder b = (Builder) v.getQueryBuilder();
        GSATransaction tr = getGSATransaction();
        Connection c = pConnection;
        ResultSet results = null;
        SQLQuery sq = null;
        try {
            if (c == null)
                c = getConnection(tr);
            List answer = new ArrayList(pIds.size());
            GSAPropertyDescriptor[] props = null;
            int propcnt = 0;
            if (getPrimaryTable() != null)
                props = getPrimaryTable().getPropertyDescriptors();
            // Only readable, writable and cacheable properties are selected from the primary
            // table.
            if (props != null && props.length > 0) {
                // remove transient and other non-loadable props from the query list
                List tmp = new ArrayList(props.length);
                for (int i = 0; i < props.length; i++) {
                    if (props[i].isReadable() && props[i].isWritable() &&
                        props[i].isCacheable())
                        tmp.add(props[i]);
                }
                propcnt = tmp.size();
                props = new GSAPropertyDescriptor[propcnt];
                tmp.toArray(props);
            }
            
            GSAId[] ids = new GSAId[pIds.size()];
            pIds.toArray(ids);
            Clause q = (Clause) b.createIdMatchingQuery(ids);
            sq = new SQLQuery(this, q);
            
            // add version property to query if the item is versionable
            GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
            
            if (vp!=null) {
                sq.addProperty(new PropertyExpression(b, vp));
            }
            
            for (int i = 0; i < propcnt; i++) {
                GSAPropertyDescriptor prop = props[i];
                // Id and version columns are already in the query. Properties that form part of
                // the id are skipped for the same reason.
                if (prop == getIdProperty() || prop == vp)
                    continue;
                if (prop.getIdPartIndices() != null)
                    continue; // the component of an id is already included
                sq.addProperty(new PropertyExpression(b, prop));
            }
            results = sq.executeQuery(c);
            int idColCnt = getPrimaryTable().getIdColumnCount();
            while (results.next()) {
                int colNum = 1;
                // get item id
                Object[] idvals = new Object[idColCnt];
                while (colNum <= idColCnt)
                    idvals[colNum-1] = getIdGetters()[colNum-1].getObject(results, colNum++);
                GSAId id = generateGSAId(idvals);
                // create an item
                GSAItem item = createItem(id, false, tr.getTransaction());
                // get the version
                if (vp != null) {
                    ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
                    // The version column must be read right after the id columns because it was
                    // added to the query first. For example, with 2 id columns the version is
                    // column 3 and the first ordinary property starts at column 4.
                    Integer version = (Integer) verGetter.getObject(results, colNum++);
                    putCurrentProperty(item, vp, version);
                }
                // This loop must skip exactly the same properties as the query-building loop
                // above. Otherwise every later column position shifts and values land on the wrong
                // properties.
                for (int j = 0; j < propcnt; j++) {
                    GSAPropertyDescriptor prop = props[j];
                    if (prop == getIdProperty() || prop == vp)
                        continue;
                    if (prop.getIdPartIndices() != null)
                        continue;
                    ResultSetGetter[] getters = prop.getResultSetGetters();
                    RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
                    if (desc != null) {
                        Object value;
                        if (desc instanceof GSAItemDescriptor) {
                            // create an id
                            Object[] vals = new Object[getters.length];
                            // A reference to a GSA item takes one column per getter, which allows
                            // a composite id.
                            for (int i = 0; i < getters.length; i++)
                                vals[i] = getters[i].getObject(results, colNum++);
                            value = Table.hasNull(vals) ? null : ((GSAItemDescriptor) desc).generateGSAId(vals, true);
                        }
                        else {
                            // A reference to a non-GSA descriptor is read from one column and
                            // stored without rawToReal.
                            value = getters[0].getObject(results, colNum++);
                        }
                        putCurrentProperty(item, prop, value);
                    }
                    else {
                        Object value  = getters[0].getObject(results, colNum++);
                        putCurrentProperty(item, prop, prop.rawToReal(value));
                    }
                }
                // filter out the item if it is a subtype or super type
                // and not an instance of this type descriptor
                GSAItemDescriptor testDesc = updateItemType(item);
                if (testDesc != null && !areInstances(testDesc))
                    continue;
                answer.add(item);
            }
            // close result set and statement
            close(results);
            close(sq);
            // load items from remaining tables
            Table[] tables = getTables();
            for (int i = 0; i < tables.length; i++) {
                Table t = tables[i];
                if (t.isPrimaryTable())
                    continue;
                // prepare map of properties mapped to t
                props = t.getPropertyDescriptors();
                if (props == null || props.length == 0)
                    continue;
                Map propsMap = new HashMap(props.length);
                for (int j = 0; j < props.length; j++) {
                    if (props[j].isReadable() && props[j].isWritable() &&
                        props[j].isCacheable()) 
                        propsMap.put(props[j], null);
                }
                if (propsMap.size() == 0)
                    continue;
                // load all items
                for (int j = 0; j < answer.size(); j++) {
                    GSAItem item = (GSAItem) answer.get(j);
                    // reset map values if needed
                    if (j != 0) {
                        Iterator it = propsMap.keySet().iterator();
                        while (it.hasNext()) {
                            Object key = it.next();
                            propsMap.put(key, null);
                        }
                    }
                    t.loadProperties(item, propsMap, c, false);
                    // copy values from propsMap to item property cache
                    for (int k = 0; k < props.length; k++)
                        item.setCurrentProperty(props[k], propsMap.get(props[k]));
                }
            }
            // log warning if not all the items requested were found
            if (pIds.size() != answer.size() && isLoggingWarning()) {
                logWarning("getItemsForExport: requested " + pIds.size() + " ids " +
                           " but only found " + answer.size() + " items.");
            }
            GSAItem[] tmp = new GSAItem[answer.size()];
            answer.toArray(tmp);
            return tmp;
        }
        catch (SQLTransactionRollbackException rbe) {
            // Rollbacks surface as RepositoryRollbackException, other SQL failures as
            // RepositoryException.
            throw new RepositoryRollbackException(rbe);
        }
        catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        }
        finally {
            // The connection is closed only when this method obtained it. A caller-supplied
            // connection stays open.
            if (pConnection == null)
                close(results, sq, c, tr);
            else {
                try {
                    close(results);
                }
                finally {
                    close(sq);
                }
            }
        }
    } // end getItemsForExport

    /**
     * Set the default properties and mark each property descriptor
     * as default or not accordingly.
     *
     * @param pDefaultProperties the properties that make up the item's default data
     */
    public void setDefaultProperties(GSAPropertyDescriptor[] pDefaultProperties) {
        mDefaultProperties = pDefaultProperties;
        // A null array returns without touching the descriptors, so earlier default flags stay as
        // they were.
        if (mDefaultProperties == null)
            return;
    
        Set defaultProps = new HashSet(29);
        defaultProps.addAll(Arrays.asList(mDefaultProperties));
        // mGSAPropertyDescriptors must already be set when a non-null array is given.
        DynamicPropertyDescriptor[] all = mGSAPropertyDescriptors;
        int numProperties = all.length;

        for(int i = 0; i < numProperties; i++) {
            DynamicPropertyDescriptor dpd = all[i];
            
            if(dpd instanceof GSAPropertyDescriptor) {
                GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)dpd;

                // Every GSA descriptor is flagged, true or false, using set membership by equals.
                gpd.setDefaultProperty(defaultProps.contains(gpd));
            }
        }
    }

    public GSAPropertyDescriptor[] getDefaultProperties() {
        if(propertiesHaveChanged()) {
            rebuildPropertyDescriptors();
        }
        
        return mDefaultProperties;
    }
    
    /**
     * Compute list of default properties.
     * 
     * <p>These are the group properties of the id property if there is one,
     * otherwise the properties of the primary table.
     */
    public GSAPropertyDescriptor[] computeDefaultProperties() {
        GSAPropertyDescriptor[] props = null;
        GSAPropertyDescriptor idProp = getIdProperty();

        if (idProp != null) {
            props = idProp.getGroupProperties();
        } else {
            Table t = getPrimaryTable();
            
            if (t != null) {
                props = t.getPropertyDescriptors();
            }
        }

        // Returns null when there is neither an id property nor a primary table.
        return props;
    }

    /**
     * Create and cache an item for each of the given ids.
     *
     * <p>Note that this doesn't validate the fact that an item with
     * this id exists in the database, it is up to the user to use this
     * appropriately.
     */
    public Collection createLazyLoadedItems(Collection pIds,
                                            Transaction pTransaction) {
        List answer = new ArrayList(pIds.size());
        Iterator iter = pIds.iterator();

        while(iter.hasNext()) {
            GSAId id = (GSAId)iter.next();
            GSAItem item = createItem(id, false, pTransaction);

            // The item is created under pTransaction but cached with no transaction. Whatever
            // putItemInCache returns is what goes into the answer.
            item = putItemInCache(id.toString(), item, null,null);
            answer.add(item);
        }

        return answer;
    }

    /**
     * Determines whether items are set to lazy loading
     */
    public boolean isItemLazyLoading() {
        // The one-time load strategy is cleared by this call.
        return isItemLazyLoading(true);
    }

    /**
     * Determines whether items are set to lazy loading
     */
    public boolean isItemLazyLoading(boolean pClearNext) {
        // Precedence runs from the one-time strategy, then the context strategy, then this
        // descriptor's loadingStrategy, then the repository default. "default" at either context
        // level falls through to the next source.
        String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();

        // With pClearNext false the one-time value is put back, so the next call still sees it. A
        // "default" value is not restored.
        if(!pClearNext && apiLoad != null && !apiLoad.equals("default")) {
            LoadingStrategyContext.setNextLoadStrategy(apiLoad);
        }
        
        if((apiLoad == null) ||
           apiLoad.equals("default")) {
            apiLoad = LoadingStrategyContext.getLoadStrategy();
        }

        if(apiLoad.equals("lazy")) {
            return true;
        }
        else if(apiLoad.equals("eager")) {
            return false;
        }


        String loadAttr = getLoadingStrategy();

        if(loadAttr != null && loadAttr.equals("lazy")) {
            return true;
        }
        else if(loadAttr != null && loadAttr.equals("eager")) {
            return false;
        }
        else {
            return getGSARepository().getLazyLoadItems();
        }
    }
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
			getGSAPropertyDescriptor(pPropertyName);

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

			GSAPropertyDescriptor props[] =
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
						props[j];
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
								props[j];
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
				lock.waitForValue( LOAD_LOCK_TIMEOUT_MILLIS );
				if( (System.currentTimeMillis() - startTime) >= LOAD_LOCK_TIMEOUT_MILLIS )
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
				getDefaultProperties();

			int numProps = (props == null ? 0 : props.length);
			if( isDisabledCacheMode() )
				numProps = 0;

			for( int i = 0; i < numProps; i++ )
			{
				GSAPropertyDescriptor prop =
					props[i];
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
						props[i];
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

  //---------------------------------------------------------------------------

  GSAItem createItem (GSAId pRawRepositoryId, boolean pTransient,
                      Transaction pTransaction)
  {
    // A real item now exists for this id, so any cached null entry for it must go.
    if (mCacheNullItems)
      // remove an entry for this id - should be a null item
      getNullItems().remove (pRawRepositoryId);

    GSAItem item;
    // Content takes precedence over folder when choosing the item class.
    if (isContent())
      item = new GSAContentItem (this, pRawRepositoryId, pTransient,
                                 pTransaction);
    else if (isFolder())
      item = new GSAFolder (this, pRawRepositoryId, pTransient, pTransaction);
    else
      item = new GSAItem (this, pRawRepositoryId, pTransient, pTransaction);

    if (isLoggingDebug())
      debug ("createItem() internal for " + getItemDescriptorName() + ':' +
             pRawRepositoryId + ", hash " + item.mPrintHashcode, 7);

    return item;
  }

  //---------------------------------------------------------------------------

  GSAItem createNewItem (GSAId pRawId, Transaction pTr)
    throws RepositoryException
  {
    // New items are created transient. Items referenced by cascade-insert properties are created
    // with them.
    GSAItem item = createItem (pRawId, true, pTr);

    // Create empty items for all cascade-insert properties.
    RepositoryPropertyDescriptor[] rpds = getCascadeInsertProperties();
    if (rpds.length > 0)
      createReferencedItems (item, rpds);

    return item;
  }

  //---------------------------------------------------------------------------

  /** Get a map containing the items in the local cache and in the current transaction. */
  Map getAllItems()
  {
    ItemCache cache = getItemCache();
    Map items = cache.getAllItems();

    GSATransaction t = GSATransaction.getGSATransaction (getGSARepository());

    if (t == null)
      return items;

    Map mt = t.getItems (this);
    if (mt != null)
    {
      // With no cache map, the transaction's own map is returned directly rather than a merged
      // copy.
      if (items == null)
        return mt;

      // The transaction's items go in first and the cache's items second, so for an id present in
      // both the cache entry is the one returned.
      HashMap allItems = new HashMap();
      allItems.putAll (mt);
      allItems.putAll (items);
      return allItems;
    }

    return items;
  }

  //---------------------------------------------------------------------------

  public synchronized void invalidateItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    // The whole cache is being emptied, so both filters are dropped. Passing false schedules no
    // extra invalidation.
    if (getGSARepository().isSelectiveCacheInvalidationEnabled())
      resetItemCacheFilter (false); 
      

    // first invalidate the cache so no one else can see it
    getItemCache().invalidate();

    // Now make sure the GSATransaction knows about it!
    GSATransaction gtr = getGSATransaction();
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated (this);

    // Only this method sends the hybrid-mode event. invalidateCaches(boolean) and
    // invalidateItemCache(boolean) therefore return early in that mode instead of notifying again.
    if (isDistributedHybridCacheMode())
      sendInvalidateCacheEvent();
  }

  //---------------------------------------------------------------------------

  public synchronized void invalidateLocalItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    if (getGSARepository().isSelectiveCacheInvalidationEnabled())
      resetItemCacheFilter (false); 

    // first invalidate the cache so no one else can see it
    getItemCache().invalidate();

    // Now make sure the GSATransaction knows about it!
    GSATransaction gtr = getGSATransaction();
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated (this);
  }

  //---------------------------------------------------------------------------

  /** Give up ownership of an item. */
  void giveUpOwnership (GSAItem pItem)
  {
    // Ownership is only released in locked cache mode with a lock manager. The key uses the base
    // descriptor's name, so subtypes share lock keys with their base type.
    if (isLockedCacheMode() && getLockManager() != null)
    {
      getLockManager()
        .giveUpOwnership
        (new
         LockKey (getGSARepository().getInvalidationAbsoluteName(),
                  getBaseDescriptor().getItemDescriptorName(),
                  pItem.getInternalId()));
    }
  }
  
  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void invalidateCaches ()
  {
    invalidateItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  //---------------------------------------------------------------------------

  /** Invalidates all of the local caches for the repository.
   */
  public void invalidateLocalCaches ()
  {
    invalidateLocalItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  //---------------------------------------------------------------------------

  public void invalidateCaches (boolean pGlobal)
  {
    invalidateCaches();

    if (pGlobal)
    {
      // invalidateCaches() above already sent the event in this mode, so a second notification is
      // skipped.
      if (isDistributedHybridCacheMode())
        // invalidateCaches() takes care of this
        return;

      GSARepository repos = getGSARepository();
      GSAInvalidatorService service = repos.getInvalidatorService();

      if (service != null && service.getEnabled())
      {
        try
        {
          service.invalidate (repos.getAbsoluteName(),
                              getItemDescriptorName(), null);
        }
        catch (RemoteException exc)
        {
          // Local caches are already invalidated, so an RMI failure is only logged here.
          // removeItemFromCache throws in the same situation.
          if (repos.isLoggingError())
            repos.logError ("RMI error using GSAInvalidator service: " + exc);
        }
      }
      else
      {
        if (repos.isLoggingWarning())
          repos.logWarning ("invalidateCaches called with global=true on " +
                            "an item-descriptor without cache-mode=\"" +
                            "distributed" +
                            "\" and the GSAInvalidator service is disabled - " +
                            "not sending distributed events");
      }
    }
  }

  //---------------------------------------------------------------------------

  public void invalidateItemCache (boolean pGlobal)
  {
    invalidateItemCache();

    // invalidateItemCache() above already sent the hybrid-mode event.
    if (pGlobal && isDistributedHybridCacheMode())
      // invalidateItemCache() takes care of this
      return;

    if (pGlobal)
    {
      GSARepository repos = getGSARepository();
      GSAInvalidatorService service = repos.getInvalidatorService();

      if (service != null && service.getEnabled())
      {
        try
        {
          service.invalidate (repos.getInvalidationAbsoluteName(),
                              getItemDescriptorName(), null);
        }
        catch (RemoteException exc)
        {
          if (repos.isLoggingError())
            repos.logError ("RMI error using GSAInvalidator service: " + exc);
        }
      }
      else
      {
        if (repos.isLoggingWarning())
          repos.logWarning ("invalidateItemCache called with global=true on " +
                            "an item-descriptor without cache-mode=\"" +
                            "distributed" +
                            "\" and the GSAInvalidator service is disabled - " +
                            "not sending distributed events");
      }
    }
  }

  //---------------------------------------------------------------------------

  /** Disable and empty the cache for this item-descriptor. */
  public void disableItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    // The size is set to 0 before invalidating. From then on putCachedItem sends items to the weak
    // cache instead of the sized cache.
    setItemCacheSize (0);
    invalidateItemCache();
    if (isLoggingDebug())
      debug ("item cache disabled", 1);
  }

  //---------------------------------------------------------------------------

  public void disableQueryCache()
  {
    GSAView view = getGSARepositoryView();

    // Set the size of the query cache to 0.
    view.setQueryCacheSize (0);

    // Empty the query cache.
    view.invalidateQueryCache();

    if (isLoggingDebug())
      debug ("query cache disabled", 1);
  }

  //---------------------------------------------------------------------------

  void loadProperties (GSAItem pItem, GSAPropertyDescriptor[] pProperties,
                       ItemTransactionState pState)
    throws RepositoryException
  {
    if (pProperties == null || pProperties.length == 0)
      return;

    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    // load only properties without a cached value, grouped by table
    Map tables = new TreeMap();
    for (int i = 0; i < pProperties.length; i++)
    {
      GSAPropertyDescriptor p = pProperties[i];

      // Only properties with no cached value are read. A null from the cache counts as not loaded.
      Object v = pState.getCachedPropertyValue (p);
      if (v == null)
      {
        Table t = p.getTable();
        if (isLoggingDebug())
          debug ("load: " + p.getName(), 6);

        // A property with no table has no column, so it gets no value here.
        if (t == null)
        {
          if (isLoggingDebug())
            debug (" transient, ignoring", 6);
          // ignore this property.
        }
        else
        {
          Map m = (Map)tables.get (t);
          if (m == null)
          {
            m = new TreeMap();
            tables.put (t, m);
          }
          // The null is a placeholder. Table.loadProperties fills in the value that the loop below
          // copies into the item.
          m.put (p, null);
        }
      }
    }

    Connection c = null;
    try
    {
      c = getConnection (pState.mGSATransaction);
      // Without a connection there is no transaction to read in, so nothing can be loaded.
      if (c == null)
        throw new RepositoryException ("ERR_NO_TRANSACTION");

      for (Iterator iter = tables.entrySet().iterator(); iter.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)iter.next();

        // the table that defines these properties
        Table t = (Table)entry.getKey();

        Map properties = (Map)entry.getValue();

        // get the property values from the table
        int rows = t.loadProperties (pItem, properties, c, true);

        // With no row in the primary table, the item no longer exists in the database. It is
        // dropped from the cache unless already marked removed, and a persistent item then fails.
        // A transient item, or a missing row in a secondary table, falls through to default
        // values.
        if (rows == 0)
        {
          if (t.isPrimaryTable())
          {
            if (!pItem.isRemovedInternal())
              removeItemFromCacheInternal (pItem.getInternalId(), true, false);

            if (!pItem.isTransient())
              throw new RemovedItemException ("Item's row in primary table not found: " + pItem);
          }

          // No row found: use the default values for these properties.
          pItem.setDefaultPropertiesInCache (pState, properties.keySet());
          continue;
        }

        GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
        // Set the property values
        for (Iterator i = properties.entrySet().iterator(); i.hasNext(); )
        {
          Map.Entry e = (Map.Entry)i.next();
          GSAPropertyDescriptor p = (GSAPropertyDescriptor)e.getKey();

          pItem.setPropertyValueInCache (pState, p, e.getValue());
          // Loading the sub-type property can change which descriptor the item belongs to, so its
          // type is updated as soon as that value is set.
          if (subTypeProp != null && subTypeProp.equals (p))
            updateItemType (pItem);
        }
      }
    }
    catch (SQLTransactionRollbackException rbe)
    {
      // The rollback exception is kept distinct so callers can tell a rolled-back transaction from
      // other SQL failures.
      throw new RepositoryRollbackException (rbe); 
    }
    catch (SQLException sqle)
    {
      // An SQL error on an item already marked removed is reported as a removal, not as a general
      // repository failure.
      if (pItem.isRemovedInternal())
        throw new RemovedItemException (sqle.toString());
      throw new RepositoryException (sqle);
    }
    finally
    {
      // The connection is released on every path, including the exceptions above.
      close (pState.mGSATransaction, c);
    }
  }

  //---------------------------------------------------------------------------

  void loadProperty (GSAItem pItem, GSAPropertyDescriptor pProperty,
                     ItemTransactionState pState)
  {
    // We only want to load properties that are part of a "group".
    GSAPropertyDescriptor[] props = pProperty.getGroupProperties();
    // Only properties that belong to a group are loaded here. A non-group property is left alone.
    if (props == null)
    {
      // Not a group property.
      return;
    }

    try
    {
      loadProperties (pItem, props, pState);
    }
    catch (RepositoryException re)
    {
      // This method declares no checked exceptions, so load failures are wrapped unchecked.
      throw new RuntimeException (re);
    }
  }

  //---------------------------------------------------------------------------

  protected GSAItemDescriptor updateItemType (GSAItem pItem)
  {
    // Check to see if this item type has an item-type-descriptor.
    if (getTypeDescriptorMap() != null)
    {
      // Check the property to see if there is a need to change the descriptor.
      Object value = pItem.getPropertyValue (getSubTypeProperty());
      GSAItemDescriptor descriptor = (GSAItemDescriptor)
          getTypeDescriptorMap().get(value);

      // The item keeps its descriptor when there is no type map, no sub-type value, or no
      // descriptor mapped to that value. In those cases null is returned.
      if ((value != null) && (descriptor != null))
      {
        // The value and descriptor are valid so set the descriptor.
        pItem.setCurrentItemDescriptor (descriptor);

        // Also need to change the 'this' ptr at the item level.
        pItem.setGSAItemDescriptor (descriptor);

        return descriptor;
      }
    }
    return null;
  }

  //---------------------------------------------------------------------------

  // This set is used for filtering items being removed from cache
  transient Set<String> mOnDeckItemCacheFilter=null;
  
  /** Read/Write filter */
  transient Set<String> mItemCacheFilter=null;

  /** Indicates we should invalidate caches on the next apply  */
  transient boolean mInvalidateCachesOnNextApply=false;

  /** Indiciates if an item should be added to the on-deck filter after it
   * was loaded from the database.
  */
  transient boolean mAddFilteredItem=false;

  //---------------------------------------------------------------------------

  /** Define the on-deck item cache filter and indicate if caches should
   * be invalidated when applied. Setting pItemSet to null indicates that on the
   * next apply, the caches should be invalidated.  Setting mAddFilteredItem to false
   * will prevent the next item request from being added to the on-deck set.
   */
  public synchronized void prepareItemCacheFilter(Set<String> pItemSet) throws RepositoryException {

    try {

      // Item cache filters are meant for the 'simple' cache mode.
      // Log a warning for other cache modes.
      if (!isSimpleCacheMode())
        if (isLoggingWarning())
          logWarning("prepareItemCacheFilter: cache-mode is set to " + getCacheMode() + 
                     " for item descriptor " + getItemDescriptorName() + " . The cache mode should be set to simple.");

      // Setting the itemSet to null indicates that caches will be invalidated on the next apply.
      if (pItemSet == null)
        mInvalidateCachesOnNextApply = true;
      
      // Set the on-deck item cache filter
      mOnDeckItemCacheFilter = pItemSet;      
      
      // Ids are only collected after applyItemCacheFilterReady turns this back on, so cache hits
      // between prepare and ready are not recorded.
      mAddFilteredItem=false;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Signifies that the on deck filter is ready to be applied.
   *
   */
  public synchronized void applyItemCacheFilterReady() throws RepositoryException {

    try {

      // Once a full invalidation is pending, collecting ids is pointless, so collection stays off.
      if (mInvalidateCachesOnNextApply)
        return;

      // Nothing to do.
      if ((mOnDeckItemCacheFilter==null) && (mItemCacheFilter==null))
        return;

      // Indicate that we intend to apply the on-deck item cache filter.
      if (mOnDeckItemCacheFilter!=null)
        mAddFilteredItem=true;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Initiate applying the on-deck item-cache filter.  If on-deck is null, then simply set the current
   * filter to null and continue.
   *
   */
  public synchronized void applyItemCacheFilter() throws  RepositoryException {

    try {


      // Precautionary measure to ensure new items are not added.
      mAddFilteredItem=false;

      // A pending full invalidation takes priority over any filters. invalidateCaches can reset
      // both filters through resetItemCacheFilter(false), but that never clears this flag, so it
      // is cleared explicitly below.
      if (mInvalidateCachesOnNextApply) {

        invalidateCaches();

        mOnDeckItemCacheFilter=null;
        mItemCacheFilter=null;
        mInvalidateCachesOnNextApply=false;

        return;
      }

      // Nothing to do.
      if ((mOnDeckItemCacheFilter==null) && (mItemCacheFilter==null))
        return;

      // Ids collected in the previous round are reset before the on-deck set replaces the current
      // one. Query results may refer to those items, so the query cache is dropped too.
      if (mItemCacheFilter!=null)
        removeCurrentProperties(mItemCacheFilter);

      getGSARepositoryView().invalidateQueryCache(); // invalidate the query cache

      mItemCacheFilter=mOnDeckItemCacheFilter;
      mOnDeckItemCacheFilter=null;

    } catch (Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Set the mItemCacheFilter to null and if pInvalidateCachesOnNextApply is true,
   * then indicate that on the next apply, we should invalidate caches.
   *
   */
  public synchronized void resetItemCacheFilter(boolean pInvalidateCachesOnNextApply) {

    mItemCacheFilter=null;
    mOnDeckItemCacheFilter=null;
    mAddFilteredItem=false;


    // Indicate that the caches should be invalidated on next apply.
    if (pInvalidateCachesOnNextApply)
      mInvalidateCachesOnNextApply = true;

  }

  //---------------------------------------------------------------------------

  /** Reset only the on deck filter.
   *
   */
  public synchronized void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply)  {


    mOnDeckItemCacheFilter=null;
    mAddFilteredItem=false;


    // Indicate that the caches should be invalidated on next apply.
    if (pInvalidateCachesOnNextApply)
      mInvalidateCachesOnNextApply = true;

  }

  //---------------------------------------------------------------------------

  /** Revert the on-deck item cache filter for this item descriptor.
   */
  public synchronized void revertItemCacheFiler() throws RepositoryException {

    try {

      // Only the on-deck set and collection are dropped. The current filter and any pending
      // invalidation stay as they were.
      mAddFilteredItem=false;

      // Drop the on-deck filter, if any.
      if (mOnDeckItemCacheFilter!=null)
        mOnDeckItemCacheFilter=null;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }

  //---------------------------------------------------------------------------

  /** Describe the item cache filters as a string.
   */
  public String dumpItemCacheFilter() {

    String[] items;
    StringBuilder builder = new StringBuilder();

    builder.append("Desc=" + getItemDescriptorName() + " mInvalidateCachesOnNextApply=" + mInvalidateCachesOnNextApply + "  mAddFilteredItem="+mAddFilteredItem);

    builder.append(" mOnDeckItemCacheFilter=");

    if (mOnDeckItemCacheFilter==null)
      builder.append("null");
    else {

      // Set iteration order decides the order of ids printed, so output for the same set may
      // differ between set types.
      items = mOnDeckItemCacheFilter.toArray(new String[0]);

      builder.append('[');
      for (int i=0;i<items.length;i++) {
        if (i!=0)
          builder.append(",");
        builder.append(items[i]);
      }
      builder.append(']');
    }

    builder.append('\n');

    builder.append("mItemCacheFilter=");

    if (mItemCacheFilter==null)
      builder.append("null");
    else {

      items = mItemCacheFilter.toArray(new String[0]);

      builder.append('[');
      for (int i=0;i<items.length;i++) {
        if (i!=0)
          builder.append(",");
        builder.append(items[i]);
      }
      builder.append(']');
    }


    return builder.toString();
  }


  //---------------------------------------------------------------------------

  /** Remove the current properties for each item in the collection
   * that exists in the cache.
   *
   * @param pItemList
   */
  protected void removeCurrentProperties(Set<String> pItemList) {

    if (pItemList==null)
      return;

    GSAItem item = null;

    // Loop for each item to perform 'removeCurrentProperties'
    for (String id : pItemList) {

      // Passing false looks the id up without recaching. Only items already cached are reset, and
      // their transient properties are kept.
      item = getItemCache().getItem (id, false);

      // Did this item exist in the cache?
      if (item != null)
        item.removeCurrentProperties(false);

    }

  }

  //---------------------------------------------------------------------------

  /** Remove the current properties for the specified item, if it is cached.
   * @param pId
   *
   */
  protected void removeCurrentProperties(String pId) {

    GSAItem item = getItemCache().getItem (pId, false);

    // Did this item exist in the cache?
    if (item != null)
      item.removeCurrentProperties(false);

  }


  //---------------------------------------------------------------------------

  /** While filtered items are being collected, add the id to the on-deck filter
   * and call removeCurrentProperties() on pItem; otherwise do so if the id is
   * in the current item cache filter.
   * This function is called by getCachedItem().
   *
   * @param pId
   * @param pItem
   */
  protected void filterCachedItem(String pId, GSAItem pItem) {

    if (isLoggingDebug())
        debug("filterCachedItem: id="+pId,5);

    // Should we continue adding filtered items to the on-deck set?
    if (mAddFilteredItem) {
      if (isLoggingDebug())
        debug("filterCachedItem: mAddFilteredItem=true",5);
      if (mOnDeckItemCacheFilter!=null) {
        if (isLoggingDebug())
          debug("filterCachedItem: add id="+pId+" to mOnDeckItemCacheFilter.",5);
        // This adds to the set handed to prepareItemCacheFilter, which is kept by reference and
        // not copied, so that set must accept add.
        mOnDeckItemCacheFilter.add(pId);
      }
      // Call removeCurrentProperties
      pItem.removeCurrentProperties(false);
      // While collecting, the id is not checked against or removed from mItemCacheFilter. Any ids
      // left there are handled when applyItemCacheFilter calls removeCurrentProperties on the
      // whole set.
      return;
    }
    
    // Outside a collection round, a cached id found in the current filter has its current
    // properties dropped once and is then taken out of the filter. Later hits use the reloaded
    // values and are not reset again.
    if ((mItemCacheFilter==null) || (mItemCacheFilter.contains(pId)==false))
      return;

    if (isLoggingDebug())
      debug("filterCachedItem: found id="+pId+" in itemCacheFilter.",5);

    pItem.removeCurrentProperties(false);
    mItemCacheFilter.remove(pId);

    return;
  }

  //---------------------------------------------------------------------------

  /** Get the item from the current transaction or the cache.  If it comes from
   * the cache and selective cache invalidation is enabled, the item cache
   * filters are applied to it.
   *
   * @param pId
   * @return null if item is not in the cache, otherwise GSAItem
   * @throws RepositoryException
   */
  protected GSAItem getCachedItem (String pId)
    throws RepositoryException
  {
    return getCachedItem (pId, true);
  }

  //---------------------------------------------------------------------------

  GSAItem getCachedItem (String pId, boolean pRecacheItems) throws RepositoryException
  {
    GSARepository r = getGSARepository();
    Transaction tr;
    if ((tr = r.currentTransaction()) != null)
    {
      //check the weak cache for this transaction
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null)
      {
        // A transaction's own copy wins over the shared cache, even when it is marked removed.
        // Filters are applied only to items taken from the shared cache.
        GSAItem item = gt.getCachedItem (this, pId);
        // If there is an item in the transaction then use it, even if it
        // is marked as removed.
        if (item != null)
          return item;
      }
    }

    GSAItem item = getItemCache().getItem (pId, pRecacheItems);
    if (item != null && getGSARepository().isSelectiveCacheInvalidationEnabled() )
      filterCachedItem(pId, item);
    return item;
  }

  //---------------------------------------------------------------------------

  /** Get the item created in the current transaction, if it is still being added. */
  GSAItem getAddInProgressItem (String pId) throws RepositoryException
  {
    GSARepository r = getGSARepository();
    Transaction tr;
    if ((tr = r.currentTransaction()) != null)
    {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null)
      {
        GSAItem item = gt.getCreatedItem (this, pId);
        if (item != null)
        {
          ItemTransactionState state
            = item.getItemTransactionStateUnchecked (false);
          if (state != null)
          {
            // Only an item created in this transaction and still being added is returned;
            // otherwise the result is null.
            if (state.isAddInProgress())
              return item;
          }
        }
      }
    }
    return null;
  }

  //---------------------------------------------------------------------------

  /** Put the item in the cache, if the cache size is zero put it in the weak cache.
   */
  void putCachedItem (String pId, GSAItem pItem)
  {
    ItemCache cache = getItemCache();
    // A size of 0 means nothing is kept in the sized cache, and pId is not used in that branch.
    if (mItemCacheSize == 0)
      cache.putItemInWeakCache (pItem);
    else
      cache.putItem (pId, pItem);
  }

  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void markItemAsRemoved (GSAId pId)
    throws RepositoryException
  {
    markItemAsRemoved (pId, true);
  }

  //---------------------------------------------------------------------------

  public void markItemAsRemoved (GSAId pId, boolean pSendDelete)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    // Was the item in the DMS cache?
    GSAItem item = getCachedItem (pId.toString());
    if (item != null)
    {
      // yes...
      if (pSendDelete)
        sendDeleteEvent (item);
      else
        // Notify listeners so other repositories can invalidate the id.
        sendPropertiesChangedEvent (item, 3, null);
    }

    // If the item hasn't been found yet, then look it up 
    // regardless of cache mode - we want to catch items which may be in a
    // different transaction
    if (item == null)
    {
        // Is there an uncommitted version of this item in the current transaction?
        GSATransaction t = getGSATransaction (false);
        if (t != null)
          item = t.getCreatedItem (this, pId.toString());

	    // Transient items are only looked up when they are stored.
        if (item == null
	        && getStoreTransientItems())
          item = getTransientItem (pId.toString());
    }

    // Did we succeed in finding anything?
    if (item == null)
      return;

    ItemTransactionState state
      = item.getItemTransactionState (true, null, false);
    // Without a transaction state the item cannot be marked removed, so the call does nothing.
    if (state == null)
      return;

    // perform the appropriate things to mark the item as removed
    state.setRemoved (true);
  }

  //---------------------------------------------------------------------------

  void sendDeleteEvent (GSAItem item)
  {
    if (item == null)
      return;

    boolean fireDeleteEvent = false;
    // The check-and-set happens under the item's monitor, so only one caller fires the delete
    // event for an item at a time. A nested call for the same item returns without sending.
    synchronized (item)
    {
      // make sure we aren't currently attempting to remove *this* item.
      if (!item.getRemoveInProgress())
      {
        // this imposes re-entrancy for same item
        item.setRemoveInProgress (true);
        fireDeleteEvent = true;
      }
    }

    // The event is sent outside the lock, so listeners do not run while holding the item's
    // monitor.
    if (fireDeleteEvent)
    {
      // send the event synchronously
      sendPropertiesChangedEvent (item, 1, null);

      item.setRemoveInProgress (false);
    }
  }

  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void removeItemFromCache (String pId)
    throws RepositoryException
  {
    removeItemFromCache (pId, false);
  }

  //---------------------------------------------------------------------------

  public void removeItemFromCache (String pId, boolean pGlobal)
    throws RepositoryException
  {
    removeItemFromCache (pId, pGlobal, false);
  }

  //---------------------------------------------------------------------------

  public void removeItemFromCache (String pId, boolean pGlobal,
                                   boolean pRemoveTransientProperties)
    throws RepositoryException
  {
    removeItemFromCacheInternal (pId, false, pRemoveTransientProperties);

    // In hybrid mode no further event is sent from here after the local removal.
    if (pGlobal && isDistributedHybridCacheMode())
      return;

    // if pGlobal, then also send event to all other DMS'es
    if (pGlobal)
    {
      // Distributed descriptors, including those whose super type is distributed, invalidate
      // through invalidateItem. Other modes need the invalidator service.
      if (isDistributedCacheMode() || isSuperTypeDistributedCacheMode())
      {
        invalidateItem (pId, false);
      }
      else
      {
        GSARepository repos = getGSARepository();
        GSAInvalidatorService service = repos.getInvalidatorService();

        if (service != null && service.getEnabled())
        {
          try
          {
            service.invalidate
            (repos.getInvalidationAbsoluteName(),
             getItemDescriptorName(), pId);
          }
          catch (RemoteException exc)
          {
            // Unlike the cache-wide invalidation methods, a failed remote call here is raised to
            // the caller.
            throw new RepositoryException ("RMI error using " +
                                           "GSAInvalidator service: " + exc);
          }
        }
        else
        {
          if (repos.isLoggingWarning())
            repos.logWarning ("removeItemFromCache called with global=true on " +
                              "an item-descriptor without cache-mode=\"" +
                              "distributed" + "\" and the GSAInvalidator service " +
                              "is disabled - not sending " +
                              "distributed events");
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  void removeItemFromCacheInternal (String pId, boolean pRemovedInRemoteServer,
                                    boolean pRemoveTransientProperties)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

	  // If we're also storing transient items, make sure we remove it too
	  removeTransientItem(pId);

    // Cache removal always runs on the base descriptor, so a subtype id is removed from the same
    // cache as its base type. The transient item is removed on each descriptor the call passes
    // through.
    if (getBaseDescriptor() != this)
    {
      // pass this to the base descriptor
      getBaseDescriptor().removeItemFromCacheInternal
      (pId, pRemovedInRemoteServer, pRemoveTransientProperties);
      return;
    }

    ItemCache cache = getItemCache();

    // get the item from the cache and remove it
    GSAItem item = cache.getItem (pId, true);
    if (item != null)
    {
      // A removal from another server marks the item removed and fires a delete event. A local
      // removal only drops current properties and reports a type-3 change, because the item was
      // not actually deleted here.
      if (pRemovedInRemoteServer)
      {
        sendDeleteEvent (item);

        item.setRemoved (true);

        // remove the item from the cache
        cache.removeItemInternal (item);
      }
      else
      {
        // Transient properties are only removed when asked for.
        item.removeCurrentProperties (pRemoveTransientProperties);

        // remove the item from the cache
        cache.removeItemInternal (item);
        // Notify listeners so other repositories can invalidate the id.
        sendPropertiesChangedEvent (item, 3, null);
      }

      // Give up ownership if we have any lock manager...
      // If we don't have any lock manager, it does not matter.
      giveUpOwnership (item);
    }
    else
    {
      // When the item is not in the sized cache, the weak cache is cleared for a remote delete and
      // only checked for a local removal. In both cases listeners still receive the id.
      if (pRemovedInRemoteServer)
        // We received a delete event so remove it from the weak cache.
        cache.removeItemFromWeakCache (pId);
      else 
        cache.checkForRemovedItemInWeakCache (pId);
      
      // Item wasn't in the cache; send the local event as a properties-changed
      // event since it didn't actually get deleted by us.
      sendPropertiesChangedEvent (pId, 3, null);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Will invalidate a cached item, if it is found in the cache. If the
   * item is not found in the cache no exception is thrown.
   * 
   */
  public void invalidateCachedItem(String pId) {
    // forget any cached null item for this id
    removeNullItem (generateGSAId (pId));

    try {
      GSAItem item = null;

      // Under JBoss, only look in an existing transaction and then in the cache.
      if (ItemTransactionState.sIsJBoss == false) 
        item = getCachedItem(pId, false);
      else {
        GSARepository r = getGSARepository();
        Transaction tr;
        if ((tr = r.currentTransaction()) != null)
        {
          // check if there is a transaction 
          GSATransaction gt = GSATransaction.findGSATransaction(r, tr);
          if (gt != null)
            item = gt.getCachedItem(this, pId);
        }
        if (item==null)
          // call with pRecacheItems==false to avoid premature creation of an item
          item = getItemCache().getItem (pId, false);        
      }

      // The item object is kept in place and only its current properties are cleared, so the next
      // access reloads them.
      if (item != null) {       
        // re-use the item object, just remove all the current properties
        item.removeCurrentProperties(false);
        sendPropertiesChangedEvent (item, 3, null);
      }
      else {
        // just send the event
        sendPropertiesChangedEvent (pId, 3, null);
      }

    } catch (RepositoryException exc) {
      // On failure no event is sent at all; the null-item entry above has already been removed.
      ; // ignore it - it really isn't in any cache anyway
    }
  }

  //---------------------------------------------------------------------------

  /** Get the dependencies for a query.  The query might do a join on another
      ItemDescriptor, so a CacheableQuery adds its own dependencies.
  */
  public List getDependencies(Query pQuery)
  {
    List l = new ArrayList();

    // A cacheable query depends on either a specific id dependency or the whole descriptor. Its
    // property list starts empty, and the query may then add further dependencies, such as joined
    // descriptors.
    if (pQuery instanceof CacheableQuery)
    {
      QueryDependency qd = getIdQueryDependency (pQuery, this);

      if(qd==null)
        qd = new QueryDependency(this);

      qd.setProperties(new ArrayList(7));
      l.add(qd);
      // Now ask the CacheableQuery to add anything additional that it
      // considers a dependency.
      ((CacheableQuery)pQuery).addQueryDependencies(qd, l);
    }
    else
      l.add(new QueryDependency(this));

    return l;

  }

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

    // An item already stored is not inserted again: its changes are written.
    if (!pItem.isTransient()) {
      getGSARepository().updateItem(pItem);
      return pItem;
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
          (lmp, lmp.getDataTypes()[0] == GSAPropertyDescriptor.TIMESTAMP ? (Object) new Timestamp(System.currentTimeMillis()) :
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
              if (lmp.getDataTypes()[0] == GSAPropertyDescriptor.TIMESTAMP) {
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
                // in this transaction when that state exists, else the item as cached or read.
                if (state != null) {
                    sendDeleteEvent(state.mItem);
                } else {
                    sendDeleteEvent(getItem(pId, false));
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
       new Object[] { getGSARepository().getInvalidationAbsoluteName(), 
                      getItemDescriptorName(), 
                      pId });

    sendEventToSubscribers(invalidation);
  }

  //---------------------------------------------------------------------------
  // Content Handling
  //---------------------------------------------------------------------------

  RepositoryPropertyDescriptor mContentPathProperty;
  RepositoryPropertyDescriptor mContentNameProperty;

    /**
     * This method is used for sending an invalidation event to subscribing GSA nodes.
     */
    void sendEventToSubscribers(GSAEvent pEvent) {
        // Only in distributed cache mode; otherwise nothing is sent.
        if (!isDistributedCacheMode())
            return;

        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();
        boolean isSynchronousEvent = getGSARepository().getSynchronousInvalidationEvents();

        // The event is sent inline when invalidation is synchronous or the event server has no
        // send timeout; otherwise it is handed to the event server with this descriptor.
        if (isSynchronousEvent || !es.getEnableSendRemoteEventTimeout()) {
            sendGSAEvent(pEvent);
        } else {
            es.addGSAEvent(this, pEvent);
        }
    }

    /**
     * Sends the event to every subscriber row except this node's own address and port. A failed
     * send can remove that subscriber when autoUpdateSubscribers is true. If this node's row is
     * not found, it resubscribes.
     */
    public void sendGSAEvent(GSAEvent pEvent) {
        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        RepositoryItem[] subscribers = querySubscribers(false);
        // A null result is treated as no subscribers, so resubscribe still runs below.
        if (subscribers == null) subscribers = new RepositoryItem[0];
        boolean foundUs = false;
        // The warning limit is checked against this snapshot, which is not refreshed inside the
        // loop, so the one-minute limit applies between passes and not between subscribers within
        // one pass.
        long lastWarning = mLastEventWarning;
        for (int i = 0; i < subscribers.length; i++) {
            // A subscriber row that throws RemovedItemException while being read is skipped.
            try {
                String address = (String)subscribers[i].getPropertyValue("address");
                Integer port = (Integer)subscribers[i].getPropertyValue("port");
                int portval = 0;
                // Rows with a null port are neither sent to nor counted as this node.
                if (port != null) {
                    portval = port.intValue();
                    //  our own entry is only noted, not sent to
                    if (address.equals(es.getHostAddr().getHostAddress())
                            && portval == es.getLocalPort()) {
                        foundUs = true;
                    } else {
                        if (isLoggingDebug() || es.isLoggingDebug())
                            logDebug("Sending subscriber at " + address + ":" + portval + " event: " + pEvent);
                        try {
                            es.sendRemoteEvent(pEvent, address, portval, getGSARepository().getSynchronousInvalidationEvents());
                        } catch (IOException ioe) {
                            // 60000 ms is one minute since the last warning; events of type 3
                            // never produce this warning.
                            if (isLoggingWarning() && System.currentTimeMillis() > (lastWarning + EVENT_WARNING_PERIOD) && pEvent.getEventType() != GSAEvent.SUBSCRIBERS_CHANGED) {
                                logWarning(format("WARN_PROBLEM_SENDING_EVENT", new Object[]{address + ":" + portval, ioe.toString(), getGSARepository().getAutoUpdateSubscribers() ? "true" : "false"}));
                                mLastEventWarning = System.currentTimeMillis();
                            }
                            // Unresponsive subscribers are removed only when autoUpdateSubscribers
                            // is true; a failed removal is only logged at debug level.
                            if (getGSARepository().getAutoUpdateSubscribers()) {
                                if (isLoggingDebug() || es.isLoggingDebug())
                                    logDebug("Attempting to remove unresponsive event subscriber");
                                try {
                                    r.removeItem(subscribers[i].getRepositoryId(), "das_gsa_subscriber");
                                } catch (RepositoryException re) {
                                    if (isLoggingDebug() || es.isLoggingDebug())
                                        logDebug(format("ERR_COULD_NOT_UNSUBSCRIBE", getItemDescriptorName()));
                                }
                            }
                        }
                    }
                }
            } catch (RemovedItemException exc) {
            }
        }

        // This also runs when the subscriber list is empty.
        if (!foundUs)
            resubscribe();
    }

    /**
     * Sends event type 3 with the flag true; nothing is sent when the repository has no cache
     * client manager.
     */
    void sendLoadIntoCacheEvent(String pId) {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent = new GSACacheEvent(3, repository.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, true);
        return;
    }

    void sendInvalidateCacheEvent(String pId, boolean pRemove) {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent;
        // pRemove selects event type 2; otherwise type 1 is sent.
        if (pRemove)
            gsaCacheEvent = new GSACacheEvent(2, repository.getAbsoluteName(), itemDescriptorName, pId);
        else
            gsaCacheEvent = new GSACacheEvent(1, repository.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, false);
        return;
    }

    /**
     * Same as the per-item variant, but the event carries a null id.
     */
    void sendInvalidateCacheEvent() {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent = new GSACacheEvent(1, repository.getAbsoluteName(), itemDescriptorName, null);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, false);
        return;
    }

    /**
     *  Check that our subscription information exists in the subscriber table
     */
    void checkSubscription() {
        if (!isDistributedCacheMode()) return;

        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        // This passes true to querySubscribers, where sendGSAEvent passes false.
        RepositoryItem[] subscribers = querySubscribers(true);
        if (subscribers == null) subscribers = new RepositoryItem[0];
        boolean foundUs = false;
        for (int i = 0; i < subscribers.length; i++) {
            try {
                String address = (String) subscribers[i].getPropertyValue("address");
                Integer port = (Integer) subscribers[i].getPropertyValue("port");
                int portval = 0;
                if (port != null) {
                    portval = port.intValue();
                    if (address.equals(es.getHostAddr().getHostAddress())
                            && portval == es.getLocalPort()) {
                        foundUs = true;
                        // Only the presence of our own row matters here, so the scan stops at the
                        // first match.
                        break;
                    }
                }
            } catch (RemovedItemException exc) {
            }
        }

        if (!foundUs)
            resubscribe();
        else if (isLoggingDebug())
            logDebug("subscriptions for " + getItemDescriptorName() + " are ok");
    }

    /**
     * Called when our entry is missing from the subscribers table. If
     * autoUpdateSubscribers is true, re-adds this node to the subscribers list
     * and flushes the caches to make up for lost invalidation events; otherwise
     * warns once.
     */
    void resubscribe() {
        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        //  if we are in the process of shutting down we will be unable to repair
        //  our subscriber list
        if (r.isShuttingDown()) return;

        if (r.getAutoUpdateSubscribers()) {
            // Nothing is re-added unless this descriptor had subscribed before.
            if (mSubscribed) {
                if (isLoggingWarning())
                    logWarning("Re-adding ourselves to the subscribers list for " + es.getHostAddr() + ":" + es.getLocalPort() + " for type " + getItemDescriptorName() + " and flushing cached data to make up for lost invalidation events.");
                //  call again to add our item
                mSubscribed = false;
                subscribe();
                //  and flush our cache to clean out the old data
                invalidateCaches();
            }
        } else {
            //  only warn about a missing subscriber table entry if subscriptions are enabled
            //  and autoupdate is not enabled
            if (mSubscribed && isLoggingWarning() && !mWarnedForMissingSubscriber) {
                logWarning("EventServer listening at " + es.getHostAddr() + ":" + es.getLocalPort() + " is not in the subscribers table and autoUpdateSubscribers is false");
                // Once set, this method does not warn again for this descriptor.
                mWarnedForMissingSubscriber = true;
            }
        }
    }

    /**
     * Returns null, never an empty array, when nothing matches. An ending index of -1 means no
     * upper bound, and a negative starting index is treated as 0.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions pOptions)
            throws RepositoryException {
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));
        Clause queryClause = null;
        try {
            // A query that is not a Clause is reported as an invalid query rather than a
            // ClassCastException.
            queryClause = (Clause) pQuery;
        } catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_QUERY"), cce);
        }
        // Direct SQL queries are routed out before the filter query and context filters are
        // applied.
        if (pQuery instanceof DirectSqlQuery) {
            return executeDirectSqlQuery((DirectSqlQuery) pQuery, pStartingIndex, pEndingIndex,
                    pSortDirectives, pParameterValues, pOptions);
        }
        Builder builder = getBuilder();
        // AND the filter query into the clause unless it has already been applied
        if (!queryClause.isRQLFilterApplied()) {
            Clause fq = getFilterQuery();
            // A passthrough query is never ANDed with the filter. The flag is set only when the
            // filter is actually combined, so a re-run does not AND it twice.
            if (fq != null && !(queryClause instanceof SqlPassthroughQuery)) {
                Query[] pieces = {queryClause, fq};
                queryClause = (Clause) builder.createAndQuery(pieces);
                queryClause.setRQLFilterApplied(true);
            }
        }
        queryClause = applyContextFilters(queryClause);

        //  first we have to check whether to sort the query by the DB or by hand
        //  the issues are:
        //      1) locale sensitive sorting
        //      2) derived sort properties
        //      3) split queries
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives) && !(getSplitQueries() && queryClause.isSplit());

        // Split OR queries still let the DB sort each piece
        boolean splitOrSort = (getSplitQueries() && queryClause.isSplit() && isOrQuery(queryClause)) && !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);

        Connection c = null;
        Collection ids = null;
        GSATransaction tr = getGSATransaction();
        int endIndex = -1;
        int startIndex = 0;

        try {
            c = getConnection(tr);
            SortDirectives sd = null;

            // With a split OR query we still want to do a sort where we can ask the dbase
            if (dbSort || splitOrSort) {
                sd = pSortDirectives;
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }

            // Without sort directives the range is pushed into the query even when dbSort is
            // false. With an in-memory sort, start 0 and end -1 fetch every id, because the range
            // can only be cut after ordering.
            if (pSortDirectives == null) {
                // Without sort directives the range can be applied by the query.
                startIndex = pStartingIndex;
                endIndex = pEndingIndex;
            }

            ids = executeQuery(queryClause, sd, startIndex, endIndex, c, pParameterValues, tr, pOptions);

        } catch (SQLTransactionRollbackException rbe) {
            throw new RepositoryRollbackException(rbe);
        } catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        } finally {
            // The connection is released even when the query throws.
            close(tr, c);
        }
        int numIds = ids.size();
        if (numIds == 0) {
            return null;
        }

        GSAItem[] answer = null;
        if (pSortDirectives == null) {
            // Items come in the map's iteration order. The query has already applied the range, so
            // only the count is clipped here: start 0, end 20 and 12 items gives 12.
            Map itemMap = getItems(ids, false, false);
            if (itemMap == null)
                return null;
            int numItems = itemMap.size();
            if (numItems == 0)
                return null;
            if (pStartingIndex < 0) pStartingIndex = 0;
            if (pEndingIndex == -1) pEndingIndex = numItems;
            numItems = Math.min(numItems, (pEndingIndex - pStartingIndex));
            answer = new GSAItem[numItems];
            Iterator iter = itemMap.values().iterator();
            for (int i = 0; i < numItems; i++)
                answer[i] = (GSAItem) iter.next();
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (unsorted)", 2);
            return answer;
        }

        // With sort directives, if the DB sorted the ids, build the items
        // in the order of the id list.
        if (ids instanceof List && dbSort) {
            List list = (List) ids;
            numIds = list.size();
            Map itemMap = getItems(list, false, false);
            if (itemMap == null)
                return null;
            int numItems = itemMap.size();
            answer = new GSAItem[numItems];
            int k = 0;
            for (int i = 0; i < numIds; i++) {
                GSAId id = (GSAId) list.get(i);
                // The item map is keyed by the id's string form, not by the GSAId itself.
                GSAItem item = (GSAItem) itemMap.get(id.toString());
                if (item == null)
                    // skip ids with no item
                    continue;
                // The array is sized from the map, which can hold fewer entries than the id list
                // has matches, so it grows one slot at a time.
                if (k >= answer.length) {
                    // grow the array by one
                    GSAItem[] newanswer = new GSAItem[k + 1];
                    System.arraycopy(answer, 0, newanswer, 0, answer.length);
                    answer = newanswer;
                }
                answer[k++] = item;
            }
            // Ids with no item leave k below numIds; the array is trimmed to the k items actually
            // found.
            if (k != numIds) {
                GSAItem newAnswer[] = new GSAItem[k];
                for (int i = 0; i < k; i++)
                    newAnswer[i] = answer[i];
                answer = newAnswer;
            }
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (db sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);
            return answer;
        }

        // if we got here it means that sort order of IDs returned by GSAQuery is still unknown
        Map itemMap = getItems(ids, false, false);
        if (itemMap == null)
            return null;

        // Throw the collection of items into a list and sort it
        int numItems = itemMap.size();
        List answerList = new ArrayList(itemMap.values());

        // got to sort the way we expect it
        Collator collator = pSortDirectives.getCollator();
        // use a default collator when sorting in memory without one
        if (collator == null && !dbSort) {
            // The default collator is stored back into the caller's sort directives, so later
            // calls with the same directives reuse it.
            collator = Collator.getInstance();
            collator.setStrength(Collator.IDENTICAL);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // Now extract the proper fragment of the list if there was a range requested
        if (pEndingIndex == -1) pEndingIndex = answerList.size();
        if (pStartingIndex < 0) pStartingIndex = 0;
        // Worked example: start 5, end -1, 12 items gives the sublist [5, 12), 7 items; start 15
        // gives an empty list and so a null result.
        pEndingIndex = Math.min(pEndingIndex, numItems);
        if (pEndingIndex > pStartingIndex)
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        else
            answerList = new ArrayList();

        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        // An empty range also yields null rather than an empty array.
        return answerList.isEmpty() ? null : (GSAItem[]) answerList.toArray(new GSAItem[0]);
    }

    /**
     * Query for items without parameter values or query options.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives) throws RepositoryException {
        return executeQuery(pQuery, pStartingIndex, pEndingIndex, pSortDirectives, null, null);
    }

    /**
     * Query for properties if the Query is a DirectSqlQuery
     *
     * @param pQuery             - the DirectSqlQuery
     * @param pStartingIndex     - starting index of individual return results
     * @param pEndingIndex       - ending index
     * @param pSortDirectives    - sort directives, used when sorting in memory
     * @param pParameterValues   - parameter valeus
     * @param pOptions           - options for repository controlling aspects of the query
     * @return array of GSAItems returned from sql statement
     */
    public GSAItem[] executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions pOptions) throws RepositoryException {
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        //  determine whether to sort the query by the DB or by hand
        //  the issues are:
        //      1) locale sensitive sorting
        //      2) derived sort properties
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);
        List directSqlResults = null;
        Connection c = null;
        GSATransaction tr = getGSATransaction();
        int endIndex = -1;
        int startIndex = 0;

        try {
            c = getConnection(tr);

            // The range is pushed into the SQL only when the database does the sorting; otherwise
            // all rows are read and cut after the in-memory sort.
            if (dbSort) {
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            directSqlResults = executeDirectSqlQuery(pQuery, startIndex, endIndex, c, pParameterValues, pOptions);

        } catch (SQLTransactionRollbackException rbe) {
            throw new RepositoryRollbackException(rbe);
        } catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        } finally {
            close(tr, c);
        }
        int numIds = directSqlResults.size();
        if (numIds == 0) {
            return null;
        }

        GSAItem[] answer = null;
        // Without sort directives, or with a database sort, the items keep the order in which the
        // rows were returned.
        if (dbSort || pSortDirectives == null) {
            List itemList = getItemsFromProperties(directSqlResults, false, tr, pOptions);
            if (itemList == null)
                return null;
            int numItems = itemList.size();
            if (numItems == 0)
                return null;
            if (pStartingIndex < 0) pStartingIndex = 0;
            if (pEndingIndex == -1) pEndingIndex = numItems;
            numItems = Math.min(numItems, (pEndingIndex - pStartingIndex));
            answer = new GSAItem[numItems];
            Iterator iter = itemList.iterator();
            for (int i = 0; i < numItems; i++)
                answer[i] = (GSAItem) iter.next();
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (unsorted)", 2);
            return answer;
        }
        // if we got here the results have to be sorted in memory
        List itemList = getItemsFromProperties(directSqlResults, false, tr, pOptions);
        if (itemList == null)
            return null;

        // Throw the collection of items into a list and sort it
        int numItems = itemList.size();
        List answerList = new ArrayList(itemList);

        // got to sort the way we expect it
        Collator collator = pSortDirectives.getCollator();
        // use a default collator when sorting in memory without one
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.IDENTICAL);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // Now extract the proper fragment of the list if there was a range requested
        if (pEndingIndex == -1) pEndingIndex = answerList.size();
        pEndingIndex = Math.min(pEndingIndex, numItems);
        if (pStartingIndex < 0) pStartingIndex = 0;
        // A start at or past the clamped end yields an empty list and so a null result.
        if (pStartingIndex >= pEndingIndex)
            answerList = new ArrayList();
        else
            answerList = answerList.subList(pStartingIndex, pEndingIndex);

        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        return answerList.isEmpty() ? null : (GSAItem[]) answerList.toArray(new GSAItem[0]);
    }


    /**
     * This method executes an SQLQuery built from a DirectSqlQuery
     *
     * @param pQuery           - The direct SQL query (already includes values)
     * @param pStartIndex      - return results starting at this number
     * @param pEndIndex        - return results up until this number
     * @param pConnection      - the database connection
     * @param pParameterValues - Extra parameters to be used in addition to the clause.
     * @param pOptions         - The query options.  Not used here.
     * @return List the list of returned properties arrays.
     */
    private List executeDirectSqlQuery(DirectSqlQuery pQuery,
                                       int pStartIndex, int pEndIndex,
                                       Connection pConnection,
                                       Object[] pParameterValues,
                                       QueryOptions pOptions)
            throws RepositoryException, SQLException {
        if (isLoggingDebug())
            debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pQuery, 6);
        SQLQuery sq = new SQLQuery(this, pQuery, null);
        sq.setParameterValues(pParameterValues);
        sq.setUseCallableStatement(pQuery.isStoredProcedure());
        if (pQuery.isStoredFunction()) {
            // For a stored function, parameter binding starts one position later.
            sq.setParameterStartOffset(1);
        }
        ResultSet rs = null;
        try {
            rs = sq.executeQuery(pConnection);
            return getSqlResults(pQuery, rs, pStartIndex, pEndIndex);
        } finally {
            // The result set and statement are closed as soon as this returns, so getSqlResults
            // must read every row it needs before returning.
            close(rs);
            close(sq);
        }
    }

    protected boolean isOrQuery(Clause pQueryClause) {
        return (pQueryClause instanceof CompoundQuery) &&
                (((CompoundQuery) pQueryClause).getLogicalOperator() == Logical.OR());
    }

    /**
     * Reads one value per getter from consecutive columns: three getters starting at column 2 read
     * columns 2, 3 and 4.
     */
    private Object[] getPropertyColumnValue(ResultSet pResultSet,
                                            ResultSetGetter[] pGetters,
                                            int pCurrentColumnNumber) throws SQLException {
        Object[] ret = new Object[pGetters.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = pGetters[i].getObject(pResultSet, pCurrentColumnNumber++);
        }
        return ret;
    }

    /**
     * Returns a list of Objects[], where each Objects[] contains the
     * id and just the returned column properties of a SQL
     *
     * @param pQuery       - The SQL Query used to generate the ResultSet
     * @param pResultSet   - The ResultSet
     * @param pStartIndex  - index of the first result to return
     * @param pEndIndex    - index at which to stop returning results
     * @return a list of the rows read from the ResultSet.
     */
    private List getSqlResults(DirectSqlQuery pQuery,
                               ResultSet pResultSet,
                               int pStartIndex,
                               int pEndIndex) throws RepositoryException {
        // cache these in local variables
        boolean containsId = pQuery.isContainsIdProperty();
        RepositoryPropertyDescriptor[] props = pQuery.getReturnedProperties();
        try {
            // SQL failures while reading rows surface as RepositoryException.
            return getResults(pResultSet, pStartIndex, pEndIndex, props, containsId);
        } catch (SQLException exc) {
            throw new RepositoryException(exc);
        }
    }

  /**
   * Construct a list of DirectSqlResult objects from the pResultSet, starting
   * at index pStartIndex and ending at pEndIndex (if these numbers are >= 0),
   * pulling out the properties in the pReturnProps array.
   * 
   * @param pResultSet
   * @param pStartIndex
   * @param pEndIndex
   * @param pReturnProps
   * @param pContainsIdProp if true, then the ID should be generated from the
   * properties returned
   * @return a list of DirectSqlResult objects
   * @exception SQLException
   * @exception RepositoryException
   */
  private List getResults
    (ResultSet pResultSet, int pStartIndex, int pEndIndex, 
     RepositoryPropertyDescriptor[] pReturnProps, boolean pContainsIdProp)
    throws SQLException, RepositoryException
  {
    List                          list = new ArrayList();
    boolean                       rangeInMemory =
        getGSARepository().getHandleRangesInMemory();
    // If range unrestricted (< 0) or handled in memory, start at beginning.
    // otherwise, start at beginning of range of interest
    int idx = pStartIndex;
    // In-memory ranges read from the first row and are trimmed after the loop. Otherwise the
    // cursor jumps straight to the start.
    if (idx < 0 || rangeInMemory) {
      idx = 0;
    }
    // now seq. to starting place
    if (idx > 0) {
      // absolute(n) leaves the cursor on 1-based row n, so the following next() reads the row with
      // zero-based index n. For pStartIndex 10, the first row read is the eleventh.
      pResultSet.absolute(idx);  // requires cursor supporting scrolling
    }
    if (pReturnProps == null || pReturnProps.length == 0) {
      // just do id    ...
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {
        GSAId                       id = null;
        int colNum = 1;
        Object[] idVals = 
            getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
        id = generateGSAId(idVals);
        list.add(new DirectSqlResult(id));      
        idx++;
      }
    } else {
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {
        GSAId                       id = null;
        Map                         values = new HashMap(pReturnProps.length);
        int colNum = 1;
        // When the id property is not among the returned properties, the id columns come first and
        // colNum moves past them.
        if(!pContainsIdProp) {
          Object[] idVals = 
              getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
          id = generateGSAId(idVals);
          colNum += idVals.length;
        }
        for (int i = 0; i < pReturnProps.length; i++) {
          GSAPropertyDescriptor       prop =
                (GSAPropertyDescriptor) pReturnProps[i];
          ResultSetGetter[] getters = prop.getResultSetGetters();
          Object[] value = getPropertyColumnValue(pResultSet, getters, colNum);
          colNum += getters.length;
          // A null or empty value leaves the property out of the map.
          if(value != null && value.length > 0) {
            if (prop == getIdProperty()) {
              id = generateGSAId(value);
            } else {
              // See if we need an itemdesc id, etc ...
              RepositoryItemDescriptor    desc =
                    prop.getPropertyItemDescriptor();
              if (desc != null) {    // not simple property
                if (desc instanceof GSAItemDescriptor) {
                  // The id is built from all of the property's columns and stored in place of the
                  // first column value.
                  value[0] = generateGSAId(value);
                }
                else {
                  // A property whose descriptor is not a GSA one is left out of the map. Its
                  // columns were already counted into colNum, so later properties stay aligned.
                  continue;
                }
              }
              values.put(prop, value[0]);
            }
          }
          // else what. skip or put null?
        } // end of for
        // A row that yields no id is dropped and does not advance idx, so pEndIndex counts only
        // kept rows.
        if (id != null) {
          list.add(new DirectSqlResult(id, values));
          idx++;
        }
      } // endwhile more results
    }
    // With in-memory ranges the rows were read from index 0, so the first pStartIndex entries are
    // dropped here. With start 5 and end 8, up to 8 rows are read and entries 5 to 7 remain. A
    // start past the end of the list gives an empty list. subList returns a view of the list that
    // was read.
    if (rangeInMemory && pStartIndex > 0) {
      if (pStartIndex >= list.size())
        list = new ArrayList();
      else
        list = list.subList(pStartIndex, list.size());
    }
    
    return list;
    } // getResults

  //-------------------------------------
  /**
   *  returns true if this name is a sub-property
   *  @param pName - name of property
   *  @return true if the property is really a sub-property
   */
    private static final boolean isSubProperty (String pName)
    {
      return pName.indexOf('.') != -1;
    }

  //-------------------------------------
  /**
   *  returns the final RepositoryPropertyDescriptor from the name given,
   *  including anything following prefixed with .'s
   *  @param pName - name of property like x.y.z
   *  @return the final RepositoryPropertyDescriptor
   *  @exception RepositoryException if one of the properties in the name
   *  does not exist
   */
    private final RepositoryPropertyDescriptor getSubPropertyDescriptor
    (String pName) throws RepositoryException
    {
      RepositoryItemDescriptor      itemDesc = this;
      RepositoryPropertyDescriptor  currProp = null;
      String[]                      pieces =
          StringUtils.splitStringAtCharacter(pName, '.');
      int                           num = pieces.length;
      // Walks the dot-separated names one descriptor at a time. The walk stops at the first
      // property with no item descriptor and returns it even if names remain. For "a.b.c" where b
      // is a simple property, b's descriptor is returned. An unknown name throws.
      for (int i = 0; ; ) {
        RepositoryPropertyDescriptor nextProp =
            (RepositoryPropertyDescriptor) itemDesc.
            getPropertyDescriptor(pieces[i]);
        if (nextProp != null) {
          currProp = nextProp;
          // get itemDescriptor for this property
          itemDesc = nextProp.getPropertyItemDescriptor();
          if (itemDesc != null && ++i < num) {
            continue;
          }
        } else {
          // error
          String                  descName =
              itemDesc.getItemDescriptorName();
          throw new RepositoryException
              (format ("ERR_INVALID_PROPERTY", pieces[i], descName));
        }
        break;
      }
      return currProp;
    }

  //-------------------------------------
  /**
   *  sort the items per SortDirectives provided
   *  @param pItems - list returned from a query
   *  @param pSortDirectives - see sort for definition.
   */
  protected void sort (List pItems, SortDirectives pSortDirectives) 
    throws RepositoryException
  {
    int numProperties = pSortDirectives.getNumDirectives();
    int numItems = pItems.size();
    SortProxy[] proxies = new SortProxy[numItems];
        
    // if no properties then do not compare anything
    if (numProperties == 0) return;

    Collator collator = pSortDirectives.getCollator();
    
    // if the number of properties in the sort is one then we use the 
    // SortProxy class to to things quicker.  If we are sorting on one property
    // we cache the property to compare
    if (numProperties == 1) {
        
        SortDirective directive = pSortDirectives.getDirective(0);
        String propertyName = directive.getSortProperty();
        RepositoryPropertyDescriptor pd = getSubPropertyDescriptor(propertyName);
        boolean subProperty = isSubProperty(propertyName);

        if (subProperty == false && pd == null) {
          throw new IllegalArgumentException( String.valueOf(pSortDirectives) );
        }


        // if we can get current properties then use that version
        // CurrentProperty should be used even if not in transaction - if
        //    not in a transaction then it is set to the commited value
        // - first check for any uncommitted values
        // - this only works for default properties so pd must be such
        boolean useCurrentProperties = false;
        if (subProperty == false && pd instanceof GSAPropertyDescriptor) {
          GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pd;
          useCurrentProperties = gpd.isDefaultProperty();
        }
        
        // for each item create a sort proxy
        for (int i = 0; i < numItems; i++) {
          GSAItem item = (GSAItem) pItems.get(i);
          SortProxy proxy = null;
          
          // get the property to sort on
          Object value = null;
          if (useCurrentProperties) {
            // A null current value falls back to the normal property lookup. A non-null one is
            // converted through the descriptor before comparing.
            value = item.getCurrentProperty(pd);
            if (value == null) {
              value = item.getPropertyValue(propertyName);
            } else {
              value = ((GSAPropertyDescriptor) pd).getPropertyValue(item, value);
            }
          } else {
            if (subProperty == false) {
              value = item.getPropertyValue(propertyName);
            } else {
              try {
                value = DynamicBeans.getSubPropertyValue(item, propertyName);
              } catch (PropertyNotFoundException nfe) {
                throw new RepositoryException
                  (format("ERR_INVALID_PROPERTY", propertyName,
                          getItemDescriptorName())); 
              }
            }
          }
        
          proxy = SortProxy.create (item, value, pd, directive, collator);
          if (proxy == null) return; // one of the items was invalid, don't sort
          proxies[i] = proxy;
        }
        
      // if we have more than one property to sort on
    } else {
        
        // With several directives, each one is resolved as a path through DynamicBeans. An unknown
        // property is logged and the list keeps its original order.
        for (int i = 0; i < numItems; i++) {
          GSAItem item = (GSAItem) pItems.get(i);
          SortProxy proxy = null;

          Object[] values = new Object[numProperties];
          for (int j = 0; j < numProperties; j++) {
            SortDirective directive = pSortDirectives.getDirective(j);
            String propertyName = directive.getSortProperty();
          
            try {
              Object o = DynamicBeans.getSubPropertyValue(item, propertyName);
              values[j] = o;
            } catch (PropertyNotFoundException nfe) {
              if (isLoggingError()) {
                logError(nfe);
              }
              // If one of the values returned is not a valid property then
              // return without sorting.
              return; 
            }
          }

          proxy = SortProxy.create (item, values, pSortDirectives);
          if (proxy == null) return; // one of the items was invalid, don't sort
          proxies[i] = proxy;
        }
    }
    
    // now actually do the sort, doing it this way means that the sort method
    // is only called once instead of every time compareTo is called which
    // has a sizeable speed increase     
    Arrays.sort(proxies);
        
    // finally now reorder items in list to be sorted.
    for (int i = 0; i < numItems; i++) {
      // Arrays.sort on objects is stable, so items with equal keys keep their relative order.
      // pItems must support set(), since it is reordered in place.
      pItems.set(i, proxies[i].getItem());
    }
  } // endmeth sort

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.
   *  @param pClause - query to perform.
   *  @param pSortDirectives - list of properties to sort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @param pParameterValues parameters to fill in the sql statement.
   *  @param pOptions
   *  @return  a collection of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  //don't close connections used

  public Collection executeQuery(Clause pClause,
      SortDirectives pSortDirectives,
      int pStartIndex,
      int pEndIndex,
      Connection pConnection,
      Object[] pParameterValues,
      GSATransaction pTr,
      QueryOptions pOptions) 
  throws SQLException, RepositoryException
  {

      if (isLoggingDebug()) {
          debug("eq2(desc=" + getItemDescriptorName() + ", clause=" 
                + pClause, 6);
      }
      // clause decomposition
      // split into smaller, constant area pieces
      // compose results, removing duplicates
      
      // split compound queries when necessary
      if (getSplitQueries() && pClause.isSplit()) {
          // if not already a compound
          if (!(pClause instanceof CompoundQuery)) {
              // Only an IncludesItemQuery can be turned into a compound here.
              if (pClause instanceof IncludesItemQuery) {
                  pClause = ((IncludesItemQuery)pClause).splitCompoundSubQuery();
              } else {
                  // Required function not yet implemented for simple cases
                  throw new UnsupportedFeatureException();
              }
          }
          CompoundQuery cq = (CompoundQuery)pClause;
          Clause[] elements = cq.getElements();
          int numElements = elements.length;
          // A NOT compound, or one not split at this level, falls through to the single query
          // below.
          Logical operator = cq.getLogicalOperator();
          // don't need to do work if not split at this level
          if (cq.isSplit() && operator != Logical.NOT()) {
              boolean isUnion = (operator == Logical.OR());
              ArrayList answer = new ArrayList(29);
              int paramNdx = 0;
              boolean foundFirstSet = false;
              for (int i=0; i < numElements; i++) {
                  // We will make special exception for AND case: if this
                  // element is a no-op or unconstrained, and either a prior
                  // element has been evaluated or we are not at the end of
                  // the list, we can skip.
                  if (operator == Logical.AND()
                          && (elements[i].isNoop() || elements[i] instanceof UnconstrainedQuery)
                          && (i < numElements - 1 || foundFirstSet)) 
                      continue;
                  
                  // Parameter values are handed out in element order, each element taking the next
                  // getParameterQueryExpressionCount() values. For elements needing 2 and 1
                  // values, the first gets values 0 and 1 and the second gets value 2. An element
                  // with no parameters is passed the whole array.
                  int paramCount =
                      elements[i].getParameterQueryExpressionCount();
                  Object[] params = null;
                  if (paramCount > 0) {
                      params = new Object[paramCount];
                      System.arraycopy(pParameterValues, paramNdx,
                              params, 0, paramCount);
                      paramNdx += paramCount;
                  }
                  // Every part is read from index 0. A union part may be capped at pEndIndex, but
                  // an intersection part is read without a limit, since rows cut from one part
                  // could still survive the intersection.
                  Collection partial =
                      executeQuery(elements[i], pSortDirectives,
                              0, (isUnion ? pEndIndex : -1),
                                      pConnection, params==null ? pParameterValues : params, pTr, pOptions);
                  if (isLoggingDebug()) {
                      debug("eq2: isUnion=" + isUnion + ", partial=" + partial, 7);
                  }
                  // accumulate elements
                  if (!isUnion && foundFirstSet) {
                      // intersect
                      LinkedHashSet answerSet = new LinkedHashSet(answer);
                      LinkedHashSet partialSet = new LinkedHashSet(partial);
                      answerSet.retainAll(partialSet);
                      answer = new ArrayList(answerSet);
                  }
                  else {
                      answer.addAll(partial);
                  }
                  foundFirstSet = true;
                  if (isLoggingDebug()) {
                      debug("eq2: answer=" + answer, 7);
                  }
              }
              // The union is de-duplicated into a HashSet, so its order is not kept. Only each
              // part was limited by pEndIndex.
              if (isUnion) {
                  return new HashSet(answer);
              } else {
                  // better apply range
                  answer = applyRange(answer, pStartIndex, pEndIndex);
                  return answer;
              }
          }
      } else if ((pClause instanceof SubQueryContainer)
          && ((SubQueryContainer) pClause).isComposite()
          && getGSARepository().getUseSubQueriesForIncludesItem() ) {
        // need to execute sub-query here and substitute results 
        Clause subQuery 
          = ((SubQueryContainer) pClause).getSubClause();
        PropertyExpression expression
          = ((SubQueryContainer) pClause).getPropertyExpression();
        Builder subQueryBuilder = subQuery.getBuilder();
        GSAItemDescriptor subDesc 
          = subQueryBuilder.getItemDescriptor();
        Clause fq = subDesc.getFilterQuery();
        // The sub-descriptor's filter query is ANDed in unless the sub-query is raw SQL.
        if (fq != null && ! (subQuery instanceof SqlPassthroughQuery)) {
          Query[] pieces = {subQuery, fq};
          subQuery = (Clause)subQueryBuilder.createAndQuery(pieces);
        }
        subQuery = subDesc.applyContextFilters(subQuery);
        // Execute subquery recursively, to support anything, e.g. nested includes items
        // must use getBuilder().createConstantQueryExpression()
        Collection subIds = subDesc.executeQuery (subQuery, null, 0, -1,
                pConnection, pParameterValues, pTr, pOptions);
        // The sub-query ran over the full range without sorting, so every matching id goes into
        // the constant expression.
        QueryExpression idqe = getBuilder().createConstantQueryExpression (subIds);
        // An includes-item clause becomes includes-any over the ids and keeps its negation. Any
        // other container becomes includes, with the ids as the collection.
        if (pClause instanceof IncludesItemQuery) {
          boolean negate = ((IncludesItemQuery) pClause).isNegated();
          pClause = (Clause)getBuilder().createIncludesAnyQuery 
          (expression, idqe);
          if (negate) {
            pClause = (Clause)pClause.negate();
          }
        }
        else {
          pClause 
          = (Clause)getBuilder().createIncludesQuery (idqe, expression);
        }
      }
      // else fall through for rest
      // single query result
      List single;
      try {
          single = executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection,
                  pParameterValues, pTr, pOptions);
          return single;
      } catch (SQLException e) {
          throw e;
      } catch (RepositoryException e) {
          throw e;
      } catch (NullPointerException e) {
          throw e;
      }
      
  }   // end executeQuery(single Query)

  //-------------------------------------
  /**
   * Helper routine returns value of Collection set up by executeQuery()
   * reflecting Range settings 
   * @param pInitial
   * @param pStartIndex
   * @param pEndIndex
   * @return the reflected Collection
   */
  protected
  ArrayList
  applyRange
  (ArrayList pInitial, int pStartIndex, int pEndIndex)
  {
    // The unbounded case returns pInitial itself, not a copy.
    if (pStartIndex <= 0 && pEndIndex == -1) {
      return pInitial;
    }
    else {
      if (pStartIndex < 0) {
        pStartIndex = 0;
      }
      // Only -1 means no end limit. Any other end at or below the start gives an empty list. For a
      // list of 10, start 3 and end 7 give entries 3 to 6, and end 20 gives entries 3 to 9.
      if (pStartIndex >= pInitial.size() ||
          (pStartIndex >= pEndIndex && pEndIndex != -1)) {
        return new ArrayList();  // empty list
      }
      if (pEndIndex == -1 || pEndIndex > pInitial.size()) {
        return new ArrayList(pInitial.subList(pStartIndex,
            pInitial.size()));
      }
      return new ArrayList(pInitial.subList(pStartIndex, pEndIndex));
    }
  } // endmeth applyRange

  Collection 
  executeQuery
  (Clause pClause, SortDirectives        pSortDirectives,
      int        pStartIndex, int        pEndIndex,
      Connection pConnection) throws SQLException, RepositoryException {
    // Uses no parameters, the current transaction and no options.
    return executeQuery (pClause, pSortDirectives,
        pStartIndex, pEndIndex,
        pConnection, null, getGSATransaction(), null);
  }

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @param pParameterValues parameters to fill in the sql statement.
   *  @param pOptions
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  // calls close functions on stuff used

  public
  List
  executeSingleQuery
  (Clause          pClause,
      SortDirectives  pSortDirectives,
      int                pStartIndex, 
      int                pEndIndex,
      Connection         pConnection,
      Object []          pParameterValues,
      GSATransaction     pTr,
      QueryOptions       pOptions)
  throws SQLException, RepositoryException
  {

      ResultSet rs = null;
      if (isLoggingDebug()) {
          debug("eq3(desc=" + getItemDescriptorName() + ", clause=" 
              + pClause, 6);
      }

      // FastContainsArrayList backs the contains() check used to skip duplicate ids.
      List list = new FastContainsArrayList();
      SQLQuery sq = new SQLQuery(this, pClause, pSortDirectives);
      sq.setParameterValues(pParameterValues);
      boolean cacheItemsWithQuery = getCacheItemsWithQuery(pOptions);

      // The subtype column comes right after the id columns. It is left out when the clause
      // supplies its own SQL text, and the read loop checks the same condition.
      if (getSubTypeProperty() != null && 
              sq.getOverrideSqlString() == null) 
          addPropertyToQuery(sq, getSubTypeProperty());
 

      if (cacheItemsWithQuery) {
          addPropertiesToQuery(sq); // add all the default properties
      }

      boolean cacheSomePropertiesWithQuery = false;
      List extraProperties = new ArrayList();
      String[] extraPropNames = null;
      if (pOptions != null) {
          extraPropNames = pOptions.getPrecachedPropertyNames();
      }

      // Named precached properties are used only when full default caching is off. Only default,
      // cacheable properties qualify. Subtype and version are left out because they are added
      // separately.
      if (!cacheItemsWithQuery && // Only query for named props if all defaults aren't cached 
              extraPropNames != null && extraPropNames.length > 0) {
          
          for (int i=0; i < extraPropNames.length; i++) {
              String extraPropName = extraPropNames[i];
              GSAPropertyDescriptor extraProp = 
                  getGSAPropertyDescriptor(extraPropName);
              if (extraProp == null || !extraProp.isDefaultProperty() ||
                      !isDefaultCacheableProperty(extraProp))
                  continue;
              // skip this ones, they will get addded below as needed
              if ((getSubTypeProperty() != null 
                  && extraProp.equals(getSubTypeProperty()))  ||
                  (getVersionProperty() != null 
                          && extraProp.equals(getVersionProperty()))) {
                  continue;
              }
              extraProperties.add(extraProp);
              cacheSomePropertiesWithQuery = true;
          }
          
          if (cacheSomePropertiesWithQuery) {
              // The version column goes in before the extras, matching the order in which each row
              // is read.
              if (getVersionProperty() != null) {
                  addPropertyToQuery(sq, 
                      ((GSAPropertyDescriptor)getVersionProperty()));
              }
              for (int i=0; i < extraProperties.size(); i++) {
                  addPropertyToQuery(sq, 
                      ((GSAPropertyDescriptor)extraProperties.get(i)));
              }
          }
      }      
      
      try {
          rs = sq.executeQuery(pConnection);

          // should we remap the index?
          boolean rangeInMemory =
              getGSARepository().getHandleRangesInMemory();
          // If range unrestricted (< 0) or handled in memory, start at
          // beginning. otherwise, start at beginning of range of interest
          int idx = pStartIndex;

          if (idx < 0 || rangeInMemory) {
              idx = 0;
          }
          // now seq. to starting place
          if (idx > 0) {
              // absolute needs a scrolling cursor; a forward-only one skips the rows instead
              if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                  rs.absolute(idx);
              } else {
                  for (int skipped = 0; skipped < idx && rs.next(); skipped++) ;
              }
          }
          ResultSetGetter[] getters = getIdGetters();
          while (rs.next() && (pEndIndex < 0 || idx < pEndIndex)) {
              int colNum = 1;
              // getIdGetters can return more getters then the primary id
              int idColCnt = getPrimaryTable().getIdColumnCount();
              Object[] idvals = new Object[idColCnt];

              // make sure colNum gets incremented after we finish getting items
              for(; colNum <= idColCnt; colNum++) {
                idvals[colNum - 1] = getters[colNum - 1].getObject(rs, colNum);
              }
     
              GSAId rawId = generateGSAId(idvals);

              // Only checked when the caller asks through getIgnoreDuplicates. A skipped duplicate
              // does not advance idx, so it does not count toward the range.
              if(pOptions != null && pOptions.getIgnoreDuplicates() && 
                      list.contains(rawId)) {
                  continue;
              }

              Object subTypeValue = null;
              boolean subTypeValueSet = false;
              // The subtype is recorded for every kept row, whether or not properties are cached.
              // Without a subtype property the type is set to null.
              if (getSubTypeProperty() != null && 
                      sq.getOverrideSqlString() == null) {
                  //   this is inside a result set loop, so need to use these getters
                  //  sq passed in, sq.executeQuery returns a result set,  rs 
                  ResultSetGetter[] subgetters = 
                      getSubTypeProperty().getResultSetGetters();
                  Object rawTypeCode = 
                      subgetters[0].getObject(rs, colNum++);
                  Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
                  setItemDescriptorType(rawId, typeKey);
                  subTypeValue = 
                      getSubTypeProperty().rawToReal(rawTypeCode);
                  subTypeValueSet = true;
              } else {
                  setItemDescriptorType(rawId, null);
              }
              
              list.add(rawId);

          // Add the item to the cache in the default state (clean) 
          // and add the default properties to the cache. this will add the items to
          // the unversioned repository cache (unless it already
          // exists).
              
              if ((cacheItemsWithQuery || cacheSomePropertiesWithQuery) &&
                   idx >= pStartIndex) {
                  // pStartIndex is used since some items may be created that are in the 
                  // DB query, but not in the range queried - the most to max if the end
                  // is set is if some rows are set as deleted - this works as steady
                  // state since if the item exists in the query but not in the cache
                  // then it will be added from the DB anyway
                  boolean locked = false;
                  ItemTransactionState state = null;
                  try { // for lock creation, and try/no catch/finally block
                      // coming in from the cache
                      GSAItem item = getCachedItem (rawId.toString());
                    if (item == null) { // check for import case...
                      item = getAddInProgressItem(rawId.toString());
                    }
                    else if (item != null) {
                      // check for item being removed
                      if (isCachedItemRemoved(item, false,
                                              pTr.getTransaction())) {
                       item = null;
                      }
                    }
                    // If not created, then item was version created 
                    // by this read since it was not in cache already when we ran the query.
                    if(item == null){
                        item = createItem(rawId, false, pTr.getTransaction());
                    }
                  
                // set the version property if it exists on the item descriptor
                GSAPropertyDescriptor vp =
                      (GSAPropertyDescriptor) getVersionProperty();
                // With the large-transaction optimisation no transaction state is fetched. The
                // version and property columns are still read below, which keeps colNum in step,
                // but nothing is stored in the cache.
                if (!pTr.getUseLargeTransactionMemoryOptimization()) {
                  state = item.
                    getItemTransactionStateUnchecked
                      (false, pTr.getTransaction(),
                       false // not in getDefaultStateChecked, since this would
                             // create the default transaction state ...
                      );
                }
                // The read lock is taken only in locked cache mode and is released in the finally
                // block below.
                if (state != null && isLockedCacheMode()) {
                  locked = state.acquireReadLock();
                }
                if (vp != null) {
                    ResultSetGetter              verGetter = 
                            ResultSetGetter.getGetter(Integer.class);
                    Integer version = 
                            (Integer) verGetter.getObject(rs, colNum++);
                    if (state != null) {
                      // A null version column is stored as 0 in the transaction state, while the
                      // null itself is what goes into the cached property.
                      if (version == null) {
                          state.mVersion = 0;
                      } else {
                          state.mVersion = version.intValue();
                      }
                      item.setPropertyValueInCache(state, vp, version);
                    }
                }

                if (getSubTypeProperty() != null && subTypeValueSet &&
                  state != null ) 
                  {
                    item.setPropertyValueInCache(state,
                                                 getSubTypeProperty(), 
                                                 subTypeValue);
                  }
                
                
                // The columns read below must line up exactly with what was added to the query: id
                // columns first, then the subtype code, then the version, then either the
                // precached extras in list order or the default properties. Subtype and version
                // are skipped in this loop because their columns were already read above.
                GSAPropertyDescriptor[] props = 
                    cacheSomePropertiesWithQuery ?
                    (GSAPropertyDescriptor[]) extraProperties.toArray
                        (new GSAPropertyDescriptor[extraProperties.size()]) :
                    getDefaultProperties();

                int numProps = props == null ? 0 : props.length;
                
                // In disabled cache mode no property columns are read at all.
                if(isDisabledCacheMode()) numProps = 0;

                for ( int j = 0 ; j < numProps ; j++ ) {
                    GSAPropertyDescriptor prop = props[j];
                    
                    // A skipped property consumes no column, so any property rejected here must
                    // not have been added to the query, or every later column would shift.
                    if (!isDefaultCacheableProperty(prop))
                        continue;
                    
                    // if this is the subtype of the itemdesc.
                    //    then don't override it
                    //  Likewise, if it's version, we're already done.
                    if ((getSubTypeProperty() != null  
                            && getSubTypeProperty().equals(prop))  ||
                            (vp != null && vp.equals(prop))) {
                        continue;
                    }

                    if (cacheSomePropertiesWithQuery)
                        item.addPrecachedProperty(prop);
                
                    ResultSetGetter[] ngetters =
                        prop.getResultSetGetters();
                    RepositoryItemDescriptor desc =
                        prop.getPropertyItemDescriptor();

                    // A GSA item reference rebuilds its id from all of its columns and is cached
                    // as the id's string form. A reference to another kind of descriptor reads one
                    // column and caches it without rawToReal.
                    if (desc != null) { // this is not a simple property
                      Object value;
                      if (desc instanceof GSAItemDescriptor) {
                        Object vals[] = new Object[ngetters.length];
                        for (int n = 0; n < ngetters.length; n++) {
                          vals[n] = ngetters[n].getObject(rs, colNum++);
                        }
                        value = ((GSAItemDescriptor)desc).generateGSAId(vals);
                        if(value != null) value = value.toString();
                      }
                      else {
                        value = ngetters[0].getObject(rs, colNum++);
                      }
                        
                    if (state != null)
                        item.setPropertyValueInCache(state, prop, value);
                    }
                    else {
                        // Since getters are from source rows, we need to make
                      // sure result is in "real", not raw format.  We do this
                      // after retrieve and before set.
                        Object value = ngetters[0].getObject(rs, colNum++);
                        
                        if (state != null)
                            item.setPropertyValueInCache(state, prop,
                                                 prop.rawToReal(value));
                    }
                  } // end of looking at each default property

                  // The item type is updated only after all property values are in the cache.
                  if (getSubTypeProperty() != null && subTypeValueSet) {
                          updateItemType(item);
                  }
                  
                    // putItemInCache returns the item to keep from here on.
                    item = putItemInCache(rawId.toString(), item, 
                                              state, pTr.getTransaction());
                  } finally {
                    if (locked && state != null) {
                      state.releaseReadLock();
                    }
                  }
              }// end of cached items with query
              idx++;
          } // end of return results loop

        // Same in-memory trim as in getResults: rows were read from index 0, so the first
        // pStartIndex ids are dropped. Duplicates skipped above are not counted.
        if (rangeInMemory && pStartIndex > 0) {
            if(pStartIndex >= list.size())
              list = new ArrayList();
            else 
              list = list.subList(pStartIndex, list.size());
        }

      } // end of try
      finally {
          // The result set is closed before the statement. The connection belongs to the caller
          // and is not closed here.
          close(rs);
          close(sq);
      }
      return list;
  }  // endmeth executeSingleQuery

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.  It calls executeSingleQuery with the current
   *  GSATransaction and no parameter values or query options.
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  public
  List
  executeSingleQuery
  (Clause          pClause,
      SortDirectives pSortDirectives,
      int                pStartIndex, 
      int                pEndIndex,
      Connection         pConnection)
  throws SQLException, RepositoryException
  {
    // Uses no parameters, the current transaction and no options.
    return executeSingleQuery(pClause, pSortDirectives,
                              pStartIndex, pEndIndex,
                              pConnection,
                              null, getGSATransaction(), null);
  }  // endmeth executeSingleQuery

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.  It calls executeSingleQuery but also handles partial
   *  explicit transaction state
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception RepositoryException - if the DB fails or something else goes wrong
   */

  public List executeSingleQuery
    (Clause          pClause,
     SortDirectives pSortDirectives,
     int                pStartIndex, 
     int                pEndIndex) throws RepositoryException {
      // ensure any transaction state is cleaned up

      GSATransaction gtr = null;
      Transaction tr = null;
      Connection c = null;
      try {
          // The transaction is committed here only when ensureTransaction returned null. The
          // connection is closed in every case, and SQL errors are wrapped in RepositoryException.
          tr = getGSARepository().ensureTransaction();
          gtr = getGSATransaction();
          c = getConnection(gtr);
          return executeSingleQuery
          (pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr,  null);
      } catch (SQLException exp) {
          throw new RepositoryException(exp);
      } finally {
          close(gtr, c);
          if (tr == null)
              getGSARepository().commitTransaction();
      }
  }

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

    return (RepositoryItem[])objList.toArray(new RepositoryItem[0]);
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
  
  
  public boolean isFolder() {
	  // Identity comparison: true only for the very descriptor instance the repository holds as
	  // its folder descriptor.
	  return getGSARepository().getFolderItemDescriptor()==this;
  }
  
  
  /**
   * Sets the version-property attribute of the current ItemDescriptor.
   **/
  public void setVersionProperty (RepositoryPropertyDescriptor pVersionProperty) {
    mVersionProperty = pVersionProperty;
  }

  /**
   * Returns the version-property for this item descriptor, if configured.
   * @return the version-property attribute of this item descriptor
   **/
  public RepositoryPropertyDescriptor getVersionProperty () {
    return mVersionProperty;
  }

  /** properties of this item to use in cascading inserts */
  RepositoryPropertyDescriptor[] mCascadeInsertProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on inserts    *
   * 
   * @return properties of an item that are to be cascaded on inserts */

  public RepositoryPropertyDescriptor[] getCascadeInsertProperties() {
    return mCascadeInsertProperties;
  }

  /** appends argument to internal list of cascade insert properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeInsertProperty(
      RepositoryPropertyDescriptor pDesc) {
    // Copy-on-write: the getters return the current array without locking, and this method swaps
    // in a new array only after it is fully built. A descriptor already present, compared by
    // identity, returns early and leaves the array unchanged. Only the add methods synchronize;
    // getters do not.
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeInsertProperties.length + 1];

    for (int i = 0; i < mCascadeInsertProperties.length; i++) {
      if (mCascadeInsertProperties[i] == pDesc)
        return;

      n[i] = mCascadeInsertProperties[i];
    }

    n[mCascadeInsertProperties.length] = pDesc;
    mCascadeInsertProperties = n;
  }

  /** properties of this item to use in cascading updates */
  RepositoryPropertyDescriptor[] mCascadeUpdateProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on updates    *
   * 
   * @return properties of an item that are to be cascaded on updates */

  public RepositoryPropertyDescriptor[] getCascadeUpdateProperties() {
    return mCascadeUpdateProperties;
  }

  /** appends argument to internal list of cascade update properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeUpdateProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeUpdateProperties.length + 1];

    for (int i = 0; i < mCascadeUpdateProperties.length; i++) {
      if (mCascadeUpdateProperties[i] == pDesc)
        return;

      n[i] = mCascadeUpdateProperties[i];
    }

    n[mCascadeUpdateProperties.length] = pDesc;
    mCascadeUpdateProperties = n;
  }

  /** properties of this item to use in cascading deletes */
  RepositoryPropertyDescriptor[] mCascadeDeleteProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on deletes    *
   * 
   * @return properties of an item that are to be cascaded on deletes */

  public RepositoryPropertyDescriptor[] getCascadeDeleteProperties() {
    return mCascadeDeleteProperties;
  }

  /** appends argument to internal list of cascade delete properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeDeleteProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeDeleteProperties.length + 1];

    for (int i = 0; i < mCascadeDeleteProperties.length; i++) {
      if (mCascadeDeleteProperties[i] == pDesc)
        return;

      n[i] = mCascadeDeleteProperties[i];
    }

    n[mCascadeDeleteProperties.length] = pDesc;
    mCascadeDeleteProperties = n;
  }

  /** many-to-one properties of this item */
  RepositoryPropertyDescriptor[] mManyToOneProperties = new RepositoryPropertyDescriptor[0];
  /** Returns the many-to-one properties of an item    *
   * 
   * @return the many-to-one properties of an item */

  public RepositoryPropertyDescriptor[] getManyToOneProperties() {
    return mManyToOneProperties;
  }

  /** appends argument to internal list of many-to-one properties    *
   * 
   * @param pDesc */

  public synchronized void addManyToOneProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mManyToOneProperties.length + 1];

    for (int i = 0; i < mManyToOneProperties.length; i++) {
      if (mManyToOneProperties[i] == pDesc)
        return;

      n[i] = mManyToOneProperties[i];
    }

    n[mManyToOneProperties.length] = pDesc;
    mManyToOneProperties = n;
  }

  /**
   * Returns the generated create SQL for the tables of this
   * ItemDescriptor that are not inherited.
   * @param pSQLContext a OutputSQLContext object
   * @param pDTI the database table info to generate the SQL for
   **/

  public String generateSQL (OutputSQLContext pSQLContext, 
                             DatabaseTableInfo pDTI) 
    throws RepositoryException {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < mTables.length; i++) {
      // Inherited tables are left out, and the result concatenates each remaining table's SQL in
      // mTables order.
      if(!mTables[i].isInherited()) { 
        buffer.append(mTables [i].generateSQL(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the generated SQL for the specified database for the
   * tables included in this ItemDescriptor.
   * A wrapper for the generateSQL(OutputSQLContext, DatabaseTableInfo) method.
   * @param pSQLContext a OutputSQLContext object
   * @param pDatabaseName a String indicating the name of the database to
   * use for the generated SQL; the repository's database if null
   **/

  public String generateSQL (OutputSQLContext pSQLContext,
                             String pDatabaseName) 
    throws RepositoryException {
    GSARepository repository = getGSARepository();
    // A null database name falls back to the repository's own database.
    return generateSQL(pSQLContext, 
                       repository.getDatabaseTableInfo(pDatabaseName != null
                                                       ?  pDatabaseName 
                                                       : repository.getDatabaseName()));
  }
  
  /**
   * Returns a sequence of SQL configuration strings for dropping the
   * tables included in this ItemDescriptor.
   *
   * @param pSQLContext a OutputSQLContext object
   * @param pDTI the database table info to generate the SQL for
   **/
  public String generateDropSQL (OutputSQLContext pSQLContext, 
                                 DatabaseTableInfo pDTI) 
    throws RepositoryException {
    StringBuffer buffer = new StringBuffer();
    // tables are dropped in reverse order of creation
    for(int i = mTables.length - 1; i >= 0; i--) {
      if(!mTables[i].isInherited()) { 
        buffer.append(mTables [i].generateDropCommand(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }
  /** Returns setting of storeTransientItems attribute */

  protected boolean getStoreTransientItems() {
    return mStoreTransientItems;
  }

  /** Flag for storing transient items on commit */
  boolean mStoreTransientItemsOnCommit = true;
  /** Sets the store-transient-items-on-commit attribute.    *
   * 
   * @param storeOnCommitFlag */

  public void setStoreTransientItemsOnCommit(boolean storeOnCommitFlag) {
    mStoreTransientItemsOnCommit = storeOnCommitFlag;
  }

  /** Returns the setting of the store-transient-items-on-commit attribute    *
   * 
   * @return the store transient items on commit setting */

  public boolean getStoreTransientItemsOnCommit() {
    return mStoreTransientItemsOnCommit;
  }

  /** Table of transient items */
  transient ConcurrentHashMap mTransientItems = new ConcurrentHashMap();
  /** maximum number of transient items to keep in strong-reference cache */
  private static final int MAX_TRANSIENT_STRONG_REF_ITEMS = 1000;
  /** reference to transient items */
  public Map getTransientItems () {
    // When storage is off, callers get an empty map that does not accept puts, never the real
    // table.
    if (! mStoreTransientItems) {
      return Collections.EMPTY_MAP;
    }
    // Subtypes delegate to the base descriptor, so every type in the hierarchy shares one
    // transient table keyed by internal id.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getTransientItems();
    
    return mTransientItems;
  }

  /** strong reference cache for transient items */
  transient LinkedList mTransientItemStrongReferenceCache = new LinkedList();
  /** cache an object using a strong reference to prevent garbage 
   * collection. */
  protected void storeTransientItemStrongRef (GSAItem pItem) {
    if (!pItem.isTransient())
      return;
    
    // FIFO of at most MAX_TRANSIENT_STRONG_REF_ITEMS items. Adding the 1001st item drops the
    // oldest one from the head. Holding these strong references keeps the most recent transient
    // items from being collected while mTransientItems holds only weak references to them. Entries
    // are not deduplicated, so an item stored twice takes two slots.
    synchronized (mTransientItemStrongReferenceCache) {
      mTransientItemStrongReferenceCache.add(pItem);
      if (mTransientItemStrongReferenceCache.size() > MAX_TRANSIENT_STRONG_REF_ITEMS) {
        // remove() with no argument takes the head of the list, which is the oldest entry.
        mTransientItemStrongReferenceCache.remove();
      }
    }
  }
    
  /** cache a transient item    *
   * 
   * @param pItem */

  protected void storeTransientItem(GSAItem pItem) {
    if (! mStoreTransientItems)
      return;
    if (getBaseDescriptor() != this)
      getBaseDescriptor().storeTransientItem(pItem);
    else {
      // The map is concurrent, but compound steps (put then size check, get then remove, iterate
      // then remove) lock its monitor so they stay atomic with respect to each other.
      synchronized(mTransientItems) {
        mTransientItems.put(pItem.getInternalId(), 
                            new WeakReference(pItem));
        // periodically purge stale entries from the table
        if (mTransientItems.size() % TRANSIENT_CULL_NUMBER == TRANSIENT_CULL_NUMBER - 1)
          clearTransientItems();
      }
    }
  }

  /** handler for creation of transient items    *
   * 
   * @param pItem */

  protected void addTransientItem(GSAItem pItem) {
    if (! mStoreTransientItems)
      return;
    // With on-commit storage turned off, the item goes straight into the table, bypassing the
    // transaction state.
    if (! mStoreTransientItemsOnCommit) {
      storeTransientItem(pItem);
      return;
    }

    if (getBaseDescriptor() != this)
      getBaseDescriptor().addTransientItem (pItem);
    else {
      try {
        Transaction trans = getGSARepository().getTransactionManager().getTransaction();
        // Inside a transaction, creation is recorded on the item's transaction state instead of
        // being stored right away. With no state, the item is stored at once. Any exception is
        // only logged, and the item is then not stored at all.
        ItemTransactionState state = 
          pItem.getItemTransactionState (true, trans);
        if (state != null)
          state.createItem();
        else
          storeTransientItem (pItem);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError ("addTransientItem error: ", re);
      }
      catch (Exception se) {
        if (isLoggingError())
          logError ("addTransientItem error: ", se);
      }
    }
  }

  /** retrieve a cached transient item    *
   * 
   * @param pId - repository ID of item
   *
   * @return the transient item. */
  protected GSAItem getTransientItem(String pId) {
    if (! mStoreTransientItems)
      return null;
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getTransientItem (pId);
    else {
      synchronized(mTransientItems) {
        WeakReference r = (WeakReference)mTransientItems.get(pId);
        if (r == null)
          return null;

        // A cleared weak reference means the item was collected. Its stale entry is removed and
        // null is returned, the same result as an unknown id.
        GSAItem item = (GSAItem)r.get();
        if (item == null)
          removeTransientItem(pId);
        return item;
      }
    }
  }

  /** updates transient item table after a commit    *
   * 
   * @param pItem
   * @param pNewId */

  void updateTransientItemId (GSAItem pItem, String pNewId) {
    if (! pItem.isTransient())
      return;
    if (! mStoreTransientItems)
      return;

    if (getBaseDescriptor() != this)
      getBaseDescriptor().updateTransientItemId (pItem, pNewId);
    else {
      // The table always keys the unwrapped item, so lookups by id return the underlying GSAItem
      // rather than its wrapper.
      if (pItem.getWrappedItem() != null)
        pItem = (GSAItem)pItem.getWrappedItem();
      synchronized (mTransientItems) {
        // The old key must be removed before the new one is added. If pItem's internal id already
        // equals pNewId, the remove-then-put sequence still leaves exactly one entry.
        mTransientItems.remove (pItem.getInternalId());
        // An entry already under pNewId is kept, even if its WeakReference has been cleared,
        // because get returns the non-null reference object itself.
        if (mTransientItems.get(pNewId) == null) {
          mTransientItems.put (pNewId, new WeakReference(pItem));
        }
      }
    }
  }

  /** purge a transient item from the table.  This is done to free memory
   * after an item has been committed. */
  protected Object removeTransientItem(String pId) {
    if (! mStoreTransientItems)
      return null;
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().removeTransientItem (pId);
    else {
      synchronized (mTransientItems) {
        return mTransientItems.remove(pId);
      }
    }
  }

  /** purge inactive entries from weak reference table */

  void clearTransientItems() {
    if (! mStoreTransientItems)
      return;
    if (getBaseDescriptor() != this)
      getBaseDescriptor().clearTransientItems();
    else {
      if (isLoggingDebug())
        logDebug ( "Clearing transient items for item-descriptor: " +
                   getItemDescriptorName() + " size=" + mTransientItems.size());
      
      // clear stale entries in weak reference table.  
        int ct = 0;
        // Counts surviving entries for the debug message and removes cleared ones through the
        // iterator.
        synchronized(mTransientItems) {
          for (Iterator i = mTransientItems.values().iterator();
               i.hasNext();) {
            WeakReference r = (WeakReference)i.next();
            if (r.get() == null) {
              if (isLoggingDebug())
                logDebug("Removed entry for transient item...");
              i.remove();
            }
            else
              ct++;
          }
        }
        
      if (isLoggingDebug())
        logDebug ( "Transient item table still has " + ct + " active entries" );
    }
  }
  /** set the caching of null items property    *
   * 
   * @see #mCacheNullItems
   * @param pCacheNullItems */

  public void setCacheNullItems (boolean pCacheNullItems) {
    mCacheNullItems = pCacheNullItems;
  }

  /** returns the state of cacheNullItems flag    *
   * 
   * @return true if null items are cached */

  public boolean getCacheNullItems() {
    return mCacheNullItems;
  }
  
  /** flag to enable debug logging for this item descriptor */
  boolean mLoggingDebug;
  /**
   * Purges cleared weak entries from both the item cache and the transient-item table.
   */
  void clearWeakTables() {
    getItemCache().clearWeakReferenceItems();
    clearTransientItems();
  }

  /** Returns result of comparing ids of two GSAItemDescriptors    *
   * 
   * @param pOther
   * @return result of comparing ids of two GSAItemDescriptor-s */

  public int compareTo (Object pOther) {
    // An argument that is not a GSAItemDescriptor causes a ClassCastException.
    return compareTo ((GSAItemDescriptor)pOther);
  }

  /** Returns result of comparing ids of two GSAItemDescriptors    *
   * 
   * @param pOther
   * @return result of comparing ids of two GSAItemDescriptor-s */

  public int compareTo (GSAItemDescriptor pOther) {
    // Orders descriptors by getId(). The result is negative when this id is lower, zero when the
    // ids are equal.
    return getId() - pOther.getId();
  }

  /** register listener for properties changed events    *
   * 
   * @param pListener */
  @Override
  public void addPropertiesChangedListener (PropertiesChangedListener pListener) {
    // Listeners are registered on the base descriptor. sendPropertiesChangedEvent forwards there
    // too, so an event from any subtype reaches every listener in the hierarchy.
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().addPropertiesChangedListener (pListener);
      return;
    }
    super.addPropertiesChangedListener (pListener);
  }
  
  /** remove listener for properties changed events    *
   * 
   * @param pListener */
  @Override
  public void removePropertiesChangedListener (PropertiesChangedListener pListener) {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().removePropertiesChangedListener (pListener);
      return;
    }
    super.removePropertiesChangedListener (pListener);
  }
  
  
  /** send properties changed event    *
   * 
   * @param pItem
   * @param pType
   * @param pProperties - map of RepositoryPropertyDescriptors --> before-images */
  @Override
  public void sendPropertiesChangedEvent (RepositoryChangedItem pItem, 
                                          int pType, 
                                          Map pProperties) {
    // Events from subtypes are forwarded unchanged. Only the base descriptor logs the event and
    // dispatches it.
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent (pItem, pType, pProperties);
      return;
    }
  
    if (isLoggingDebug()) logDebug ("sendPropertiesChangedEvent(item=" + pItem + ", type=" + pType + 
                                    ", props=" + pProperties + ")");
    
    super.sendPropertiesChangedEvent (pItem, pType, pProperties);
  }
  
  /** send properties changed event    *
   * 
   * @param pId repository ID of item
   * @param pType
   * @param pProperties - map of RepositoryPropertyDescriptors --> before-images */
  @Override
  public void sendPropertiesChangedEvent (String pId, 
                                          int pType, 
                                          Map pProperties) {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent (pId, pType, pProperties);
      return;
    }

    if (isLoggingDebug()) logDebug ("sendPropertiesChangedEvent(id=" + pId + ", type=" + pType + 
                                    ", props=" + pProperties + ")");
    
    super.sendPropertiesChangedEvent(pId, pType, pProperties);
  }
  
  /** add table invalidation listeners to enable invalidation of other
   * item types when one is changed */

  public void addTableInvalidationListeners() {
    // A null table array is tolerated; each table registers its own invalidation listeners.
    final Table[] tables = getTables();
    if(tables != null) { 
      for(int tCtr = 0;tCtr < tables.length;tCtr++) {
        tables[tCtr].addTableInvalidationListeners();
      }
    }        
  }
  
  /** remove table invalidation listeners in order to stop or adjust the
   * propagation of table-based cache invalidations to other item types */
  public void removeTableInvalidationListeners() {
    // Walking backward keeps the remaining indexes valid while elements are removed by index.
    List listeners = getPropertiesChangedListeners();
    if (listeners != null) {
      for (int i = listeners.size() - 1; i >= 0; i--) {
        if (listeners.get(i) instanceof TableInvalidationListener) {
          listeners.remove (i);
        }
      }
    }
  }

  /** @return true if log-level is set to ERROR (or higher) */
  public boolean isLoggingError() {
    GSARepository r = getGSARepository();
    // Without a repository, logging checks return false and log calls drop the message.
    return r != null && r.isLoggingError();
  }
  /** log a message at the ERROR level    *
   * 
   * @param pMsg */

  public void logError (String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError(pMsg);
  }

  /** log the thrown exception and a message at the ERROR level    *
   * 
   * @param pMsg
   * @param pThrowable */

  public void logError (String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError (pMsg, pThrowable);
  }

  /** log the thrown exception at the ERROR level    *
   * 
   * @param pThrowable */
  public void logError (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError(pThrowable);
  }

  /** if logging is enabled - log the thrown exception at 
   * the ERROR level    *
   * 
   * @param pThrowable */

  private final void error (Throwable pThrowable) {
    if (isLoggingError())
      logError (pThrowable);
  }

  /** @return true if log-level is set to WARNING (or higher) */
  public boolean isLoggingWarning() {
    GSARepository r = getGSARepository();
    return r != null && r.isLoggingWarning();
  }

  /** log a message at the WARNING level    *
   * 
   * @param pMsg */
  public void logWarning(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pMsg);
  }

  /** log the thrown exception and a message at the WARNING level    *
   * 
   * @param pMsg
   * @param pThrowable */

  public void logWarning (String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pMsg, pThrowable);
  }

  /** log the thrown exception at the WARNING level    *
   * 
   * @param pThrowable */
  public void logWarning (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pThrowable);
  }

  /** enable or disable debug logging for this item descriptor    *
   * 
   * @param pLoggingDebug */

  @Override
  public void setLoggingDebug (boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  /** @return true if the repository logs at DEBUG level or debug logging
   * is enabled on this item descriptor */
  @Override
  public boolean isLoggingDebug() {
    GSARepository r = getGSARepository();
    // Debug output is on if either the repository or this descriptor enables it. Turning off this
    // flag cannot silence a repository that logs at debug level.
    return (r != null && r.isLoggingDebug()) || mLoggingDebug;
  }

  /** log a message at the DEBUG level    *
   * 
   * @param pMsg */
  public void logDebug (String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logDebug (pMsg);
  }
  public void logDebug (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logDebug (pThrowable);
  }

  public void debug (String pMsg, int pLevel) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.debug (pMsg, pLevel);
  }

  /**
   * Never throws for a missing key. It returns a fallback string that names the key, and it also
   * does so when no repository is attached. Only MissingResourceException is caught.
   */
  public String format (String pMsgKey, Object[] pArgs) {
    try {
      GSARepository r = getGSARepository();
      if (r == null)
        return "no repository, ERR_CODE=" + pMsgKey;
      
      ResourceBundle b = GSARepository.getBundle();
      String name = GSARepository.getResourceBundleName();
      return ResourceUtils.getMsgResource (pMsgKey, name, b, pArgs);
    }
    catch (MissingResourceException mre) {
      return "no text, ERR_CODE= " + pMsgKey;
    }
  }

  public String format (String pMsgKey) {
    return format (pMsgKey, null);
  }
  
  public String format (String pMsgKey, Object pArg) {
    // A null argument becomes a one-element array holding null, not a null array as with the
    // no-argument form.
    Object[] a = new Object[1];
    a[0] = pArg;
    return format (pMsgKey, a);
  }

  public String format (String pMsgKey, Object pArg1, Object pArg2) {
    Object[] a = new Object[2];
    a[0] = pArg1;
    a[1] = pArg2;
    return format (pMsgKey, a);
  }

  @Override
  public String toString() {
    return "[ItemDesc: " + getItemDescriptorName() + "]";
  }
  
  /** update the cache modes for an item-descriptor, based on the cache mode
   * set for its root descriptor.  A sub-type whose cache mode differs from
   * the root descriptor's takes over the root descriptor's cache mode */  
  void updateCacheModes() {
    // A subtype always ends up with its root descriptor's cache mode. getCacheMode() must be
    // non-null here because equals is called on it.
    GSAItemDescriptor rootDesc = getRootDescriptor();
    if (rootDesc != null && ! getCacheMode().equals (rootDesc.getCacheMode())) {
      if (isLoggingDebug())
        logDebug ( "Changed item-descriptor " + getItemDescriptorName() + "'s cache-mode(" +
                   getCacheMode() + ") to super type " + rootDesc.getItemDescriptorName() + "'s cache-mode(" +
                   rootDesc.getCacheMode() + ")." );
      // Changing the mode here also changes what getCacheMode() returns for the flag checks below.
      setCacheMode (rootDesc.getCacheMode());
    }          
    // At most one flag ends up true. A mode that matches none of these six names leaves all of
    // them false, including mSimpleCacheMode, whose field default is true.
    mLockedCacheMode = getCacheMode().equals ("locked");
    mDistributedCacheMode = getCacheMode().equals ("distributed");
    mDistributedJMSCacheMode = getCacheMode().equals ("distributedJMS");
    mDistributedHybridCacheMode = getCacheMode().equals ("distributedHybrid");
    mSimpleCacheMode = getCacheMode().equals ("simple");
    mDisabledCacheMode = getCacheMode().equals("disabled");
  }  

  /** split up queries into separate SQL accesses along concrete storage lines
   * For instance, if an item is defined to be comprised of two tables, split
   * queries for the item along these table lines.
   **/
  boolean mSplitQueries = true;
    
  /** set the splitQueries attribute
   * @param pSplitQueries - true to split queries into seperate
   *  SQL statements based on tables */
  public void setSplitQueries (boolean pSplitQueries) {
    mSplitQueries = pSplitQueries;
  }

  public boolean getSplitQueries() {
    return mSplitQueries;
  }

  
  /** wrapper to support versioned items */
  VersionItemDescriptor mVersionDescriptorWrapper;
    
  /** Sets wrapper descriptor to support versioned items    *
   * 
   * @param pWrapper */
  public void setVersionDescriptorWrapper (VersionItemDescriptor pWrapper) {
    mVersionDescriptorWrapper = pWrapper;
  }

  /** Returns the internal version descriptor    *
   * 
   * @return the internal version descriptor */
  public VersionItemDescriptor getVersionDescriptorWrapper () {
    return mVersionDescriptorWrapper;
  }

  /** converts values of XML attributes into object references */
  void processAttributeValues() {
    // Any value other than "true" (ignoring case), whatever its type, turns debug logging off.
    Object val = getValue ("loggingDebug");
    if (val != null) {
      setLoggingDebug (val.toString().equalsIgnoreCase ("true"));
      if (mLoggingDebug)
        logDebug ( "Enabled loggingDebug on item-descriptor " + getItemDescriptorName() );
    }

    val = getValue ("cacheSwitchLoadQueries");
    if (val != null) {
      // Only a String, parsed case-insensitively as "true", or an actual Boolean is accepted. Any
      // other value type is ignored and the current setting is kept.
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setCacheSwitchLoadQueries (b.booleanValue());
    }
        
    val = getValue ("splitQueries");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setSplitQueries (b.booleanValue());
    }
    
    val = getValue ("cacheNullItems");
    if (val != null) {
      // As with loggingDebug, any value except "true" (ignoring case) clears the flag.
      setCacheNullItems (val.toString().equalsIgnoreCase ("true"));
      if (mCacheNullItems && isLoggingDebug())
        logDebug ( "Enabled cacheNullItems on item-descriptor " + getItemDescriptorName() );
    }

    val = getValue("defaultUncachedItemQueries");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setDefaultUncachedItemQueries (b.booleanValue());
    }
    
    // enabling of updateable-last-modified
    val = getValue ("updateLastModified");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;
      
      // Only a true value acts. False is not applied and does not turn an existing last-modified
      // update property off.
      if (b != null && b.booleanValue()) {
        RepositoryPropertyDescriptor lmp = getLastModifiedProperty();
        // updateLastModified needs a last-modified property that is a GSAPropertyDescriptor.
        // Otherwise an error is logged and nothing is set.
        if (lmp == null) {
          if (isLoggingError())
            logError ( "updateLastModified set on " + getItemDescriptorName() +
                       " with no last-modified-property attribute");
        }
        else if (! (lmp instanceof GSAPropertyDescriptor)) {
          if (isLoggingError()) 
            logError ( "updateLastModified property must be set in a table tag: " +
                       getItemDescriptorName() + "." + lmp.getName());
        }
        else {
          setLastModifiedUpdateProperty((GSAPropertyDescriptor)getLastModifiedProperty());
          if (isLoggingDebug() && getLastModifiedUpdateProperty() != null)
            logDebug("Enabled updateLastModified on item-descriptor " + getItemDescriptorName() +
                     " for property: " + getLastModifiedUpdateProperty().getName());
        } // end else
      }
    }
    
    val = getValue ("loadingStrategy");
    if (val != null) {
      String s = null;
      if (val instanceof String)
        s = (String)val;     
      
      // Only a non-blank String is considered. It is trimmed and lower-cased, so " LAZY " becomes
      // "lazy". A value of another type is ignored without logging.
      if ((s != null) && (! s.trim().equals(""))) {
        s = s.trim().toLowerCase();
        if (s.equals("default") ||
            s.equals("lazy") ||
            s.equals("eager")) {
          setLoadingStrategy(s);
        }
        else if (isLoggingError())
          logError ("loadingStrategy set on " + getItemDescriptorName() + " to invalid value");
      }
    }

  }

    /**
     * Initialize the attribute values, the item cache and the property
     * groups of this item descriptor.
     */
    public synchronized void updateItemDescriptor()
    {
        // Set first so the flag reads true even if a later step returns early.
        mInitialized = true;

        updateCacheModes();

        processAttributeValues();


        //Map a isolationLevel attribute value to setIsolationLevel.
        Object isolationLevel = getValue("isolationLevel");
        // The isolation level is the index of the matching name; an unrecognized name is logged
        // and leaves the level unchanged.
        if (isolationLevel != null) {
            String level = isolationLevel.toString();
            int i;
            for (i = 0; i < ISOLATION_LEVEL_NAMES.length; i++) {
                if (level.equals(ISOLATION_LEVEL_NAMES[i])) {
                    setIsolationLevel(i);
                    break;
                }
            }
            if (i == ISOLATION_LEVEL_NAMES.length) {
                if (isLoggingError())
                    logError("Unrecognized isolationLevel attribute value: " +
                             level + " on item descriptor " + getItemDescriptorName() +
                             ".  It must be one of readCommitted, " +
                             "repeatableRead, serializable");
            }
        } else {
            // writeLocksOnly is read only when isolationLevel is absent.
            Object writeLocksOnly = getValue("writeLocksOnly");
            if (writeLocksOnly != null) {
                if (isLoggingWarning())
                    logWarning("The writeLocksOnly" +
                               " attribute is set on item descriptor " +
                               getItemDescriptorName() + ".  This has been " +
                               "deprecated in favor of the " +
                               "isolationLevel attribute.  " +
                               "  Setting writeLocksOnly" +
                               "=true is the same as isolationLevel" + 
                               "=serializable " + " but you may want the new " +
                               "default value of readCommitted.");

                // The warning above equates this setting with isolationLevel=serializable, which
                // is level 2.
                if (writeLocksOnly.toString().equalsIgnoreCase("true"))
                    setIsolationLevel(2);
            }
        }

        Object cascadeDeleteOrderObject = getValue("cascadeDeleteOrder");
        if (cascadeDeleteOrderObject != null) {
            String cascadeDeleteOrder = cascadeDeleteOrderObject.toString();
            // An unrecognized cascadeDeleteOrder value is ignored without a log message.
            for (int i = 0; i < CASCADE_DELETE_ORDER_NAMES.length; i++) {
                if (cascadeDeleteOrder.equals(CASCADE_DELETE_ORDER_NAMES[i])) {
                    setCascadeDeleteOrder(i);
                    break;
                }
            }
        }

        // Only the base descriptor creates an item cache; subtypes use the base one.
        if (getBaseDescriptor() == this) {
            mItemCache = new ItemCache(this, getItemCacheSize());
        }

        //Process any groups that were defined, putting referenced property descriptors into
        //a temporary property descriptor map so that we can set them from within the group
        // PropertyDescriptor
        Map groups = new HashMap();
        DynamicPropertyDescriptor[] ps = getPropertyDescriptors();
        // With no property descriptors the method returns here, so default properties and the RQL
        // filter string are not set.
        if (ps == null) {
          return;
        }
        for (int i = 0; i < ps.length; i++) {
            if (ps[i] instanceof GSAPropertyDescriptor) {
                GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
                gprop.updatePropertyDescriptor();

                //Put the property group descriptor on the list for its group
                if (gprop.getGroup() != null) {
                    List l = (List) groups.get(gprop.getGroup());
                    if (l == null) {
                        l = new ArrayList();
                        groups.put(gprop.getGroup(), l);
                    }
                    l.add(gprop);
                }
            }
        }

        //Now for each of the groups create or add a property group descriptor
        Iterator it = groups.entrySet().iterator();
        // A first pass groups properties by group name; the second pass below gives each member
        // the full array for its group, itself included.
        Map listGroups = new HashMap();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            List l = (List) e.getValue();
            listGroups.put(e.getKey(), l.toArray(new GSAPropertyDescriptor[l.size()]));
            if (isLoggingDebug())
                debug("property group: " + e.getKey() + 
                      " has properties: " + 
                      Utils.printPropertyArray((DynamicPropertyDescriptor[])
                                               l.toArray(new
                                                         GSAPropertyDescriptor[l.size()])),
                      6);
        }
        for (int i = 0; i < ps.length; i++) {
            if (ps[i] instanceof GSAPropertyDescriptor) {
                // Interatet through each property which has set a group
                // and add the set of properties defined by that property group
                // to this property's group properties.  That means that
                // the gourp properties do actually include the property itself
                // and all of the other properties in that property group.
                GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
                if (gprop.getGroup() != null) {
                    // Members of one group share the same array instance.
                    gprop.setGroupProperties((GSAPropertyDescriptor[]) listGroups.get(gprop.getGroup()));
                }
            }
        }
        GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
        setDefaultProperties(defaultProps);
        
        //This puts the rql string in on the repository
        setRqlFilterString(mRqlFilterString);
    }

  //---------------------------------------------------------------------------

    void prepareSwitch(DataSource pDataSource) throws SQLException
    {
        String name = getItemDescriptorName();

        if (isLoggingDebug())
            logDebug("prepareSwitch(" + name + ")");

        // Descriptors without a primary table are transient and hold nothing to reload.
        if (getPrimaryTable() == null) {

            // Skip transient item descriptors.  Only persistent descriptors
            // need to be switched.
            if (isLoggingDebug())
                logDebug("skipping transient item descriptor: " + name);
            return;
        }

        String PERFMON_SWITCH_CACHE_HOT = "prepare hot cache switch item";
        try{
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
    
            // performSwitch takes the same lock, so a switch cannot start while the on-deck caches
            // are still being built.
            synchronized(mPrepareLock) {
    
                // Prepare item cache first.
                mOnDeckItemCache = new ItemCache(this, getItemCacheSize());

                // Prepare queries second so that they can get the appropriate items from the ondeck item cache.
                GSAView view = getGSARepositoryView();
                if (getCacheSwitchLoadQueries()){
                    QueryCache currentQueryCache = view.getCache();
                    try{
                        // Loading queries first fills the on-deck item cache with their results,
                        // so populateItemCache below skips those ids.
                        mOnDeckQueryCache = loadQueryCache(currentQueryCache, mOnDeckItemCache, pDataSource);
                    }
                    catch(RuntimeException ex){
                        if (isLoggingWarning()) logWarning("There was an error preparing " +
                                                           "on-deck query cache for a " +
                                                           "datasource switch for item descriptor:" +
                                                           getItemDescriptorName(), ex);
                        // A failed query reload falls back to an empty query cache, so the switch
                        // still proceeds with cold queries.
                        mOnDeckQueryCache = new QueryCache(view, view.getQueryCacheSize());
                    }
                } else {
                    mOnDeckQueryCache = new QueryCache(view, view.getQueryCacheSize());
                }

                // Populate the cache for the base item descriptor.  This will prepopulate all the subtype item descriptors.
                if (getBaseDescriptor() == this) {
                    Transaction tra = getGSARepository().ensureTransaction();
                    try {
                        populateItemCache(mOnDeckItemCache, pDataSource);
                    }
                    catch(RuntimeException ex){
                        if (isLoggingWarning()) logWarning("There was an error preparing " +
                                                           "on-deck item cache for a " +
                                                           "datasource switch for item descriptor:" +
                                                           getItemDescriptorName(), ex);
                        // A null on-deck item cache makes performSwitch invalidate the caches
                        // instead of switching.
                        mOnDeckItemCache = null;
                    }
                    finally {
                        // The transaction is committed here only when ensureTransaction returned
                        // null, which this code treats as a transaction begun by this call.
                        if (tra == null)
                            getGSARepository().commitTransaction();
                    }
                } else {
                    if (isLoggingDebug())
                        logDebug("no item cache to prepare for non-base item: " + name);
                }
            }
        }finally{
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }

    //---------------------------------------------------------------------------
        
    void performSwitch(DataSource pDataSource) throws SQLException
    {
        String name = getItemDescriptorName();

        if (isLoggingDebug())
            logDebug("performSwitch(" + name + ")");

        if (getPrimaryTable() == null) {

            // Skip transient item descriptors.  Only persistent descriptors
            // need to be switched.
            if (isLoggingDebug())
                logDebug("skipping transient item descriptor: " + name);
            return;
        }
        String PERFMON_SWITCH_CACHE_HOT = "perform hot cache switch item";
        try{
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
    
            synchronized(mPrepareLock) {
    
                // Preparation failed or never ran; both caches are dropped instead of switching to
                // a partial on-deck state.
                if ((mOnDeckItemCache == null) || (mOnDeckQueryCache == null)) {
                    synchronized(this) {
                        invalidateCaches();
                    }
                    return;
                }

                // Switch to the new query cache.  All future fetches will either query the database or
                // use entries in the ondeck cache.
                getGSARepositoryView().setCache(mOnDeckQueryCache);
        
                // Now switch the item cache.  All future item fetches will either query the database or
                // use entries in the ondeck cache.
                if (getBaseDescriptor() == this) {

                    ItemCache current = getItemCache();
                    // Holding the current cache's lock keeps its contents from changing while its
                    // items are moved across.
                    synchronized(current) {

                        // When item is not found, use the old item and mark it as possibly nonexistant.
                        // When item is found, replace the old item by the new one.  Make sure the replaced
                        // item is not in any other cache, and remove it from the item cache.

                        mOnDeckItemCache.mWeakItems = current.mWeakItems;

                        Map oldItems = current.mItems;
                        // Replaced items are collected here and removed after the loop because
                        // removing them from the cache being iterated would disturb that
                        // iteration.
                        Map itemsToRemove = new HashMap();
                        try{
                            for (Iterator i = oldItems.entrySet().iterator(); i.hasNext();) {
                                Map.Entry entry = (Map.Entry)i.next();
                                String id = (String) entry.getKey();
                                GSAItem oldItem = (GSAItem) entry.getValue();
                                // Only the on-deck cache is consulted; a miss means the item was
                                // not reloaded from the new data source, possibly because it was
                                // deleted there.
                                GSAItem newItem = mOnDeckItemCache.getItem(id, true);
                                if (newItem != null) {
                                    if (newItem != oldItem) {
                                        //Do not remove the old item from the hot cache
                                        //while we are iterating through it.
                                        oldItem.setWrappedItemInternal(newItem);
                                        itemsToRemove.put(id, oldItem);
                                    }
                                } else {
                                    // The item stays reachable through the weak map but is flagged
                                    // because its existence under the new data source is unknown.
                                    oldItem.setAmbiguousExistence(true);
                                    mOnDeckItemCache.mWeakItems.put(id, new WeakReference(oldItem));
                                }
                            }
                        } finally {
                            //do the removal of the old items after we have finished iterating through the hot cache
                            for (Iterator i = itemsToRemove.entrySet().iterator(); i.hasNext();) {
                                Map.Entry entry = (Map.Entry)i.next();
                                GSAItem oldItem = (GSAItem) entry.getValue();
                                // The removal runs in finally so replaced items leave the old
                                // cache even if the loop above throws part way.
                                if (oldItem.isInCache()) {
                                    getItemCache().removeItem(oldItem, false);
                                    // If the item turned out to be a transient item,
                                    // then it should be removed from the permanent transient cache.
                                    removeTransientItem(oldItem.getRepositoryId());
                                }
                            }
                        }
        
                        // Mark all remaining old items as possibly nonexistant.
                        for (Iterator i = mOnDeckItemCache.mWeakItems.values().iterator(); i.hasNext();) {
                            WeakReference ref = (WeakReference)i.next();
                            GSAItem weakItem;
                            // This also catches items that were only weakly held and never in the
                            // strong map of the old cache.
                            if ((weakItem = (GSAItem)ref.get()) != null && !weakItem.isAmbiguousExistence()) {
                                weakItem.setAmbiguousExistence(true);
                            }
                        }
        
                        // The new cache is published only after every old item has been redirected
                        // or flagged.
                        mItemCache = mOnDeckItemCache;
                        // The old cache gives up its weak map, which now belongs to the new cache.
                        current.mWeakItems = null;
                    }
                }
            }
        }finally{
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }

    //---------------------------------------------------------------------------

    QueryCache loadQueryCache(QueryCache pOldQueryCache,
                               ItemCache pItemCache,
                               DataSource pDataSource)
        throws SQLException
    {
        RepositoryViewImpl view = pOldQueryCache.getView();
        QueryCache answer = new QueryCache(view, view.getQueryCacheSize());
        Connection c = null;

        //A single transaction is used for all the queries

        Transaction tra = getGSARepository().ensureTransaction();
        try {
            c = pDataSource.getConnection();

            // Entries are reloaded in the old cache's LRU order, all over one connection and one
            // transaction.
            List queryEntries = pOldQueryCache.getLRU();

            for (Iterator i = queryEntries.iterator(); i.hasNext();) {
                QueryCacheEntry oldEntry = (QueryCacheEntry) i.next();
                Query query = oldEntry.getQuery();
                Object[] parameterValues = oldEntry.getParameterValues();
                QueryOptions options = oldEntry.getOptions();

                //get an array of items, or null when the query has no results

                GSAItem[] items = loadQuery(query, options, parameterValues, pItemCache, c);
                
                //save this array into the query cache under its old key, 
                //with a new query cache entry holding the new array of items.
                
                QueryCacheEntryKey key = oldEntry.getKey();
                // The new entry keeps the old key so later lookups with the same query and
                // parameters still find it.
                QueryCacheEntry newEntry = new QueryCacheEntry(key);
                newEntry.setValid(true);
                newEntry.setItems(items);
                answer.putEntry(newEntry);

            }

            return answer;

        } finally {

            // Free all other resources associated with this query.
            close(null, null, c);

            // Committed only when ensureTransaction returned null, the same rule as in
            // prepareSwitch.
            if (tra == null)
                getGSARepository().commitTransaction();
        }

    }

    //---------------------------------------------------------------------------

    void populateItemCache(ItemCache pCache,
                             DataSource pDataSource)
        throws SQLException
    {
        ItemCache current = getItemCache();
        List currentItems = current.getLRU();
        List ids = new ArrayList(currentItems.size());
        for (Iterator i = currentItems.iterator(); i.hasNext(); ) {
            GSAItem item = (GSAItem) i.next();
            String stringId = item.getInternalId();
            // Items the query reload already placed in the new cache are not loaded a second time.
            if (pCache.getItem(stringId, true) == null) {
                ids.add(item.getRawRepositoryId());
            }
        }
        Map newItems = loadItems(ids, pDataSource);
        for (Iterator i = ids.iterator(); i.hasNext(); ) {
            GSAId id = (GSAId) i.next();
            // Null ids in the list are skipped.
            if (id == null) continue;
            GSAItem item = (GSAItem) newItems.get(id.toString());
            // if item if null, the repository item might have been deleted, skip
            // updating the new item cache
            if (item != null) {
                // Ids missing from the result were not found under the new data source and are
                // left out of the new cache.
                pCache.putItem(id.toString(), item);
            }
        }
    }

    //---------------------------------------------------------------------------

    /** Load the query result from the database, using the cached item(s) when possible.
     * Cached items(s) that are in this list must be up-to-date for this to work.
     * Returns null when the query has no results.
     */

    private GSAItem[] loadQuery(Query pQuery, QueryOptions pOptions,
                                  Object[] pParameterValues, ItemCache pItemCache,
                                  Connection pConnection)
        throws SQLException
    {
        if(isLoggingDebug()){
            debug("loadQuery: desc=" + this.getItemDescriptorName() + ','
                            + "options=" + pOptions + "\n {{" + pQuery + "}}", 4);
        }
        SQLQuery sq = null;
        ResultSet rs = null;
        List items = new LinkedList();
        
        try {
            GSAView view = (GSAView) ((Clause) pQuery).getBuilder().getRepositoryView();
            Query translatedQuery;
            try {
                translatedQuery = view.prepare(pQuery);
            } catch(RepositoryException ex) {
                if (isLoggingError())
                    logError(ex);
                
                // Translation failures are rethrown as SQLException so callers handle one
                // exception type.
                throw new SQLException(ex);
            }
            try {
                sq = new SQLQuery(this, (Clause) translatedQuery, 
                                  pOptions.getSortDirectives());
            }
            catch(RepositoryException re){
                if (isLoggingError()){            
                    logError("internal error: ", re);
                }
                // A query that cannot be translated to SQL is reported as null, the same as a
                // query with no results.
                return null;
            }
            if (pParameterValues != null)
                sq.setParameterValues(pParameterValues);
            
            //if this descriptor uses versioning then add that property to
            //the query, so we get a value for each item
            //(we do it this way instead of just setting the version on the
            // items because the join means that we could get back items that aren't current)
            //
            GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
            ResultSetGetter verGetter = null;
            if (vp != null){
                verGetter = ResultSetGetter.getGetter(Integer.class);
                Builder b = getBuilder();
                sq.addProperty(new PropertyExpression(b, vp));
            }        
            
            if (getSubTypeProperty() != null) {
                addPropertyToQuery(sq, getSubTypeProperty());
            }
            rs = sq.executeQuery(pConnection);

            int idx = 0;
            int endingIndex = pOptions.getEndingIndex();
            int startingIndex = pOptions.getStartingIndex();
            GSAId id;
            Object idvals[];
            ResultSetGetter[] getters = getIdGetters();
            int colNum;
            int idColCnt = getPrimaryTable().getIdColumnCount();
            
            // Rows are counted from zero; with startingIndex 10 and endingIndex 20, rows 10 to 19
            // are kept, ten items. An endingIndex of -1 means no upper bound.
            while (rs.next() && (endingIndex == -1 || idx < endingIndex)) {
                // Skipped rows still advance idx, so the ending bound counts them too.
                if (startingIndex > idx++)
                    continue;
                // Result columns are read in the order they were added to the query: id columns
                // first, then the version column, then the subtype column. Adding another property
                // ahead of these would shift every later column.
                colNum = 1;
                //generate an id for this item
                idvals = new Object[idColCnt];

                // colNum is incremented inside the getter call, so after this loop it already
                // points at the first column past the id.
                while(colNum <= idColCnt) {
                    //create an array for the composite key.
                    idvals[colNum-1] = getters[colNum-1].getObject(rs, colNum++);
                }
                id = generateGSAId(idvals);

                GSAItem item = createItem(id, false, null);
                
                if (vp != null) {
                    // The version column comes straight after the id columns because the version
                    // property is added to the query before the subtype property.
                    Integer version = (Integer)verGetter.getObject(rs,colNum++);
                    item.setCurrentProperty(vp, version);
                }

                if (getSubTypeProperty() != null) {
                    // get subtype info from rs and put into item
                    ResultSetGetter[] subgetters = getSubTypeProperty().getResultSetGetters();
                    // Only the first subtype getter is read, so the subtype is assumed to occupy a
                    // single column.
                    Object rawTypeCode = subgetters[0].getObject(rs, colNum++);
                    Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
                    GSAItemDescriptor subType = null;
                    // If the code does not map to a known subtype, the item keeps this descriptor
                    // as its type.
                    if (getTypeDescriptorMap() != null &&
                        typeKey != null) {
                        subType = (GSAItemDescriptor) getTypeDescriptorMap().get(typeKey);
                        if (subType != null) {
                            item.setItemDescriptor(subType);
                        }
                    }
                }
                items.add(item);
            } // end while
            
        } finally {
            // Free all other resources associated with this query.
            close(rs, sq, null);
        }

        int numItems  = items.size();
        // No rows yields null rather than an empty array; loadQueryCache stores that null as the
        // entry's items.
        if (numItems == 0)
            return null;

        GSAItem[] answer = new GSAItem[numItems];

        //Check the cache for existing item
        //And, put new items into the cache
        
        int k = 0;
        for (Iterator i = items.iterator();  i.hasNext() && k < numItems; ) {
            GSAItem item = (GSAItem) i.next();
            String id = item.getInternalId();
            
            // An item already in the cache wins over the freshly built one, so callers holding the
            // cached instance see the same object in the query result.
            GSAItem cachedItem = pItemCache.getItem(id, true);
            if (cachedItem != null)
                item = cachedItem;
            else
                pItemCache.putItem(id, item);
            answer[k++] = item;
        } 
        // end for

        return answer;

    }
    //----------------------------------------------------------------
    /**
     * Returns the key for getTypeDescriptorMap
     */
    public Object getTypeDescriptorMapKey (Object pRawType) {
        if (pRawType == null)
            return null;
        //convert raw type value to type property value
        Object type = null;
        // Enum subtypes store either an integer code or a raw value, which is converted to the
        // enum value before it is used as a key.
        if (getSubTypeProperty() != null &&
            getSubTypeProperty() instanceof EnumPropertyDescriptor) {
            //converted used code
            EnumPropertyDescriptor subTypeProp = (EnumPropertyDescriptor) getSubTypeProperty();

            if (subTypeProp.getUseCodeForValue()) {
                // With codes in use, pRawType must be an Integer, or this cast throws.
                type = subTypeProp.convertCodeToValue((Integer)pRawType);
            } else {
                type = subTypeProp.rawToReal(pRawType);
            }
        } else 
        type = pRawType;
        //fall back to the raw value when there is no converted value
        if (type == null)
            return pRawType;
        // The property editor turns the text of the value back into the object type used as keys
        // in the type descriptor map.
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        //This is necessary to convert strings to objects
        p.setAsText(type.toString());
        Object typeKey = p.getValue();
        return typeKey;
    }

    /**
     * Takes all of the sort properties and looks for properties that
     * are derived; if SortDirectives is null, return false
     */
    public boolean containsDerivedSortProperties(SortDirectives pDirectives) {
        if (pDirectives == null)
            return false;
        for (int i = 0; i < pDirectives.getNumDirectives(); i++) {
            SortDirective directive = pDirectives.getDirective(i);
            // Null directives are skipped; the first derived sort property found returns true.
            if (directive != null) {
                RepositoryPropertyDescriptor rpd =
                    Utils.getPropertyDescriptor(directive.getSortProperty(), this);
                if (rpd != null && rpd.isDerived()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    //---------------------------------------------------------------------------

    private Map loadItems(List pIds, DataSource pDataSource)
        throws SQLException
    {
        if (isLoggingDebug())
            logDebug("loadItems<" + getItemDescriptorName() + "> " + pIds);
        // An empty or null id list returns null instead of an empty map, without opening a
        // connection.
        if (pIds == null || pIds.size() == 0)
            return null;
        int num = pIds.size();
        Map answer = createSizedMap(num);
        Connection c = null;
        try {
            c = pDataSource.getConnection();
            try {
                getPersistentItems(pIds, answer, c, false);
            } catch (RepositoryException re) {
                // Only the exception's text is carried over into the SQLException.
                throw new SQLException(re.toString());
            }
        }
        finally {
            close(c);
        }
        return answer;
    }

    //---------------------------------------------------------------------------

    protected Map createSizedMap(int pExpectedSize)
    {
        // Up to 15 entries use a TreeMap, so the bucketed HashMap sizes below apply only to larger
        // batches.
        if (pExpectedSize <= sLargestTreeMapSize)
            return new TreeMap();

        float loadFactor = 0.9f;
        // 100 expected entries give 111 at load factor 0.9, so the first size above it, 128, is
        // chosen; exactly 128 entries give 142 and therefore 256.
        int minCapacity = (int) (pExpectedSize/loadFactor);
        int numSizes = sHashSizes.length;
        // The comparison is strict, so a minCapacity equal to a table size moves up to the next
        // size.
        for (int i = 0; i < numSizes; i++)
            if (minCapacity < sHashSizes[i])
                return new HashMap(sHashSizes[i]);

        // A minCapacity of 65536 or more (about 58983 entries or more) gets the largest size,
        // 65536, even if that is more than the load factor wants.
        return new HashMap(sHashSizes[numSizes-1]);
    }

    //---------------------------------------------------------------------------

    /**
     * Dump the current state of the caches for this item descriptor.  This is not for external use.
     */
    public String dumpCaches() {
        StringBuffer b = new StringBuffer();
        b.append("Desc: " + getItemDescriptorName() + " mItemCache: ");
        // Each cache prints null when absent; the null item map prints disabled when it is null.
        if (mItemCache == null) {
            b.append("null");
        } else {
            b.append( mItemCache.dump() );
        }
        b.append("\nOnDeckItemCache: ");
        if (mOnDeckItemCache == null) {
            b.append("null");
        } else {
            b.append( mOnDeckItemCache.dump() );
        }
        b.append("\nNullItemCache: ");
        if (mNullItems == null) {
            b.append("disabled");
        } else {
            b.append(mNullItems.toString());
        }
        return b.toString();
    }

    public List getCachedItemIds(){
        // Descriptors without an item cache, such as subtypes, return null here rather than an
        // empty list.
        if(mItemCache == null)return null;
        return mItemCache.getItemIds();
    }
    
    private void writeObject(ObjectOutputStream pStream) throws IOException {
        // Descriptors are rebuilt before default serialization so the written fields reflect
        // pending property changes; the transient caches and lock are not written.
        if (propertiesHaveChanged())
            rebuildPropertyDescriptors();
        pStream.defaultWriteObject();
    }

    //----------------------------------------------------------------
    /** Property dependences are used to determine the order in which
     *    to delete a list of items. We compute the dependency closure
     *    of this descriptor - excluding itself. If our closure
     *    contains pDesc then return true otherwise false.
     *    If pRequired is set to true then we return true if our closure
     *    contains a chain of required properties that gets us back to pDesc.
     *    There is, by definition, always a dependency between a super-type and its base-type.
     */
    
    public boolean dependsOn(GSAItemDescriptor pDesc, boolean pRequired) {
        // Cycles and infinte recursion are flagged as having no dependencies
        return dependsOn(pDesc, new ArrayList(), pRequired);
    }

    //----------------------------------------------------------------
    /** Property dependences are used to determine the order in which
     *    to delete a list of items. We compute the dependency closure
     *    of this descriptor - excluding itself.  pVisited is the list of
     *    descriptors that have already been seen - this makes the
     *    algorithm non-infinite-looping.
     * Calculate the dependency closure for a GSAItemDescriptor. Only required
     * dependencies are traversed if pRequired is true.
     */
    boolean dependsOn(GSAItemDescriptor pDesc, List pVisited, boolean pRequired) {
        // A descriptor is never reported as depending on itself.
        if (pDesc == this)
            return false;

        // Hitting a descriptor already on the current path counts as no dependency, which stops
        // recursion on cycles.
        if (pVisited.contains(this)) {
            // have already seen this desciptor.

            // Note: cycles should never return a positive dependency.  It
            // can cause two descriptors to have a dependency on each other,
            // which will cause an endless recursive loop and eventually stack
            // overflow.
            return false;
        }
        DynamicPropertyDescriptor[] pds = getPropertyDescriptors();

        //If we don't have any property descriptors, we aren't part of the
        //chain, so return false
        if (pds == null) 
          return false;

        // Consider super type descriptors.
        // Since an item inherits all the properties and their subtypes,
        // the derived item cannot be deleted before the super item.

        if (pDesc.getSuperTypeDescriptor() != null) {
            // The root and direct super type are the only supertypes checked; deeper intermediate
            // ancestors are reached only through property references.
            GSAItemDescriptor rootDescriptor = pDesc.getRootDescriptor();
            GSAItemDescriptor superDescriptor = pDesc.getSuperTypeDescriptor();
            if ((this == rootDescriptor) || (this == superDescriptor)) {
                return true;
            }
        }

        // pVisited holds only the current path; the removal in finally lets other branches visit
        // the same descriptor again.
        pVisited.add(this);

        try {
            //Go through all the property values and see if there is an item descriptor w/type this
            for (int i = 0; i < pds.length; i++) {
                RepositoryPropertyDescriptor rp = 
                    (RepositoryPropertyDescriptor)pds[i];
                RepositoryItemDescriptor refid = rp.getPropertyItemDescriptor();
                // fall back to the component item descriptor
                if (refid == null) {
                  // Collection and array properties are followed through their component item
                  // descriptor.
                  refid = rp.getComponentItemDescriptor();
                }
                
                //If we are doing required dependencies then only look at properties that
                //are required.
                if (refid instanceof GSAItemDescriptor) {
                    // With pRequired set, only properties that isRequired accepts are followed.
                    if (pRequired == false || isRequired(rp)) {
                        // A direct dependency also requires both descriptors to be in the same
                        // repository.
                        if ((refid.getRepository() == pDesc.getRepository())
                            && refid.areInstances(pDesc))
                        {
                          // Direct dependency.
                          return true;
                        }
                        else if (dependsOn((GSAItemDescriptor)refid, pVisited, pRequired)) {
                            // Indirect dependency.
                            return true;
                        }
                    }
                }
            } //end for
        } finally {
            pVisited.remove(this);
        } //end of try/finally

        //No dependencies have been found, return false
        return false;
    }

    // ------------------------------------------------------------
    /** Is a property required for the cascade work to occur? */
    static boolean isRequired(RepositoryPropertyDescriptor pProp)
    {
      // A property counts as required if it is marked required, cascades on insert, or has the
      // notnull attribute set to true, ignoring case.
      return (pProp.isRequired()
              || pProp.getCascadeInsert()
              || (pProp.getValue("notnull") != null 
                  && pProp.getValue("notnull").toString().equalsIgnoreCase("true")));
    }
    //----------------------------------------------------------------
    /**
     * Generate a GSA Id from the values of a composite key.
     */
    
    public GSAId generateGSAId(CompositeKey pValue){
        // A composite key is turned into an id from its values, the same way an array of them is.
        return generateGSAId(pValue.getValues());
    }

    /**
     * Trap attempts to create a GSA Id based on an array
     */

    public GSAId generateGSAId(Object pValue){
         // Arrays go to the array overload so each element becomes part of a composite id; any
         // other value, including null, becomes a single-value id.
         if(pValue != null && pValue.getClass().isArray()){
             //If it's an array, generate the correct Id
             return generateGSAId((Object[])pValue);
         }
         return new SingleValueGSAId(pValue);
    }

	static {
    // -------------------------------------
    // Customizing our Supported Queries
    // -------------------------------------
    // ElementAt, IndexOf and count query expressions are not supported.
    SUPPORTED_QUERIES.setElementAtQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
    // Also tell the Repository that IncludesAll queries are not supported.
    SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
    // Tell the Repository that TextSearchQuerys are supported.
    SUPPORTED_QUERIES.setTextSearchQuerySupported(true);
    // Tell the Repository that IncludesItemQueries are supported.
    SUPPORTED_QUERIES.setIncludesItemQuerySupported(true);
    // Tell the Repository that ReferencedByQueries are supported.
    SUPPORTED_QUERIES.setReferencedByQuerySupported(true);
			// Pattern match queries may ignore case.
			SUPPORTED_QUERIES.setPatternMatchIgnoreCaseSupported(true);
	}

	/**
	 * Set of ReciprocalPropertyRelations.
	 */
	Set mReciprocalPropertyRelations = new HashSet ();

	/**
	 * Asks to create appropriate <code>GSAId</code>.
	 *
	 * @param pValues ID value elements
	 * @param pRemoveNulls true to remove incomplete ids
	 * @return null if the id is incomplete and pRemoveNulls is true
	 * @see #setItemDescriptorType
	 */
	public GSAId generateGSAId(Object[] pValues, boolean pRemoveNulls) {
		GSAId id = generateGSAId(pValues);


		// Null only when pValues was null. Every non-null array yields an id.
		if (id == null) {

			return null;
		}

		if (pRemoveNulls) {
			// An incomplete id is dropped only on request. Otherwise it is returned as built.
			if (Utils.isIncompleteId(id)) {

				return null;
			}
		}

		return id;
	}

	/**
	 * Asks to create appropriate <code>GSAId</code>.
	 *
	 * @param pValues property values
	 * @return appropriate <code>GSAId</code> subclass instance
	 * @see #setItemDescriptorType
	 */
	public GSAId generateGSAId(Object[] pValues) {
		if (pValues == null) {

			return null;
		}

		GSAId gid;
		// Arity picks the id class. A single value needs no separator. Zero or four or more values
		// fall to MultiValueGSAId.
		switch (pValues.length) {
		case 1 :
            gid = new SingleValueGSAId(pValues[0]);
			break;
		case 2 :
			gid = new DoubleValueGSAId(pValues, getIdSeparator());
			break;
		case 3 :
			gid = new TripleValueGSAId(pValues, getIdSeparator());
			break;
		default :
			gid = new MultiValueGSAId(pValues, getIdSeparator());
			break;
		}

		return gid;
	}

	/**
	 * Checks if a Map contains only null data, like GSAPropertyMap
	 *
	 * @param pValues to analyze
	 * @return true if all values in pValues are null
	 */
	private boolean isAllPropertyValuesNull(Map pValues) {
		boolean allNull = true;
		for (Iterator iterValues = pValues.values().iterator(); iterValues.hasNext();) {
			Object value = iterValues.next();
			// GSAItem.NULL_OBJECT counts as null here. An empty map yields true.
			if (value != null && value != GSAItem.NULL_OBJECT) {
				allNull = false;
				break;
			}
		}

		return allNull;
	}

	/**
	 * @see #generateGSAId
	 * @param pGSAId
	 * @param pType
	 * @return pGSAId set by itemDescriptor belonging to typeDescriptor
	 */
	public GSAId setItemDescriptorType(GSAId pGSAId, Object pType) {
		GSAItemDescriptor gsaItemDesc = null;
		// Falls back to this descriptor when there is no type map, no type, or no entry for the
		// type.
		if (getTypeDescriptorMap() != null && pType != null) {
			gsaItemDesc =
				(GSAItemDescriptor) getTypeDescriptorMap().get(pType);
		}
		if (gsaItemDesc == null) {
			gsaItemDesc = this;
		}
		// The id passed in is changed in place and returned. Any other GSAId subclass passes
		// through unchanged.
		if (pGSAId instanceof SingleValueGSAId) {
			((SingleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
		} else
			if (pGSAId instanceof DoubleValueGSAId) {
				((DoubleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
			} else
				if (pGSAId instanceof TripleValueGSAId) {
					((TripleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
				} else
					if (pGSAId instanceof MultiValueGSAId) {
						((MultiValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
					}

		return pGSAId;
	}

	//---------------------------------------
	// Composite Key Support
	//---------------------------------------
  /**
   * Returns true if the primary table has more than one id column.
   */
	public boolean hasCompositeKey() {
		Table pri = getPrimaryTable();
		// With no primary table the key is never composite.
		if (pri == null) {
			return false;
		}
		// Two or more id columns make the key composite.
		return pri.getIdColumnCount() > 1;
	}

  /**
   * Joins the id values with the id separator; their count must match the
   * number of id columns of the primary table.
   */
	public String encodeCompositeKey(String[] pIdValues)
		throws RepositoryException {
		Table pri = getPrimaryTable();
		// Without a primary table, exactly one id value is expected.
		int idColCnt = 1;
		if (pri != null) {
			idColCnt = pri.getIdColumnCount();
		}
		// A null array or a wrong count is rejected before anything is joined.
		if (pIdValues == null || pIdValues.length != idColCnt) {
			throw new RepositoryException(format("ERR_INVALID_KEY_VALUES", getItemDescriptorName()));
		}
		StringBuffer tmp = new StringBuffer();
		// Values are joined in column order. With separator ":" the values {"a", "b"} give "a:b".
		// A null element is appended as the text "null".
		for (int i = 0; i < pIdValues.length; i++) {
			if (i > 0) {
				tmp.append(getIdSeparator());
			}
			tmp.append(pIdValues[i]);
		}
		return tmp.toString();
	}

	//---------------------------------------
	/**
	 * Determines if remove-nulls may be used for this item descriptor within an update call.
	 *
	 * @param pItem the item that we are performing the update on
	 * @return false if the item is no GSAItem; the version descriptor wrapper's answer if
	 * there is one; otherwise true if the item's item descriptor is this one
	 * @throws RepositoryException if the version descriptor wrapper fails
	 */
	public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem)
		throws RepositoryException {
		if (!(pItem instanceof GSAItem))
			return false;
		// A version descriptor wrapper, when present, decides on its own, and the item's own
		// descriptor is not consulted.
		if (getVersionDescriptorWrapper() != null) {
			return getVersionDescriptorWrapper().allowRemoveNullsUpdate(pItem);
		}
      
      // Requires the item's descriptor to equal this one, so an item whose descriptor is a
      // different subtype gets false.
      return ((GSAItem)pItem).getGSAItemDescriptor().equals(this);
	}


	/**
	 * True if cache references are made by id.
	 */
	boolean mHasCacheReferencesById = false;

	/**
	 * Setter for mHasCacheReferencesById
	 */
	public void setHasCacheReferencesById(boolean pVal) {
		mHasCacheReferencesById = pVal;
	}

	/**
	 * Getter for mHasCacheReferencesById
	 */
	public boolean getHasCacheReferencesById() {
		return mHasCacheReferencesById;
	}

	/**
	 * Removes an entry from the nullItems Map
	 * @param id - the GSAId to remove
	 */
	protected void removeNullItem(GSAId id) {
		// Only touches the null item map when null items are cached. Otherwise the call does
		// nothing.
		if (mCacheNullItems) {
			getNullItems().remove(id);
		}
	}
	
		/**
		 * Flag for the update transaction warning when the update method was not called.
		 */
		transient boolean mUpdateTransactionWarningForNotMethodCalled = false;
	

		/**
		 * Sets the update transaction warning flag.
		 */
	public void setUpdateTransactionWarningForNotMethodCalled(boolean pUpdateTransactionWarningForNotMethodCalled) {
		mUpdateTransactionWarningForNotMethodCalled = pUpdateTransactionWarningForNotMethodCalled;
	}

		/**
		 * Returns the update transaction warning flag.
		 */
	public boolean isUpdateTransactionWarningForNotMethodCalled() {
		return mUpdateTransactionWarningForNotMethodCalled;
	}

  /**
   * Bundles an item with its transaction state and ids.
   */
	static public class ItemRefList {
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		public GSAItem item;
		public ItemTransactionState state;
		public Object[] ids;
		public ItemRefList(GSAItem pItem, ItemTransactionState pState, Object[] pIds) {
			item = pItem;
			state = pState;
			ids = pIds;
		}
	}

	//------------------------------------------------------------------------------------------
	// CLASS: ReciprocalPropertyRelation
	//------------------------------------------------------------------------------------------
	/**
	 * Pairs a property owned by this item descriptor with its reciprocal property
	 * on another item descriptor.
	 */
	class ReciprocalPropertyRelation
		implements Serializable {
		/**
		 * @internal
		 */
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		private GSAPropertyDescriptor mOwnedProperty;
		private GSAPropertyDescriptor mReciprocalProperty;
		private GSAItemDescriptor mReciprocalItemDescriptor;

		/**
		 * Constructor for ReciprocalPropertyRelation class.
		 * @param pOwnedProperty the property owned by this descriptor
		 * @param pReciprocalProperty the reciprocal property; its item descriptor becomes the
		 * reciprocal item descriptor
		 */
		public ReciprocalPropertyRelation(GSAPropertyDescriptor pOwnedProperty, GSAPropertyDescriptor pReciprocalProperty) {
			mOwnedProperty = pOwnedProperty;
			mReciprocalProperty = pReciprocalProperty;
			// The reciprocal property's item descriptor must be a GSAItemDescriptor, or this cast
			// throws ClassCastException.
			mReciprocalItemDescriptor = (GSAItemDescriptor) pReciprocalProperty.getItemDescriptor();
		}

		/**
		 * Getter for property ownedProperty.
		 * @return Value of property ownedProperty.
		 */
		public GSAPropertyDescriptor getOwnedProperty() {
			return mOwnedProperty;
		}

		/**
		 * Getter for property reciprocalProperty.
		 * @return Value of property pReciprocalProperty.
		 */
		public GSAPropertyDescriptor getReciprocalProperty() {
			return mReciprocalProperty;
		}

		/**
		 * Getter for property reciprocalItemDescriptor.
		 * @return Value of property reciprocalItemDescriptor.
		 */
		public GSAItemDescriptor getReciprocalItemDescriptor() {
			return mReciprocalItemDescriptor;
		}

		/**
		 * @internal
		 */
		public boolean equals(Object pObj) {
			if (!(pObj instanceof ReciprocalPropertyRelation))
				return false;
			// Comparing hash codes first also makes the reciprocal item descriptor's name count
			// toward equality, since the field checks below compare only the two properties.
			if (pObj.hashCode() != hashCode())
				return false;
			ReciprocalPropertyRelation other = (ReciprocalPropertyRelation) pObj;
			if (!mOwnedProperty.equals(other.mOwnedProperty))
				return false;
			if (!mReciprocalProperty.equals(other.mReciprocalProperty))
				return false;
			return true;
		}

		/**
		 * @internal
		 */
		public int hashCode() {
			// Built only from names, so equal relations hash alike. Owned property "x", reciprocal
			// "y" on descriptor "z" gives "x:y:z".
			String check =
				mOwnedProperty.getName()
					+ ":"
					+ mReciprocalProperty.getName()
					+ ":"
					+ mReciprocalItemDescriptor.getItemDescriptorName();
			return check.hashCode();
		}

		/**
		 * The toString
		 */
		String mString = null;
		/**
		 * @internal
		 */
		public String toString() {
			// Computed once and kept. The three fields are set only in the constructor, so the
			// cached text stays accurate.
			if (mString == null) {
				StringBuffer buff = new StringBuffer();
				buff.append(" OwnedProperty=");
				buff.append(mOwnedProperty.getName());
				buff.append(" ReciprocalProperty=");
				buff.append(mReciprocalProperty.getName());
				buff.append(" ReciprocalItemDescriptor=");
				buff.append(mReciprocalItemDescriptor.getItemDescriptorName());
				mString = buff.toString();
			}
			return mString;
		}

	}

	/**
	 * Adds a relation between a property of this item descriptor and its
	 * reciprocal property on another item descriptor.
	 *
	 * @param pOwnedProperty the property owned by this item descriptor
	 * @param pReciprocalProperty the reciprocal property
	 */
	public void addReciprocalPropertyRelation(GSAPropertyDescriptor pOwnedProperty, GSAPropertyDescriptor pReciprocalProperty) {
		ReciprocalPropertyRelation rpr = new ReciprocalPropertyRelation(pOwnedProperty, pReciprocalProperty);
		// The set drops a relation equal to one already added, so registering the same pair twice
		// keeps a single entry.
		mReciprocalPropertyRelations.add(rpr);
	}

	/**
	 * Asks if a property has reciprocal properties
	 *
	 * @param pOwnedProperty the property to check for
	 * @return reciprocal properties; null if none found
	 */
	public GSAPropertyDescriptor[] getReciprocalProperties(GSAPropertyDescriptor pOwnedProperty) {
		Iterator iter = mReciprocalPropertyRelations.iterator();
		List reciprocalProperties = new ArrayList();
		while (iter.hasNext()) {
			ReciprocalPropertyRelation rpr = (ReciprocalPropertyRelation) iter.next();
			RepositoryPropertyDescriptor p = rpr.getOwnedProperty();
			// Matching is by property name, so a different descriptor object with the same name
			// also matches.
			if (p.getName().equals(pOwnedProperty.getName())) {
				reciprocalProperties.add(rpr.getReciprocalProperty());
			}
		}
		// Callers get null rather than an empty array when nothing matches, and must check for it.
		if (!reciprocalProperties.isEmpty()) {
			return (GSAPropertyDescriptor[])reciprocalProperties.toArray(new GSAPropertyDescriptor[reciprocalProperties.size()]);
		}
		return null;
	}


	/**
	 * Returns the reciprocal property of a property on the given item descriptor
	 *
	 * @param pOwnedProperty property
	 * @param pReciprocalItemDescriptor the reciprocal item descriptor
	 * @return the reciprocal property; null if none found
	 */
	public GSAPropertyDescriptor getReciprocalPropertyForItemDescriptor(GSAPropertyDescriptor pOwnedProperty, GSAItemDescriptor pReciprocalItemDescriptor) {
		Iterator iter = mReciprocalPropertyRelations.iterator();
		while (iter.hasNext()) {
			ReciprocalPropertyRelation rpr = (ReciprocalPropertyRelation) iter.next();
			RepositoryPropertyDescriptor p = rpr.getOwnedProperty();
			if (p.getName().equals(pOwnedProperty.getName())) {
				// Returns the first relation whose owned property name and reciprocal descriptor
				// name both match. Set iteration order is not fixed, so which one wins among
				// several matches is not guaranteed.
				if (rpr.getReciprocalItemDescriptor().getItemDescriptorName().equals(pReciprocalItemDescriptor.getItemDescriptorName())) {
					return rpr.getReciprocalProperty();
				}
			}
		}
		return null;
	}




}
