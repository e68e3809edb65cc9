package atg.repository.loader;

import java.util.AbstractList;

/**
 * An immutable List implementation that wraps an array.
 */
public class ImmutableList extends AbstractList {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ImmutableList.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------
  // Member variables
  //----------------------------------------------------
  
  /** Wrapped array. */
  Object[] mWrappedArray;
  
  //----------------------------------------------------
  // Constructors
  //----------------------------------------------------
  
  /**
   * Constructor taking its wrapped array.
   */
  public ImmutableList(Object[] pWrappedArray) {
    // Mutating methods are inherited from AbstractList and throw UnsupportedOperationException.
    super();
    // The array is held, not copied, so later writes to it show through this list.
    mWrappedArray = pWrappedArray;
  }
  
  //----------------------------------------------------
  // List Implementation
  //----------------------------------------------------
  
  /**
   * Returns the object at the given index.
   * 
   * @param index the index of the object.
   */
  public Object get(int index) {
    // A bad index gives IndexOutOfBoundsException with the index as its message, not an array
    // exception.
    if ((index < 0) || (index >= mWrappedArray.length)) {
      throw new IndexOutOfBoundsException(Integer.toString(index));
    }
    
    return mWrappedArray[index];
  }
  
  /**
   * Returns the number of objects in this List.
   */
  public int size() {
    long size  = mWrappedArray.length;
    if (size > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    
    return mWrappedArray.length;
  }
}
