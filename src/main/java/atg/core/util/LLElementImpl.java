package atg.core.util;

/**
 * This interface should be implemented by all classes which wish to be able to
 * be added to a linked list datastructure. Note: Linked list elements shouldn't
 * be created directly, but rather they should be created with a statement like
 * the following:
 *
 *  <p><code>
 *  LinkedList lList;</br>
 *  ... put lList through it's paces ...</br>
 *  lList.insertBack (new LLElementImpl());
 *  </code></p>
 */
public
class LLElementImpl implements LLElement {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LLElementImpl.java#2 $$Change: 651448 $";

  // the next/previous elements in the list.
  protected LLElement mNextElement     = null;
  /**
   * Both links stay null until the element is put into a list. LinkedList.removeElement treats a
   * null link as "not in any list" and sets both back to null on removal.
   */
  protected LLElement mPreviousElement = null;


  /* Accessors ****************************************************************/

  /**
   * Returns the next element in the list.
   *
   * @return A reference to the next LLElement or null if the element is the
   *         last element in the list
   */
  public LLElement nextElement() {
    return mNextElement;
  }

  /**
   * Sets the next element in the list.
   *
   * @param iNext A reference to the new next LLElement in the queue.
   * @return A reference to the previous next LLElement in the list or null if
   *         the element didn't have a next element.
   */
  public synchronized LLElement setNextElement(LLElement iNext) {
    // Setters return the link they replace, so a caller can splice without a separate read. Only
    // the setters are synchronized; the getters read the fields without the lock.
    LLElement old = mNextElement;

    mNextElement = iNext;

    return old;
  }

  /**
   * Returns the previous element in the list.
   *
   * @return A reference to the previous LLElement or null if the element is the
   *         first element in the list
   */
  public LLElement previousElement() {
    return mPreviousElement;
  }

  /**
   * Sets the previous element in the list.
   *
   * @param iPrev A reference to the new previous LLElement in the queue.
   * @return A reference to the previous previous LLElement in the list or null
   *         if the element didn't have a previous element.
   */
  public synchronized LLElement setPreviousElement(LLElement iPrev) {
    LLElement old = mPreviousElement;

    mPreviousElement = iPrev;

    return old;
  }

}   // LLElementImpl
