package atg.diff;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compares RepositoryItems by repository ID and item descriptor name rather than as objects, so
 * items read from different repositories can match.
 */
public class MultiRepositorySequenceChangeFinder extends SequenceChangeFinder {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MultiRepositorySequenceChangeFinder.java#2 $$Change: 651448 $";
  
  /*
   * <p> 
   * This an subclass of the SequenceChangeFinder that is able convert
   * RepositoryItems into placeholder objects. Thereby allowing the changefinder to 
   * compare Collections of RepositoryItems from various Repositories.
   * 
   * <p>
   * If the Collection is of type List then its items are copied to a new List
   * that is created as the iterator is traversed. Arrays are similarly copied
   * to new arrays.
   * 
   */ 
  
  /**
   * This overrides the SequenceChangeFinder implementation and wraps RepositoryItems with
   * a wrapper object in order to identify the RepositoryItem by an id. This allows
   * comparisons of Collections of RepositoryItems from any number of Repositories.
   * 
   * <p>
   * Will convert Lists into ArrayLists and Arrays into new arrays.
   * 
   * <p>
   * Returns result from SequenceChangeFinder
   * 
   * @see ChangeFinder#difference(Object, Object, ChangeFinder)
   */
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    Object source = null;
    Object target = null;
    
    // Both sides are converted the same way, so placeholders are always compared with
    // placeholders.
    source = convert(pSource);
    target = convert(pTarget);
    
    return super.difference(source, target, pChangeFinder);
  }
  
  /**
   * Converts Arrays and Lists; any other object is returned unchanged.
   */
  private Object convert(Object pSource) {
    Object source = null;
    
    // Only Lists and Object arrays are converted. Other collections and primitive arrays pass
    // through with their elements unchanged.
    if(pSource instanceof List) {
      source = convert((List)pSource);
    }
    else if (pSource instanceof Object[]) {
      source = convert((Object[])pSource);
    }
    else {
      return pSource;
    }
    
    return source;
  }
  
  /**
   * Iterates over the given list and replaces RepositoryItems with a wrapper
   * object that has a matching RepositoryId and ItemDescriptor name. This wrapper
   * identifies the RepositoryItem without caching any property information that it
   * had which could get out of date.
   * 
   * <pre>
   * ItemPlaceholder.equals() checks ID and ItemDescriptor name.
   * ItemPlaceholder.toString() returns ID+":"+ItemDescriptor name.
   * </pre>
   * 
   * <p> 
   * Returns a new List.
   */ 
  List convert(List pSource) {
    // The input list is left unchanged. The result is always a new ArrayList, even when it holds
    // no RepositoryItems.
    Iterator iter = pSource.iterator();
    Object o = null;
    List newList = new ArrayList();
    
    while(iter.hasNext()) {
      o = iter.next();
      
      //Replace repositoryitem with a placeholder object
      if(o instanceof RepositoryItem) {
        // An item whose descriptor can't be read becomes a null element in the copy.
        o = itemToMarker((RepositoryItem) o);
      }
      
      newList.add(o);
    }
    
    return newList;
  }
  
  /* (non javadoc)
   * Copies an array to a new array, replacing RepositoryItem objects with ItemPlaceholder
   * objects (also in the given array)
   */
  Object[] convert(Object[] pSource) {
    List newList = new ArrayList();
    
    for(int i=0; i < pSource.length; i++) {
      if(pSource[i] instanceof RepositoryItem) {
        // The placeholder is stored in the caller's array as well. Calling this again on the same
        // array finds placeholders, which pass through unchanged.
        pSource[i] = itemToMarker((RepositoryItem) pSource[i]);
      }
      
      newList.add(pSource[i]);
    }
    
    // The result is always an Object[], whatever the input's component type.
    return newList.toArray();
  }
  
  /**
   * Turns an item into a matching placeholder object, or null if its
   * item descriptor can't be read.
   */
  ItemPlaceholder itemToMarker(RepositoryItem pItem) {
    try {
      // Only the ID and descriptor name are read. Property values are never kept.
      return new ItemPlaceholder(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  /**
   * This is a lightweight object that refers a RepositoryItem by its id and descriptor id and
   * does not cache any method calls to the RepositoryItem
   */
  public class ItemPlaceholder {

    /**
     * Class version string.
     */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MultiRepositorySequenceChangeFinder.java#2 $$Change: 651448 $";

    /**
     * ID of a RepositoryItem.
     */
    String mId;

    /**
     * Item descriptor name of the RepositoryItem.
     */
    String mItemDescriptor;

    /**
     * Consructs a placeholder for a RepositoryItem.
     * 
     * <p>
     * Consumers should not use this class directly, but use MultiRepositorySequenceChangeFinder
     * to generate a list of ItemPlaceholder objects.
     * 
     * @param pId the ID of a RepositoryItem
     * @param pItemDescriptor the item descriptor name of the  RepositoryItem
     */
    public ItemPlaceholder(String pId, String pItemDescriptor) {
      mId = pId;
      mItemDescriptor = pItemDescriptor;
    }

    /**
     * Returns a string in the format of ID:itemDescriptorName.
     * 
     * <p>
     * ItemPlaceholder objects with properties that matcch will have the same toString()
     * result.
     */
    public String toString() {
      return mId + ":" + mItemDescriptor;
    }

    /**
     * Returns true if the id and descriptor of an ItemPlaceholder match.
     * 
     * <p>
     * Only will work when compared with another ItemPlaceholder object.
     */
    public boolean equals(Object pMarker) {
      if(pMarker == null) return false;

      if(pMarker instanceof ItemPlaceholder) {
        ItemPlaceholder marker = (ItemPlaceholder)pMarker;

        // A null ID or descriptor name matches only null on the other side. A RepositoryItem never
        // equals a placeholder.
        return (objectEquals(mId, marker.mId) && objectEquals(mItemDescriptor, marker.mItemDescriptor));
      }

      return false;
    }

    // Compares two objects cares about nulls and checks object equality
    private boolean objectEquals(Object pOne, Object pTwo) {
      // Covers the same reference, including both being null.
      if(pOne == pTwo) {
        return true;
      }
      else if(pOne == null && pTwo != null) {
        return false;
      }
      else if(pOne != null && pTwo == null) {
        return false;
      }
      else {
        return pOne.equals(pTwo);        
      }
    }
  } 
}
