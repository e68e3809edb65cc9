package atg.core.util;

import java.util.Vector;

/**
 * This class 'manages' a linked list. It consists of a list of elements
 * which implement the LLElement interface.
 */
public
class LinkedList {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LinkedList.java#2 $$Change: 651448 $";

  /**
   * mHead and mTail are sentinels and are never returned to callers. Real elements always sit
   * between them, so every inserted element has non-null neighbours and no insert needs an
   * empty-list check.
   */
  protected LLElementImpl mHead = new LLElementImpl(); // the head element of the list
  protected LLElementImpl mTail = new LLElementImpl(); // the tail element of the list

  /* Constructors *************************************************************/

  /**
   * Constructor - Creates a new instance of LinkedList
   */
  public LinkedList() {
    //set appropriate references
    mHead.setNextElement (mTail);
    mTail.setPreviousElement (mHead);
  } //LinkedList ()


  /**
   * Inserts the passed element into the list at the front.
   *
   * @param iElem A reference to LLElement The element to be inserted
   * @return A reference to LLElement the element which was inserted
   */
  public synchronized LLElement insertFront (LLElement iElem) {
    // The element's own links are set before its neighbours point at it. The element must not
    // already be in a list, because its old links are overwritten and its old neighbours are not
    // updated.
    LLElement   next = mHead.nextElement();

    //init the defaults
    iElem.setNextElement (next);
    iElem.setPreviousElement (mHead);

    //now place the element in the proper spot in the lList
    mHead.setNextElement (iElem);
    next.setPreviousElement (iElem);

    return iElem;
  } //insertFront (LLElement iElem)


  /**
   * Inserts the passed element into the list at the back.
   *
   * @param iElem A reference to LLElement The element to be inserted
   * @return A reference to LLElement the element which was inserted
   */
  public synchronized LLElement insertBack (LLElement iElem) {
    LLElement   prev = mTail.previousElement();

    //init the defaults
    iElem.setNextElement (mTail);
    iElem.setPreviousElement (prev);

    //now place the element in the proper spot in the list
    prev.setNextElement (iElem);
    mTail.setPreviousElement (iElem);

    return iElem;
  } //insertBack (LLElement iElem)


  /**
   * Inserts the passed element into the list before the element specified.
   *
   * @param iBefore A reference to the LLElement before which the new element
   *                is to be placed
   * @param iElem A reference to LLElement being the element to be inserted
   * @return A reference to LLElement the element which was inserted
   */
  public synchronized LLElement insertBefore (LLElement iBefore, LLElement iElem) {
    // iBefore must be in this list so that its previous link is non-null. Passing mTail makes this
    // the same as insertBack.
    LLElement   prev = iBefore.previousElement();

    //init the defaults
    iElem.setNextElement (iBefore);
    iElem.setPreviousElement (prev);

    //now place the element in the proper spot in the lList
    prev.setNextElement (iElem);
    iBefore.setPreviousElement (iElem);

    return iElem;
  }

  /**
   * Puts the given element at the very front of the list.
   */
  public synchronized void moveToFront (LLElement iTheElement) {
    // The element is removed first because inserting it while still linked would leave its old
    // neighbours pointing at it.
    removeElement(iTheElement);
    insertFront(iTheElement);
  }
  
  /**
   * An element with a null link counts as not in any list and is left alone, so removing it twice
   * does nothing. After removal both links are null, and the element can be inserted again.
   */
  public synchronized void removeElement (LLElement iTheElement) {
    //remove the element from whichever list it happens to be in
    if ( (iTheElement.previousElement() != null) &&
	 (iTheElement.nextElement() != null) ) {
      iTheElement.previousElement().setNextElement (iTheElement.nextElement());
      iTheElement.nextElement().setPreviousElement (iTheElement.previousElement());

      iTheElement.setNextElement (null);
      iTheElement.setPreviousElement (null);
    }
  } //removeElement (LLElement iTheElement)

  /**
   * Puts the given elment at the very end of the list.
   */
  public synchronized void moveToBack (LLElement iTheElement) {
    removeElement(iTheElement);
    insertBack(iTheElement);
  }
  
  
  /**
   * Returns a Vector of the current list of elements in the queue up
   * to the number of elements requested.  If iNumElements is less than zero
   * all of the elements in the queue will be returned in the Vector.
   *
   * @return Vector the current list of elements in the queue.
   */
  public synchronized Vector retrieveElements (int iNumElements) {
    Vector returnVect = null;
    LLElement currElement = mHead.nextElement();

    // A negative count returns every element and 0 returns an empty Vector. The loops stop at the
    // tail sentinel, so asking for more elements than the list holds returns all of them.
    if (iNumElements < 0) {
      returnVect = new Vector();

      //go through and build the vector, going through ALL of the elements
      //in the list
      while ((currElement != mTail) && (currElement != null)) {
        returnVect.addElement (currElement);

        currElement = currElement.nextElement();
      } //while ()
    }
    else {
      returnVect = new Vector (iNumElements);

      long i = 0;

      //go through and build the vector, going through only the number of
      //elements requested
      while ((currElement != mTail) && (i < iNumElements)) {
        returnVect.addElement (currElement);

        currElement = currElement.nextElement();
        ++i;
      } //while ()
    } //else

    return returnVect;
  } //retrieveElements (int iNumElements)


  
    public synchronized LLElement getLastElement() {
      // In an empty list the sentinels point at each other, and null is returned instead of a
      // sentinel.
      LLElement result = mTail.previousElement();
      if (result == mHead)
        return null;
      return result;
    }
  
    public synchronized LLElement getFirstElement() {
      LLElement result = mHead.nextElement();
      if (result == mTail)
        return null;
      return result;
    }

    public synchronized boolean isLastElement(LLElement pElem) {
      return mTail.previousElement() == pElem; 
    }
    
    public synchronized boolean isFirstElement(LLElement pElem) {
      return mHead.nextElement() == pElem;
    }
    
  
  public synchronized boolean isEmpty() {
    return mHead.nextElement() == mTail;      
  }

  
  public synchronized void clear() {
    // Replaces both sentinels instead of unlinking each element, so clearing takes the same time
    // whatever the size.
    mHead = new LLElementImpl();
    mTail = new LLElementImpl();
    mHead.setNextElement (mTail);
    mTail.setPreviousElement (mHead);
  }
  
  } // LinkedList
