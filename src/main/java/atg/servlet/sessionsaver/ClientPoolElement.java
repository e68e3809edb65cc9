/*
 * Node of the doubly linked list that ClientPool uses to track idle dictionary connections: each
 * node holds one DictionaryClient slot plus previous and next links. Both insert methods unlink
 * the node first, so a node can be moved or re-inserted without leaving stale neighbours.
 */
package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryClient;

public class ClientPoolElement {

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  /** CLASS_VERSION string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/ClientPoolElement.java#2 $$Change: 651448 $";

  /**
   * Null until a client is set; ClientPool.getWrittenByteCount skips nodes whose client is null.
   */
  DictionaryClient mClient;

  ClientPoolElement mNext;

  ClientPoolElement mPrev;

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  public DictionaryClient getClient () {
    return mClient;
  }

  //---------------------------------------
  public void setClient (DictionaryClient pClient) {
    mClient=pClient;
  }
  
  //---------------------------------------
  public void remove () {
    
    // Neighbours are pointed at each other; the null checks let this run on a node that is not
    // linked, so the insert methods can call it unconditionally.
    if (mNext != null)
      mNext.mPrev = mPrev;
    if (mPrev != null)
      mPrev.mNext = mNext;
    mNext = null;
    mPrev = null;
  }
  
  //---------------------------------------
  public void insertBefore (ClientPoolElement pElem) {
    
    remove();
    mNext = pElem;
    mPrev = pElem.mPrev;
    if (mNext != null)
      mNext.mPrev = this;
    if (mPrev != null)
      mPrev.mNext = this;
  }
  
  //---------------------------------------
  public void insertAfter (ClientPoolElement pElem) {
    
    remove();
    // With ClientPool's head sentinel as pElem, mNext is the first idle element or the tail
    // sentinel, so checked-in elements go to the front and checkout takes the most recent one.
    mNext = pElem.mNext;
    mPrev = pElem;
    if (mNext != null)
      mNext.mPrev = this;
    if (mPrev != null)
      mPrev.mNext = this;
  }
  

}  // end of class
