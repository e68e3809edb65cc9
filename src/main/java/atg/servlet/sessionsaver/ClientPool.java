package atg.servlet.sessionsaver;

/**
 * This class keeps a list of DictionaryClient objects for reuse.  (Each
 * DictionaryClient object is an open connection to the dictionary server.)
 */
public class ClientPool {
    
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/ClientPool.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Member Variables
  //----------------------------------------

  /** 'Head' sentinel object for the doubly-linked list of available elements */
  ClientPoolElement mHead;

  /** 'Tail' sentinel object for the list */
  ClientPoolElement mTail;

  /** Array of all objects in the pool */
  ClientPoolElement[] mElements;

  //----------------------------------------
  // Constructors
  //----------------------------------------

  public ClientPool(int pPoolSize) {
    // Head and tail are sentinels and never hold a client. The free list is empty when head is
    // followed directly by tail.
    mHead = new ClientPoolElement ();
    mTail = new ClientPoolElement ();
    mTail.insertAfter (mHead);
    mElements = new ClientPoolElement[pPoolSize];
    for (int i=0; i<pPoolSize; i++) {
      mElements[i] = new ClientPoolElement ();
      // Every element starts on the free list. mElements keeps all of them, so byte counts can be
      // read even while elements are checked out. With a size of 0, checkOutElement waits until
      // some element is checked in.
      mElements[i].insertAfter (mHead);
    }
  }
  
  //----------------------------------------
  // Methods
  //----------------------------------------

  //----------------------------------------
  public synchronized ClientPoolElement checkOutElement () {

    // Wait until an element is available
    while (mHead.mNext == mTail) {
      // Interrupts are swallowed and the wait is retried, so this method only returns with an
      // element.
      try {
        wait ();
      } catch (InterruptedException exc) {
      }
    }

    ClientPoolElement ret = mHead.mNext;
    // Unlinking marks the element as checked out. If it is never passed to checkInElement, the
    // pool stays one element smaller.
    ret.remove ();
    return ret;
  }

  //----------------------------------------
  public synchronized void checkInElement (ClientPoolElement pElem) {

    pElem.insertAfter (mHead);
    // Wakes every waiter. Those that find the list empty again go back to waiting.
    notifyAll ();
  }

  //----------------------------------------
  public int getWrittenByteCount () {

    int ret = 0;
    for (int i=0; i<mElements.length; i++) {
      ClientPoolElement elem = mElements[i];
      // Elements whose client was never set add nothing to the total.
      if (elem.getClient() != null)
        ret += elem.getClient().getWrittenByteCount();
    }
    return ret;
  }

  //----------------------------------------
}  // end of class
