package atg.repository.query;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryViewImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>The <b>QueryDependency</b> class captures information about
 * item-descriptors and properties that the query is dependent upon.
 * In order to determine whether a query can be cached, we need to
 * know what item-descriptor the query is dependent on. Once we've
 * determined that, we need to know what properties the query is
 * dependent on. Armed with this information, we can then determine
 * whether a query should be cached or not. Moreover, we can
 * determine when to invalidate a query based upon things that
 * modify the properties that the query is dependent upon.</p>
 *<p>
 * For example, suppose we have a query "size=medium". In this case,
 * the entry is dependent on the property "size". Therefore, we must
 * invalidate the associated cache entry if the value of size for this
 * item is modified.
 *<p>
 * But what happens if the query involves an OR expression? For example,
 * "size=medium OR color=blue". In this case, the entry is dependent on
 * both the "size" and "color" properties. Therefore, if we modify either,
 * we must invalidate the associated cache entry.
 *<p>
 * And how about whether or not the query is cacheable. Consider a query
 * "size=medium". If the size property is cacheable, then we can cache
 * the query. But if the size property is not cacheable, then if the value
 * of size is modified for some item, the cache can not be invalidated.
 *</p>
 */

public class QueryDependency implements PropertiesChangedListener
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryDependency.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------
  ItemDescriptorImpl mItemDescriptor;

  /**
   * Sets the query's target item descriptor.
   */
  public void
  setItemDescriptor (ItemDescriptorImpl pItemDescriptor){
    mItemDescriptor = pItemDescriptor;
  }

  /**
   * Returns the query's target item descriptor.
   */
  public ItemDescriptorImpl
  getItemDescriptor (){
    return mItemDescriptor;
  }

  RepositoryViewImpl mRepositoryView;

  /**
   * Sets the value of the repositoryView property.
   * @param pRepositoryView the repository view
   */
  public void setRepositoryView(RepositoryViewImpl pRepositoryView) {
    mRepositoryView = pRepositoryView;
  }

  /**
   * Gets the value of the repositoryView property.
   */
  public RepositoryViewImpl
  getRepositoryView (){
    return mRepositoryView;
  }

  /**
   * mCheckedProperties records that canCacheProperties has run for the current property set. Every
   * setter that changes the set clears it, so the next isCacheable checks again.
   */
  boolean mCacheable = true;
  boolean mCheckedProperties = false;

  //---------------------------------------------------------------------------
  // Property: cacheable
  //---------------------------------------------------------------------------
  /**
   * This property indicates whether the cache is cacheable or not.
   * The implication of this property not being cacheable has
   * serious implications for the cache -- it implies that the cache
   * can not be invalidated. Therefore, if we have a single cache
   * entry in the cache which can not be cached, then the entire
   * cache can no longer be cached.
   */
  public void
  setCacheable (boolean pCacheable){
    // Setting true lets isCacheable recheck the properties. Setting false skips the check, since
    // isCacheable only checks while mCacheable is true.
    mCacheable = pCacheable;
    mCheckedProperties = false;
  }

  /**
   * This property indicates whether the cache is cacheable or not.
   * The implication of this property not being cacheable has
   * serious implications for the cache -- it implies that the cache
   * can not be invalidated. Therefore, if we have a single cache
   * entry in the cache which can not be cached, then the entire
   * cache can no longer be cached.
   */
  public boolean
  isCacheable (){
    // The property check runs at most once per change of the property set. A failed check sets
    // mCacheable to false, and it stays false until setCacheable(true) is called, even if the
    // properties change later.
    if (mCacheable && !mCheckedProperties) {
      boolean canCacheProperties = canCacheProperties ();
      if (!canCacheProperties)
        mCacheable = false;
      mCheckedProperties = true;
    }

    return mCacheable;
  }

  //---------------------------------------------------------------------------
  // method: canCacheProperties
  //---------------------------------------------------------------------------
  /**
   * This method checks all of the properties that this query depends
   * upon. If any are not cacheable, then a value of false is returned.
   *
   * @return <b>false</b> if any of the properties that this query is dependent
   * upon are not cacheable, <b>true</b> otherwise.
   */
  boolean
  canCacheProperties (){
    DynamicPropertyDescriptor [] descs;
    Collection checkProperties;
    int i;
    // If this query depends on all properties, then we use
    // the property descriptors of the target item descriptor.
    // Otherwise, we use the list of queried properties.
    if (getAllProperties ()){
      // With allProperties, every property descriptor of the target item descriptor is checked, so
      // the item descriptor must be set.
      checkProperties = new ArrayList (25);
      descs = getItemDescriptor ().getPropertyDescriptors ();
      for (i = 0; i < descs.length; ++i)
        checkProperties.add (descs[i]);
    } else {
      checkProperties = mProperties;
    }
    // Tracking no properties at all counts as cacheable.
    if (checkProperties == null)
      return true;
    // Iterate over the properties that we need to examine.
    Iterator propIter = checkProperties.iterator();
    while (propIter.hasNext()){
      Object propObj = propIter.next ();
      // Entries that are not repository property descriptors cannot make the query uncacheable.
      if (!(propObj instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor prop =
        (RepositoryPropertyDescriptor)propObj;
      if (!prop.isCacheable ()){
        return false;
      }
    }
    // If we got here then -- all the properties are cacheable.
    return true;
  }

  //---------------------------------------------------------------------------
  // property: allProperties
  //---------------------------------------------------------------------------
  /**
   * This property tells whether the query depends on all properties
   * of the item descriptor. This property is mutually exclusive with
   * the property properties.
   */
  boolean mAllProperties = false;
  List mProperties;
  public void
  setAllProperties (boolean pAllProperties){
    mAllProperties = pAllProperties;
    // Switching to all properties drops the list, and switching back does not restore it.
    if (pAllProperties)
      mProperties = null;
    mCheckedProperties = false;
  }

  public boolean
  getAllProperties (){
    return mAllProperties;
  }

  //---------------------------------------------------------------------------
  // property: properties
  //---------------------------------------------------------------------------
  /**
   * This property returns the set of properties that are affected
   * by this query. This property is mutually exclusive with the
   * property allProperties.
   */

  public void
  setProperties (List pProperties){
    mProperties = pProperties;
    mCheckedProperties = false;
  }

  /**
   * This property returns the set of properties that are affected
   * by this query. This property is mutually exclusive with the
   * property allProperties.
   */
  public List
  getProperties  (){
    return mProperties;
  }

  //---------------------------------------------------------------------------
  // method: addProperty
  //---------------------------------------------------------------------------
  /**
   * This method adds the property to the set of properties that
   * are being tracked by this query depedency.
   *
   * @param pProperty the property to add.
   */
  public synchronized void addProperty
    (RepositoryPropertyDescriptor pProperty)
  {
    // Ignored while all properties are tracked, since those already cover every property.
    if (mAllProperties)
      return;
    if (mProperties == null)
      mProperties = new ArrayList (7);
    mProperties.add (pProperty);
    mCheckedProperties = false;
  }

  //---------------------------------------------------------------------------
  // method: addProperty
  //---------------------------------------------------------------------------
  /**
   * This method adds a property to a list of query dependencies. If
   * the list of query dependencies already contains
   * one for the specified item descriptor, then the property is
   * added to it. Otherwise, a new query dependency instance is
   * created and added to the list.
   *
   * @param pList       the list to add the associated query dependency to.
   * @param pImpl       the item descriptor.
   * @param pProperty   the property to add.
   */
  public void addProperty
    (List pList, ItemDescriptorImpl pImpl,
      RepositoryPropertyDescriptor pProperty)
  {
    // Looks in pList for a dependency whose item descriptor is the same object as pImpl and uses
    // the first one found. A list built only through here therefore holds at most one dependency
    // per item descriptor. This instance's own fields are neither read nor changed.
    int i, size;
    QueryDependency qd = null, nqd;
    size = pList.size ();
    for (i = 0; i < size; ++i){
      nqd = (QueryDependency)pList.get (i);
      if (nqd.getItemDescriptor () == pImpl){
        qd = nqd;
        break;
      }
    }
    if (qd == null){
      // The new dependency has no repository view yet, and one must be set before
      // invalidateEntries can run.
      qd = new QueryDependency (pImpl);
      pList.add (qd);
    }
    qd.addProperty (pProperty);
  }

  //---------------------------------------------------------------------------
  // property: inUse
  // This is a utility property that we use when we register dependencies.
  // It isn't part of the actual query dependency.
  //---------------------------------------------------------------------------
  /**
   * Tells whether this query dependency is currently in use.
   */
  boolean mInUse;

  /**
   * Sets the query dependency inUse property.
   * @param pInUse whether this query dependency is in use or not
   */
  public void setInUse (boolean pInUse)
  {
    // Not part of equals or hashCode.
    mInUse = pInUse;
  }

  /**
   * Tells whether this query dependency is currently in use.
   */
  public boolean isInUse()
  {
    return mInUse;
  }

  //---------------------------------------------------------------------------
  // property: queryCacheEntries
  // This is a utility property that we use when we register dependencies.
  // It isn't part of the actual query dependency.
  //---------------------------------------------------------------------------
  /**
   * A link back to the cache entries that this query dependency is
   * involved with. This is used to ensure that we correctly invalidate
   * results when they are invalidated. It is used in registering
   * dependencies.
   */
  Set mQueryCacheEntries = new HashSet ();
  /**
   * The live set is returned, so callers share it with this dependency.
   */
  public Set getQueryCacheEntries (){
   return mQueryCacheEntries;
  }

  //---------------------------------------------------------------------------
  // method: propertiesChanged
  //---------------------------------------------------------------------------
  /**
   * Invalidates the associated cache entries if any of the properties
   * this query depends upon changed.
   *
   * @param pEvent the event to be processed.
   */

  public void propertiesChanged (PropertiesChangedEvent pEvent)
  {
    int i, size;
    Map changed = pEvent.getProperties ();
    List queryList = getProperties ();
    // An event without a property map, or a dependency on all properties, invalidates without
    // looking further.
    if (changed == null || getAllProperties ()){
      invalidateEntries ();
      return;
    }
    if (queryList == null)
      return;
    size = queryList.size ();
    for (i = 0; i < size; ++i){
      // A tracked property descriptor that is a key of the changed map is enough to invalidate.
      if (changed.containsKey (queryList.get(i))){
        invalidateEntries ();
        return;
      }
    }
    return;
  }

  //---------------------------------------------------------------------------
  // method: QueryDependency
  //---------------------------------------------------------------------------
  /**
   * This constructor is used to create a query dependency.
   *
   * @param pItemDescriptor the item-descriptor for the query.
   */

  public QueryDependency (ItemDescriptorImpl pItemDescriptor)
  {
    setItemDescriptor (pItemDescriptor);
  }

  //---------------------------------------------------------------------------
  // method: invalidateEntries
  //---------------------------------------------------------------------------
  /**
   * This method is used to invalidate the cache entries associated
   * with this query dependency.
   */
  synchronized void
  invalidateEntries (){
    // Invalidation is handed to the repository view, which receives this dependency, so the view
    // must be set.
    getRepositoryView ().removeQueryDependency (this);
  }

  //---------------------------------------------------------------------------
  // method: equals
  //---------------------------------------------------------------------------
  /**
   * This method tests whether this query dependency is the same as the
   * one being passed in. We must implement this so that we can put
   * these as keys in the hashtable in the repository.
   *
   * <p>We check the item-descriptor and the properties. Everything else is
   * enforced at the level of the repository.
   *
   * @param  pObject the object to compare.
   * @return true or false.
   */

  public boolean equals (Object pObject)
  {
    QueryDependency p2 = null;
    List prop1, prop2;
    // Requires an exact class match, so a subclass instance is never equal to this one.
    if (pObject == null || !(pObject.getClass ().equals (QueryDependency.class)))
      return false;
    p2 = (QueryDependency)pObject;
    // Item descriptors are compared by identity, not by equals.
    if (p2.getItemDescriptor () != getItemDescriptor ())
      return false;
    if (p2.getAllProperties () != getAllProperties ())
      return false;
    if (getAllProperties ())
      return true;
    prop1 = getProperties ();
    prop2 = p2.getProperties ();
    // List equality is order-sensitive: the same properties added in a different order make
    // unequal dependencies.
    return (prop1 == prop2 || (prop1 != null && prop1.equals (prop2)));
  }

  //---------------------------------------------------------------------------
  // method: hashCode
  //---------------------------------------------------------------------------
  /**
   * A more effective hashCode method for the item-descriptor/property
   * combination than the plain old one supplied by Object.
   *
   * @see QueryDependency#equals(java.lang.Object)
   */

  public int hashCode (){
    // Matches equals, which ignores the property list when all properties are tracked. The hash
    // changes as properties are added, so the list must not change while this is a key in a hash
    // collection.
    if (getAllProperties ())
      return getItemDescriptor ().hashCode ();
    List p = getProperties ();
    return (31 * getItemDescriptor ().hashCode ()) +
      (p == null ? 0 : p.hashCode ());
  }

  //---------------------------------------------------------------------------
  // method: toString
  //---------------------------------------------------------------------------
  /**
   * Converts the current query dependency to a string, for printing.
   *
   * @return a line representation of the query dependency.
   */

  public String toString ()
  {
    StringBuffer b = new StringBuffer ();
    int i;
    // Calls isCacheable, so printing may run and record the property check.
    if (!isCacheable ()){
      return "*** not cacheable ***";
    }
    b.append (getItemDescriptor ().getItemDescriptorName ());
    if (getAllProperties ()){
      b.append ("(*)");
      return b.toString ();
    }
    List list = getProperties ();
    b.append ("(");
    if (list != null) {
      boolean nonNull = false;
      for (i = 0; i < list.size (); ++i){
        // Null entries are skipped, and a separator goes only between printed names.
        if (list.get (i) != null){
          if (nonNull)
            b.append (", ");
          b.append (((RepositoryPropertyDescriptor)
                     list.get (i)).getName ());
          nonNull = true;
        }
      }
    }
    b.append (")");
    return b.toString ();
  }
}
