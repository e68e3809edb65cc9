/*
 * Presents a map as a fixed base map plus two pending-change structures: a map of added or
 * replacing entries and a set of removed base keys. Edits never touch the base until they are
 * folded in. put, remove and the entry-set iterator record changes in those structures and call
 * modified(). modified() bumps a counter and, on the first change, hands the map to the owning
 * repository item as its property value. Listeners are told of newly added values and of values no
 * longer held by any entry. getUpdatedValue, mergeUpdatedValue or setBaseMap later fold the
 * pending changes into a new base, after which the next edit registers with the item again.
 */
package atg.adapter.gsa;

import atg.adapter.version.CurrentVersionItem;
import atg.core.util.EmptyIterator;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeAwareMap
    extends AbstractMap
    implements ChangeAwareValue,
               Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareMap.java#2 $$Change: 651448 $";

  static final long serialVersionUID = -6491139614070627539L;

  /**
   * Snapshot of committed entries; edits leave it untouched until getUpdatedValue,
   * mergeUpdatedValue or setBaseMap replaces it.
   */
  Map mBaseMap;
  /**
   * Pending added or replacing entries, created lazily; null means none, and lookups check it
   * before the base.
   */
  Map mAddMap;
  /**
   * Keys of base entries hidden from the view; a replaced key sits both here and in the add map,
   * so size() nets it to zero.
   */
  Set mRemovedKeys;
  
  /**
   * Bumped by every modified() call; entry-set iterators compare it with their captured count
   * before removing.
   */
  int mModCount = 0;

  /**
   * Item whose property receives this map on the first modification; a null item, as in main,
   * skips that step.
   */
  public transient MutableRepositoryItem mItem;
  /**
   * Set by modified() and cleared once pending changes are folded; while false, getUpdatedValue
   * returns the base map itself.
   */
  transient boolean mModified = false;
  transient String mPropertyName;
  transient boolean mAllowNullValues = false;
  
  /**
   * Transient, so listeners registered before serialization are absent afterwards.
   */
  transient List mModificationListerners;
  

  /**
   * Constructor that creates the change aware map, initializing the base Map
   * with a copy of the Map specified by the baseMap argument.
   */
  public ChangeAwareMap(Map pBaseMap,
                        MutableRepositoryItem pItem,
                        String pPropertyName,
                        boolean pAllowNullValues)
  {
    // Copying means later changes to the caller's map do not show through this view.
    mBaseMap = new HashMap(pBaseMap);
    mItem = pItem;
    mPropertyName = pPropertyName;
    mAllowNullValues = pAllowNullValues;
  }

  /**
   * Constructor that creates the change aware map, initializing the base Map
   * with a copy of the Map specified by the baseMap argument.
   */
  public ChangeAwareMap(Map pBaseMap,
                        MutableRepositoryItem pItem,
                        String pPropertyName)
  {    
    this(pBaseMap, pItem, pPropertyName, false);    
  }
  

  boolean getAllowNullValues(){
    return mAllowNullValues;
  }


  /**
   * Example: with base {k2=v2}, put(k2,v2.2) adds k2 to the removed keys and k2=v2.2 to the adds,
   * so the base entry is hidden and the replacement shown.
   */
  public Object put(Object pKey, Object pValue) {
    Object o = mBaseMap.get(pKey);
    if(o != null){
      // An equal value needs no add; only if the key was pending removal are that removal and any
      // add for the key cancelled.
      if(pValue != null && pValue.equals(o)){
        if(mRemovedKeys != null && mRemovedKeys.remove(pKey)){
          if(mAddMap != null)
            mAddMap.remove(pKey);
          modified();
        }
        return o;
      }else{
        if(mRemovedKeys == null)
          mRemovedKeys = new HashSet();
      
        mRemovedKeys.add(pKey);
      }
    }else{
      // For a key with no non-null base value, a null value is not stored when nulls are
      // disallowed, though the map is still marked modified.
      if(!getAllowNullValues() && pValue == null){
        modified();
        return null;
      }
      
    }
    
    if(mAddMap == null)
      mAddMap = new HashMap();
      
    mAddMap.put(pKey,pValue);  

    // valueAdded fires when the key is new to the base or no base entry holds the value; with base
    // {k1=v1,k2=v2}, put(k1,v2) fires nothing because both already exist in the base.
    if(!mBaseMap.containsKey(pKey) || !mBaseMap.containsValue(pValue)) {
      ChangeAwareModificationListener[] listerners = getChangeAwareModificationListeners();
      for (int i=0; (listerners != null) && (i < listerners.length); i++) {
        listerners[i].valueAdded(pValue, this);
      }
    }

    modified();
    return o;
  }

  
  /**
   * Base count plus adds minus removed keys; after main's put("k2","v2.2") on base {k1,k2}, with
   * k1 removed and k3 added, this is 2 + 2 - 2 = 2.
   */
  public int size() {    
    return (mBaseMap.size() + 
             (mAddMap == null ? 0 : mAddMap.size()) - 
             (mRemovedKeys == null ? 0 : mRemovedKeys.size()));
  }

  // Iterates the base entries (skipping removed keys) first, then the added entries.
  public Set entrySet() {
    // AbstractMap builds keySet, values, containsValue and clear on this set, so its iterator
    // defines the visible view.
    return new AbstractSet() {

      public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareMap.java#2 $$Change: 651448 $";

      public int size() {
        return ChangeAwareMap.this.size();
      }

      public Iterator iterator() {
        return new Iterator() {
            
          public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareMap.java#2 $$Change: 651448 $";

          Iterator mBaseIterator = mBaseMap.entrySet().iterator();
          Iterator mAddIterator = mAddMap == null ? null : mAddMap.entrySet().iterator();
          // Turns true once the base iterator is exhausted; from then on entries come only from
          // the adds.
          boolean mRolledOver = false;
          boolean mNextFromAdds = false;
          boolean mLastFromAdds = false;
          Map.Entry mNext = null;
          Map.Entry mLastReturned = null;
          // Captured at creation; remove() checks it and advances it together with modified(), so
          // the iterator's own removals keep the two counts equal.
          int mExpectedModCount = mModCount;
        
          public boolean hasNext() {
            if (mNext == null)
              updateNext();
            return mNext != null;
          }
        
          // updateNext runs here when hasNext was not called first; once both sources are
          // exhausted mNext stays null and null is returned.
          public Object next() {
            if (mNext == null)
              updateNext();
            mLastReturned = mNext;
            mLastFromAdds = mNextFromAdds;
            mNext = null;
            return mLastReturned;
          }
        
          // Added entries are dropped from the add map through its iterator, while base entries
          // are hidden by recording their key; this is how clear() empties the view and leaves the
          // base intact.
          public void remove() {
            if (mLastReturned == null)
              throw new IllegalStateException();
            if (mModCount != mExpectedModCount)
              throw new ConcurrentModificationException();
            if (mAddIterator != null && mLastFromAdds)
              mAddIterator.remove();
            else {
              if (mRemovedKeys == null)
                mRemovedKeys = new HashSet();
              mRemovedKeys.add(mLastReturned.getKey());
            }
            mExpectedModCount++;
            modified();
          }
        
          // Loops until an entry is found or both sources run dry, skipping base entries whose key
          // is pending removal, so a replaced key appears once, with its added value.
          void updateNext() {
            while (mNext == null && 
                   (mBaseIterator.hasNext() ||
                    (mAddIterator != null && mAddIterator.hasNext())))
            {
              if (!mRolledOver) {
                if (mBaseIterator.hasNext()) {
                  mNext = (Map.Entry)mBaseIterator.next();
                  if (mRemovedKeys != null && mRemovedKeys.contains(mNext.getKey()))
                    mNext = null; 
                }
                else 
                  mRolledOver = true;
              }
              else {
                if (mAddIterator != null && mAddIterator.hasNext()) {
                  mNext = (Map.Entry)mAddIterator.next();
                  mNextFromAdds = true;
                }
              }
            }
          }
        };
      }        
    };
  }

  /**
   * Adds are checked before the removed set because a replaced key is in both; checking the
   * removed set first would hide the replacement.
   */
  public boolean containsKey(Object pKey) {
    if(mAddMap != null && mAddMap.containsKey(pKey)){
      return true;
    }

    if(mRemovedKeys != null && mRemovedKeys.contains(pKey)){
      return false;
    }

    return mBaseMap.containsKey(pKey);
  }


  /**
   * A null from the add map falls through to the removed-key check and the base, so only non-null
   * added values shadow the base.
   */
  public Object get(Object pKey) {
    Object v = null;
    if(mAddMap != null) {
      v = mAddMap.get(pKey);
      if(v != null)
        return v;
    }
    
    if(mRemovedKeys != null && mRemovedKeys.contains(pKey)){
      return null;
    }
    
    return mBaseMap.get(pKey);
  }

  /**
   * Removing an added key also hides any non-null base value under it, so the base entry does not
   * reappear; with base {k1=v1}, put(k1,v1.1) then remove(k1) returns v1.1 and leaves k1 removed.
   */
  public Object remove(Object pKey) {
    if(mAddMap != null) {
      Object o = mAddMap.remove(pKey);
      if(o != null){
        // if the base map still holds a value for this key,
        // add it to the removed keys
        if(mBaseMap.get(pKey) != null){
          if(mRemovedKeys == null){
            mRemovedKeys = new HashSet();
          }
          mRemovedKeys.add(pKey);
        }
        
        modified();
        
        // check to see if we've removed the last
        // instance of this value
        sendValueRemovedEvent(o);

        return o;
      }
    }
    // A key absent from the adds is hidden if the base holds it, even with a null value;
    // modified() runs whether or not anything was found.
    Object o = mBaseMap.get(pKey);
    if(o != null || mBaseMap.containsKey(pKey)){
      if(mRemovedKeys == null){
        mRemovedKeys = new HashSet();
      }
      mRemovedKeys.add(pKey);
    }

    modified();

    if(o != null)
      sendValueRemovedEvent(o);

    return o;
    
  }


  /**
   * Replaces the base map, dropping removed keys and pending adds that
   * the new base map makes redundant.
   */
  public void setBaseMap(Map pBaseMap)
  {
    mBaseMap = pBaseMap;

    if(mBaseMap != null && mRemovedKeys != null){
      // Only keys the new base holds are kept as removal markers; others would lower size()
      // without hiding anything.
      mRemovedKeys.retainAll(mBaseMap.keySet());
    }
    
    /**
     * Make sure that anything set to mAddMap is removed if the same key
     * value is added.
     */
    if (mBaseMap != null && mAddMap != null){
      Iterator addEntryIter = mAddMap.entrySet().iterator();
      Set keysToRemove = new HashSet();
      
      // gather the keys to remove
      while(addEntryIter.hasNext()){
        Map.Entry addEntry = (Map.Entry)addEntryIter.next();
        Object baseValue   = mBaseMap.get(addEntry.getKey());
        // Adds whose value now equals the new base value are redundant, so they are dropped along
        // with any removal marker for that key.
        if(baseValue != null && baseValue.equals(addEntry.getValue())){
          keysToRemove.add(addEntry.getKey());        
        }
      }
      
      // remove the entries
      if(keysToRemove.size() > 0){
        Iterator toRemoveIter = keysToRemove.iterator();
        while(toRemoveIter.hasNext()){
          Object key = toRemoveIter.next();
          mAddMap.remove(key);
          if(mRemovedKeys != null)
            mRemovedKeys.remove(key);
        }
      }
    }
  }

  /**
   * Returns a copy of the base map.
   */
  public Map getBaseMap()
  {
    // Callers get a copy, so changing it does not alter this view.
    return new HashMap(mBaseMap);
  }

  /**
   * This returns the map containing all of the "pending" adds.
   */
  public Map getAdds(){
    return mAddMap;
  }

  /**
   * This returns the set containing all of the "pending" removed keys.
   */
  public Set getRemovedKeys(){
    return mRemovedKeys;
  }

  /**
   * Only the first change after a fold, with an item present that is not removed, calls
   * setPropertyValue with this map; later changes just bump the counter and keep the flag set.
   */
  void modified()
  {
    mModCount++;
    if((!mModified)&&(mItem != null) && !isItemRemoved(mItem)) {
      mModified = true;
      mItem.setPropertyValue(mPropertyName,this);
    } else
      mModified = true;
  }

  /**
   * Folding order is base, minus removed keys, plus adds: base {k1=v1,k2=v2}, removed {k1} and
   * adds {k3=v3} give {k2=v2,k3=v3}. The result becomes the new base and the pending state is
   * cleared.
   */
  public synchronized Object getUpdatedValue()
  {
    if(!mModified)
      return mBaseMap;

    Map s = new HashMap();
    s.putAll(mBaseMap);
    if(mRemovedKeys != null){
      Iterator it = mRemovedKeys.iterator();
      while(it.hasNext()) 
        s.remove(it.next());
    }

    if(mAddMap != null)
      s.putAll(mAddMap);

    mBaseMap = s;
    mModified = false;
    mAddMap = null;
    mRemovedKeys = null;
    return s;
  }  
  
  /**
   * If this map has pending changes, applies them to the given map, makes it
   * the new base map and returns it.  Otherwise the given value is returned unchanged.
   */
  public synchronized Object mergeUpdatedValue(Object pValue)
  {
    // Unlike getUpdatedValue, this edits the caller's map in place; pValue must be a Map when
    // changes are pending, and the edited map becomes the base.
    if(!mModified || pValue == this)
      return pValue;

    Map s = (Map) pValue;
    if(mRemovedKeys != null){
      Iterator it = mRemovedKeys.iterator();
      while(it.hasNext()) 
        s.remove(it.next());
    }

    if(mAddMap != null)
      s.putAll(mAddMap);

    mBaseMap = s;
    mModified = false;
    mAddMap = null;
    mRemovedKeys = null;

    return pValue;
  }

  /**
   * Values are read from the base at each next() call, so they reflect the base at that moment;
   * removal through this iterator is not supported.
   */
  public Iterator getRemovedValues(){
    if(getRemovedKeys() == null)
      return EmptyIterator.EMPTY_ITERATOR;

    return new Iterator(){
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareMap.java#2 $$Change: 651448 $";

      Iterator removedKeys = getRemovedKeys().iterator();
      public boolean hasNext(){
        return removedKeys.hasNext();
      }

      public Object next(){
        return mBaseMap.get(removedKeys.next());
      }

      public void remove(){
        throw new UnsupportedOperationException();
      }
    };
  }
  
  /**
   * This method returns an iterator of Map entries that are currently in the 
   * base map but are about to be removed from the ChangeAwareMap.
   */

  public Iterator getRemovedEntries(){
    if(getRemovedKeys() == null)
      return EmptyIterator.EMPTY_ITERATOR;
      
    return new Iterator(){
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareMap.java#2 $$Change: 651448 $";

      Iterator mRemovedMapIter = null;
      
      {
        // Entries are captured when the iterator is created, so later edits to the removed keys or
        // the base do not change what it returns.
        Set removedKeys = getRemovedKeys();
        Map removedMap = new HashMap(removedKeys.size());
        Iterator removedKeysIter = removedKeys.iterator();
        while (removedKeysIter.hasNext()) {
          Object key = removedKeysIter.next();
          removedMap.put(key, mBaseMap.get(key));
        }
        
        mRemovedMapIter = removedMap.entrySet().iterator();
      }
      
      public boolean hasNext(){
        return mRemovedMapIter.hasNext();
      }

      public Object next(){
        return mRemovedMapIter.next();
      }

      public void remove(){
        throw new UnsupportedOperationException();
      }
    };
  }
  
  /**
   * Returns the add map's values directly, including replacements of existing base keys.
   */
  public Iterator getAddedValues(){
    if(getAdds() == null)
      return EmptyIterator.EMPTY_ITERATOR;

    return getAdds().values().iterator();
  }

  public void addChangeAwareModificationListener(ChangeAwareModificationListener pChangeAwareModificationListener)
  {
    if (mModificationListerners == null)
      mModificationListerners = new ArrayList();

    mModificationListerners.add(pChangeAwareModificationListener);
  }

  /**
   * Returns an array copy of the list, or null when no listener was ever added; callers loop only
   * when it is non-null.
   */
  public ChangeAwareModificationListener[] getChangeAwareModificationListeners(){
    if (mModificationListerners == null)
      return null;

    return (ChangeAwareModificationListener[])mModificationListerners.toArray(new ChangeAwareModificationListener[0]);
  }

  private void sendValueRemovedEvent(Object pO)
  {
    // containsValue walks the current view, so valueRemoved fires only when no remaining entry
    // holds an equal value.
    if(!containsValue(pO)) {
      ChangeAwareModificationListener[] listerners = getChangeAwareModificationListeners();
      for (int i=0; (listerners != null) && (i < listerners.length); i++) {
        listerners[i].valueRemoved(pO, this);
      }
    }
  }

  /**
   * Check if the item is removed.
   * @param pItem
   * @return true if this item is removed.
   */
  private boolean isItemRemoved(MutableRepositoryItem pItem)
  {
    // Only the two known item types are checked; any other item counts as not removed, and a
    // RepositoryException is rethrown unchecked.
    try {
      if(pItem instanceof CurrentVersionItem){
        return ((CurrentVersionItem)pItem).isRemoved();
      } else if(pItem instanceof RepositoryItemImpl){
        RepositoryItemImpl impl = (RepositoryItemImpl)pItem;
        return impl.isRemoved();
      }
    }
    catch (RepositoryException e) {
      throw new RuntimeException(e);
    }
    return false;
  }

  public String getPropertyName()
  {
    return mPropertyName;
  }

  /**
   * With pUpdate, the call to getUpdatedValue folds the pending changes, so printing changes the
   * map's state.
   */
  static void printChangeAwareMap(ChangeAwareMap pMap, boolean pUpdate)
  {
    System.out.println("size="+pMap.size() + " map="+pMap.toString());
    System.out.println("removedKeys="+pMap.getRemovedKeys());
    System.out.println("addsMap="+pMap.getAdds());
    System.out.println("*** key iterator before...");
    Iterator it = pMap.keySet().iterator();
    while(it.hasNext()) { System.out.print(it.next()); if(it.hasNext()) System.out.print(","); }
    System.out.println();
    if(pUpdate){
      System.out.println("updatedMap="+pMap.getUpdatedValue());
      System.out.println("*** key iterator after update...");
      it = pMap.keySet().iterator();
      while(it.hasNext()) { System.out.print(it.next()); if(it.hasNext()) System.out.print(","); }
      System.out.println();    
    }
  }
  

  /**
   * Each scenario passes a null item, so modified() never calls setPropertyValue and only the
   * pending structures change.
   */
  public static void main(String[] pArgs)
  {
    Map m = new HashMap();

    m.put("k1","v1");
    m.put("k2","v2");

    ChangeAwareMap cm = new ChangeAwareMap(m, null, null);
    System.out.println("*** should see k1,k2");
    printChangeAwareMap(cm, false);

    cm.remove("k1");
    System.out.println("*** should see k2");
    printChangeAwareMap(cm, false);
    
    cm.put("k3","v3");
    System.out.println("*** should see k2,k3");
    printChangeAwareMap(cm, false);

    cm.put("k2","v2.2");
    System.out.println("*** should see k2=v2.2,k3");
    printChangeAwareMap(cm, false);

    System.out.println("*** should see no elements");
    cm.clear();    
    printChangeAwareMap(cm, false);

    cm.put("k1","v1");
    cm.put("k1","v1.1");
    cm.put("k3","v3");

    printChangeAwareMap(cm, false);
    cm.remove("k1");
    printChangeAwareMap(cm, false);
    cm.clear();
    printChangeAwareMap(cm, false);


    
    m = new HashMap();

    m.put("k1","v1");
    m.put("k2","v2");

    cm = new ChangeAwareMap(m, null, null);
    System.out.println("*** should see k1,k2");
    printChangeAwareMap(cm, true);

    cm.remove("k1");
    System.out.println("*** should see k2");
    printChangeAwareMap(cm, true);
    
    cm.put("k3","v3");
    System.out.println("*** should see k2,k3");
    printChangeAwareMap(cm, true);

    cm.put("k2","v2.2");
    System.out.println("*** should see k2=v2.2,k3");
    printChangeAwareMap(cm, true);

    System.out.println("*** should see no elements");
    cm.clear();    
    printChangeAwareMap(cm, true);

    cm.put("k1","v1");
    cm.put("k1","v1.1");
    cm.put("k3","v3");

    printChangeAwareMap(cm, true);
    cm.remove("k1");
    printChangeAwareMap(cm, true);
    cm.clear();
    printChangeAwareMap(cm, true);


    
    m = new HashMap();

    m.put("k1","v1");
    m.put("k2","v2");

    cm = new ChangeAwareMap(m, null, null);
    // clear() marks k1 and k2 removed, and putting each original value back cancels those
    // removals. This leaves no adds or removed keys, although the map stays flagged modified.
    cm.clear();
    cm.put("k1","v1");
    cm.put("k2","v2");
    
    printChangeAwareMap(cm, false);

  }

}
