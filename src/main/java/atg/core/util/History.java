package atg.core.util;

import java.util.Vector;

/**
 * An implementation of the Back/Forward paradigm. Navigation is from a single
 * current location. Back and Forward buttons enable the navigation backward and
 * forward from current. Back goes to a previous element. Forward to a later
 * element. Navigating to a new element deletes any possible forward elements.
 * Simply put, Forward is always followed by a series of Backs.
 * 
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/core/util/History.java#2 $$Change: 651448 $
 */

public class History extends Vector {
  static final long serialVersionUID = -8731275163358922163L;

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/History.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Member Variables
  // -------------------------------------

  protected int _current;

  // -------------------------------------

  private void init() {
    // -1 marks no current element. It equals size() - 1 on an empty history, so the first add
    // truncates nothing.
    _current = -1;
  }

  // -------------------------------------
  /**
   * Construct a default History.
   */
  public History() {
    this.init();
  }

  // -------------------------------------
  /**
   * Construct a History with specified initial size and increment. See Vector
   * for description of these parameters.
   * @see Vector#Vector
   */
  public History(int capacity, int increment) {
    super(capacity, increment);
    this.init();
  }

  // -------------------------------------
  /**
   * Construct a History with specified initial size. See Vector for description
   * of initial size parameter.
   * @see Vector#Vector
   */
  public History(int capacity) {
    super(capacity);
    this.init();
  }

  // -------------------------------------
  // Navigation methods
  // -------------------------------------
  /**
   * Go back one navigation point. Returns element, or null if no way to go
   * back.
   */
  public Object back() {
    // The position moves first, then the element now current is returned; at index 0 or on an
    // empty history nothing changes and null is returned.
    if (this._current > 0)
      return this.elementAt(--this._current);

    // else
    return null;
  }

  // -------------------------------------
  /**
   * Go forward one navigation point. Returns element, or null if no way to go
   * forward.
   */
  public Object forward() {
    // At the last element nothing changes and null is returned.
    if (this._current < (this.size() - 1))
      return this.elementAt(++this._current);

    // else
    return null;
  }

  // -------------------------------------
  /**
   * Return true if you can go back, false otherwise.
   */
  public boolean canGoBack() { return (this._current > 0); }

  // -------------------------------------
  /**
   * Return true if you can go forward, false otherwise.
   */
  public boolean canGoForward() { return (this._current < (this.size() - 1)); }

  // -------------------------------------
  /**
   * Return the current index.
   */
  public int getCurrentIndex() { return this._current; }

  // -------------------------------------
  /**
   * Return the current history element.
   */
  public Object getCurrent() {
    if (this._current >= 0 && this._current < this.size())
      return this.elementAt(this._current);

    // else
    return null;
  }

  // -------------------------------------
  /**
   * Set current history element, causing element at that index to be returned
   * when getCurrent() is called.
   */
  public void setCurrent(int i) {
    // Out-of-range indexes are clamped: with 3 elements, 7 becomes 2 and -4 becomes 0. On an empty
    // history any index sets -1, for which getCurrent returns null.
    if (i >= this.size()) {
      this._current = this.size() - 1;
    } else if (i < 0) {
      this._current = Math.min(0, this.size() - 1);
    } else {
      this._current = i;
    }
  }

  // -------------------------------------

  /**
   * Overriding the add() method so that it correctly remove forward navigation
   * points, maintaining consistent forward/backward semantics.
   */
  public boolean add(Object o) {
    // If list's tip != current's pos, truncate.
    if (this._current != this.size() - 1)
      this.removeElementsFrom(this._current + 1);

    // Add member.
    this.addElement(o);

    // Reset _current counter.
    this._current++;

    // Example: [A, B, C] after two back() calls has current 0; add(D) truncates to [A], appends D
    // and leaves current at 1.
    return true;
  }

  // -------------------------------------
  /**
   * Delete all elements from index given. Note: elements past it are removed as
   * well, effectively truncating underlying Vector.
   */
  public final synchronized void removeElementsFrom(int index) {
    // Valid indexes are 0 to elementCount - 1. _current is not adjusted here.
    if (index >= this.elementCount)
      throw new ArrayIndexOutOfBoundsException(index + " >= "
        + this.elementCount);
    else if (index < 0)
      throw new ArrayIndexOutOfBoundsException(index);

    int j = 0;

    // Null out the removed slots so the elements can be garbage collected.

    for (int i = index; i < this.elementCount; i++) {
      this.elementData[i] = null;
      j++;
    }

    // Example: 5 elements and index 2 null out slots 2 to 4, so j is 3 and 2 elements remain.
    this.elementCount -= j;
  }

  // -------------------------------------
  /**
   * Return description of object. All elements are listed, along with
   * _current designation.
   */
  public String toDescription() {
    return "[History: " + super.toString() + ", current=" + this._current;
  }

} // End of class.
