package atg.core.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A subclass of java.util.Vector that adds a sort method.
 * Any objects contained within the SortedVector must implement the Sortable
 * interface. */

public class SortedVector extends Vector {


  /**
   * Generated serial version UID for serialization
   * @beaninfo
   *          serialVersionUID: -7756454362677577904L
   */
  static final long serialVersionUID = -7756454362677577904L;  //----------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SortedVector.java#2 $$Change: 651448 $";



  // --------------------------------------
  // -- Sorting, uses a key/value pair in two arrays
  // --------------------------------------
  private static final boolean debug = false;
  /**
   * Sorts v in place, ascending by the parallel keys array, which is reordered along with it; keys
   * needs at least v.size() entries. An empty vector gives r = -1 and does nothing.
   */
  public static void keySort(Vector v, double[] keys) {
    keySort(v, keys, 0, v.size() - 1);
  }

  static void keySort(Vector v, double[] keys, int l, int r) {
      int i, j;
    double d,pivot;

    if (r > l) {
        // The rightmost key is the pivot, so already sorted input takes quadratic time and
        // recursion as deep as the vector.
        pivot = keys[r];
        i = l-1;
        j = r;

        while (true) {
            while (i < r && keys[++i] < pivot);
            while (j > l && keys[--j] > pivot);
            // Every swap moves an element and its key together, keeping keys[k] the key of element
            // k.
            if(i<j){//swap
              Object T = v.elementAt(i);
              v.setElementAt(v.elementAt(j), i);
              v.setElementAt(T, j);
              d = keys[i];
              keys[i] = keys[j];
              keys[j] = d;
            }else break;
        }

        //swap keys[i] and keys[r]
        Object T = v.elementAt(i);
        // Puts the pivot at index i, its final place: keys to its left are no larger and keys to
        // its right no smaller.
        v.setElementAt(v.elementAt(r), i);
        v.setElementAt(T, r);
        d = keys[i];
        keys[i] = keys[r];
        keys[r] = d;

        keySort(v, keys, l, i-1);
        keySort(v, keys, i+1, r);
    }
  }



  /**
   * Constructor for empty vector.
   */
  public SortedVector() {
   super();
  }


    /**
     * Constructor for empty vector of specified capacity.
     */
    public SortedVector(int pCapacity) {
        super(pCapacity);
    }


 /**
  * Constructor that creates a sorted vector containing the items in the
  * specified parameter.  Every object in the input vector must implement
  * the Sortable interface.
  */

    // v should contain any class that implements Sortable.
    public SortedVector(Vector v) throws NotSortableException {

  super();

  // Add each object in v to ourselves.
    for(Enumeration e = v.elements();e.hasMoreElements();) {

  Object o = e.nextElement();
  // One non-Sortable element rejects the whole input.
  if(!(o instanceof Sortable)) throw new NotSortableException();
  addElement(o);
    }

  // Sort the new vector.
  sort();
    }

 /**
  * Constructor that creates a sorted vector containing the items in the
  * specified parameter.  Every object in the input enumeration must
  * implement the Sortable interface.
  */

    // e should contain any class that implements Sortable.
    public SortedVector(Enumeration e) throws NotSortableException {

  // Add each object in e to ourselves.
    while(e.hasMoreElements()) {

  Object o = e.nextElement();
  if(!(o instanceof Sortable)) throw new NotSortableException();

  addElement(o);
    }

  // Sort the new vector.
  sort();
    }



    // private sort method
  void sort(int l, int r) {
      int i, j;


      // Same quicksort as keySort, ordered by Sortable.compareTo; a non-Sortable element throws
      // ClassCastException. Locking is left to the public sort().
      if (r > l) {
    Sortable v = (Sortable)elementAt(r);

    i = l-1;
    j = r;

    while (true) {
        while (i < r && ((Sortable)elementAt(++i)).compareTo(v) < 0);
        while (j > l && ((Sortable)elementAt(--j)).compareTo(v) > 0);
        if (i < j) {
      Object T = elementAt(i);
      setElementAt(elementAt(j),i);
      setElementAt(T,j);
        }
        else break;
    }

    Object T = elementAt(i);
    setElementAt(elementAt(r),i);
    setElementAt(T,r);

    sort(l, i-1);
    sort(i+1, r);
      }
  }

 /**
  * Sorts a SortedVector.
  */
    public synchronized void sort() {

    // An empty vector gives sort(0, -1), which does nothing.
    sort(0, size()-1);
    }


 /**
  * Adds a new element to a sorted vector.  The entire vector is sorted
  * again after the element is added.
  */

    public void newElement(Sortable s) {
  // Each call re-sorts the whole vector; findOrAdd inserts at the right place without re-sorting.
  addElement(s);
  sort();
    }



 /**
  * Finds an element in a sorted vector.  The operation runs
  * in O(log n) time.
  */
      public synchronized int find(Sortable pTarget) {

  // Binary search requires the vector sorted by compareTo; returns some matching index, not
  // necessarily the first of several equal ones, or -1.
  return find(pTarget,0,size()-1);
    }

      synchronized int find(Sortable pTarget, int l, int r) {

    while (l <= r) {

    int guess = (r + l)/2;
    Sortable e = (Sortable)elementAt(guess);
    int result = e.compareTo(pTarget);

    if (result == 0)
        return guess;
    else if (result < 0)
        l = guess+1;
    else if(result > 0)
        r = guess-1;
    }

      return -1;
    }


 /**
  * Adds an element to a SortedVector.  If the element already exists
  * in the Vector (as determined by the compareTo method), this is a
  * no-op.
  */

  public synchronized int findOrAdd(Sortable pSortable) {

    // A binary search first; on a miss the scan below finds the first larger element. For [10, 20,
    // 30] and 25 the search ends with l = 2, r = 1, and 25 goes in at 2.
    int l = 0;
    int r = size()-1;

    while(l <= r) {
        int guess = (r + l)/2;
        Sortable e = (Sortable)elementAt(guess);
        int result = e.compareTo(pSortable);
        if (result == 0)
            return guess;
        else if (result < 0)
            l = guess+1;
         else if(result > 0)
            r = guess-1;
    }

      // Clamping keeps the scan inside the vector. For 40 in [10, 20, 30], l = 3 becomes 2,
      // nothing is larger, so guess ends at 3 and 40 is appended. On an empty vector l becomes -1,
      // the loop is skipped and the insert is at 0.
      if (r < 0)
    r = 0;
      if (l >= size())
    l = size()-1;

      int guess;
      for (guess = r; guess <= l; guess++) {
    Sortable e = (Sortable)elementAt(guess);
    int result = e.compareTo(pSortable);

    if (result > 0) {
        // this element is larger than pSortable, so insert before guess
        break;
    }
      }

    // Returns the index of the inserted element.
    insertElementAt(pSortable,guess);
    return guess;
  }

}
