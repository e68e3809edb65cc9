package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.xml.BeanParameter;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MembershipContext;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.query.QueryCache;
import atg.repository.query.SupportedQueries;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.util.CurrentDate;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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




}
