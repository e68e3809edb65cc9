package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryBinding;

/**
 * This class represents a communication with the dictionary client waiting to take place.
 * INTERNAL USE ONLY.
 * 
 */
class DictionaryClientQueueEntry {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/DictionaryClientQueueEntry.java#2 $$Change: 651448 $";

  //----------------------------------------
  public static final int OPERATION_REMOVE = 1;
  public static final int OPERATION_PUT = 2;

  /**
   * processEntry discards the returned start time. Such an entry only makes the queue connect if
   * needed and perform one call to the server.
   */
  public static final int OPERATION_GETSTARTTIME = 3;

  //----------------------------------------
  // Properties
  //----------------------------------------

  //----------------------------------------
  int mOperationType;

  //----------------------------------------
  public int getOperationType () {
    return mOperationType;
  }

  //----------------------------------------
  public void setOperationType (int pOperationType) {
    mOperationType=pOperationType;
  }

  //----------------------------------------
  String mSessionId;

  //----------------------------------------
  public String getSessionId () {
    return mSessionId;
  }

  //----------------------------------------
  public void setSessionId (String pSessionId) {
    mSessionId=pSessionId;
  }

  //----------------------------------------
  DictionaryBinding[] mBindings;

  //----------------------------------------
  public DictionaryBinding[] getBindings () {
    return mBindings;
  }

  //----------------------------------------
  public void setBindings (DictionaryBinding[] pBindings) {
    mBindings=pBindings;
  }


  //----------------------------------------
  DictionaryClientQueueNotification mNotification;

  //----------------------------------------
  /**
   * Gets the synchronization object used to notify when an operation is complete.
   *
   * @return The notification object to use when the operation is complete.
   */
  public DictionaryClientQueueNotification getNotification () {
    return mNotification;
  }

  //----------------------------------------
  /**
   * Sets the synchronization object for notifying when an operation is complete.
   */
  public void setNotification (DictionaryClientQueueNotification pNotification) {
    mNotification=pNotification;
  }

  //----------------------------------------
  // Member Variables
  //----------------------------------------

  //----------------------------------------
  // Doubly linked list referencing previous and next nodes
  DictionaryClientQueueEntry mPrev;
  /**
   * Within DictionaryClientQueue these links change only inside its synchronized methods.
   */
  DictionaryClientQueueEntry mNext;

  //----------------------------------------
  // Constructors
  //----------------------------------------

  //----------------------------------------
  /**
   * Constructor that takes no parameters
   */
  public DictionaryClientQueueEntry() {
  }

  //----------------------------------------
  /**
   * Constructor that takes parameters
   */
  public DictionaryClientQueueEntry(int pOperationType,
      String pSessionId,
      DictionaryBinding[] pBindings,
      DictionaryClientQueueNotification pNotification) {
    // The notification may be null. Then nobody waits, and the outcome is not reported.
    mOperationType = pOperationType;
    mSessionId = pSessionId;
    mBindings = pBindings;
    mNotification = pNotification;
  }

  //----------------------------------------
  // Methods
  //----------------------------------------

  //---------------------------------------
  public void remove () {
    // After unlinking, both links are null, so a removed entry no longer holds references into the
    // queue.
    if (mPrev != null)
      mPrev.mNext = mNext;
    if (mNext != null)
      mNext.mPrev = mPrev;
    mNext = null;
    mPrev = null;
  }

  //---------------------------------------
  public void insertBefore (DictionaryClientQueueEntry pElem) {

    // Unlike ClientPoolElement, this does not unlink first. The entry must not already be in a
    // list, or its old neighbours keep pointing at it.
    mNext = pElem;
    mPrev = pElem.mPrev;
    // make sure the references at the ends are updated correctly
    if (mPrev != null)
      mPrev.mNext = this;
    if (mNext != null)
      mNext.mPrev = this;
  }

  //---------------------------------------
  public void insertAfter (DictionaryClientQueueEntry pElem) {
    // Inserting E after tail when the list is tail->A gives tail->E->A, and A.mPrev becomes E. The
    // entry must not already be linked elsewhere.
    mNext = pElem.mNext;
    mPrev = pElem;
    // make sure the references at the ends are updated correctly
    if (mPrev != null)
      mPrev.mNext = this;
    if (mNext != null)
      mNext.mPrev = this;
  }

  //----------------------------------------
}
