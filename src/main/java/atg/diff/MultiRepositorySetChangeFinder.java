package atg.diff;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Set change finder that treats RepositoryItems as the same item when both repository ID and item
 * descriptor name match.
 */
public class MultiRepositorySetChangeFinder extends SetChangeFinder {
  
  /**
   * <p>
   * This is a subclass of the SetChangeFinder that is able to compare
   * Sets of RepositoryItem objects.
   * </p>
   * 
   * <p>
   * This change finder treats items in sets as the same item, if the ID's match
   * and the ItemDescriptor names match.
   * </p>
   * 
   * @see atg.diff.ChangeFinder
   * @see atg.diff.SetChangeFinder
   * @see atg.repository.RepositoryItem
   */
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MultiRepositorySetChangeFinder.java#2 $$Change: 651448 $";

  /**
   * <p>
   * This class wraps a set and makes its contains method treat items
   * with the same ID and ItemDescriptor as the same item.
   * </p>
   * 
   * <p>
   * The search for an equivalent item is made in a synchronized block of
   * the wrapped set.
   * </p>
   */
  public class RepositoryItemSet implements Set {

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MultiRepositorySetChangeFinder.java#2 $$Change: 651448 $";

    
    Set mWrapped = null;
    
    /**
     * Wraps a pre-existing set.
     */
    public RepositoryItemSet(Set pWrapped) {
      // Wraps without copying, so every change made through this set reaches the caller's set.
      mWrapped = pWrapped;
    }
    
    public boolean add(Object pO) {
      return mWrapped.add(pO);
    }
    
    public boolean addAll(Collection pC) {
      return mWrapped.addAll(pC);
    }
    
    public void clear() {
      mWrapped.clear();
    }
    
    /**
     * <p>
     * If the underlying set does not contain the item and the item is an instance
     * of a RepositoryItem the contained set is checked for an item with an equivalent
     * Id and ItemDescriptor name.
     * </p>
     * 
     */
    public boolean contains(Object pO) {
      boolean contains = false;
      // The wrapped set's own equality is tried first. The linear scan by ID runs only on a miss
      // for a RepositoryItem, so each miss costs one pass over the set.
      contains = mWrapped.contains(pO);
      
      // If the class is a repository item check
      // for equality by ID and itemdescriptor
      if(!contains && pO instanceof RepositoryItem) {
        // Iteration holds the wrapped set's own lock, which Collections.synchronizedSet requires
        // while iterating.
        synchronized(mWrapped) {  
          Object o = null;
          Iterator iter = mWrapped.iterator();
          
          while(iter.hasNext()) {
            o = iter.next();
  
            if(o instanceof RepositoryItem) {
              try {
                contains = isEqual((RepositoryItem)pO, (RepositoryItem)o);
              } 
              catch (RepositoryException e) {
                // An item whose ID or descriptor can't be read counts as no match, and the scan
                // goes on.
                contains = false;
              }
  
              if(contains) {
                break;
              }
            }
          }
        }
      }
      
      return(contains);
    }
    
    public boolean containsAll(Collection pC) {
      // Only contains matches by ID. This method and the other delegating methods use the wrapped
      // set's own equality.
      return mWrapped.containsAll(pC);
    }
    
    public boolean equals(Object pO) {
      return mWrapped.equals(pO);      
    }
    
    public int hashCode() {
      return mWrapped.hashCode();      
    }
    
    public boolean isEmpty() {
      return mWrapped.isEmpty();      
    }
    
    public Iterator iterator() {
      return mWrapped.iterator();      
    }
    
    public boolean remove(Object pO) {
      return mWrapped.remove(pO);      
    }
    
    public boolean removeAll(Collection pC) {
      return mWrapped.removeAll(pC);      
    }
    
    public boolean retainAll(Collection pC) {
      return mWrapped.retainAll(pC);      
    }
    
    public int size() {
      return mWrapped.size();      
    }
    
    public Object[] toArray() {
      return mWrapped.toArray();      
    }
    
    public Object[] toArray(Object[] pA) {
      return mWrapped.toArray(pA);      
    }
    
    /**
     * Returns true if the items ID and ItemDescriptor names match.
     */
    public boolean isEqual(RepositoryItem pItemOne, RepositoryItem pItemTwo) throws RepositoryException {
      // The first item's ID and descriptor name must be non-null. The repository itself is not
      // compared, so the same ID and descriptor name in two repositories match.
      return 
        (  
          pItemOne.getRepositoryId().equals(pItemTwo.getRepositoryId()) 
          && (pItemOne.getItemDescriptor().getItemDescriptorName().equals(
                pItemTwo.getItemDescriptor().getItemDescriptorName())
          )
        );
    }
  }  
  
  /**
   * This overrides the SetChangeFinder implementation and wraps a RepositoryItemSet
   * if both pSource and pTarget are sets; otherwise returns null.
   * 
   */ 
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    // Both sets are wrapped without copying. Any input that is not a pair of Sets gives null.
    if(pSource instanceof Set && pTarget instanceof Set) {
      return super.difference(
          new RepositoryItemSet((Set)pSource), 
          new RepositoryItemSet((Set)pTarget),
          pChangeFinder
      );
    }
    
    return null;
  }
  
}
