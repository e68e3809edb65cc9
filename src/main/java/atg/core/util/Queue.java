package atg.core.util;

import atg.core.exception.TimeoutException;

/**
 * A first-in first-out queue shared between threads.  <code>get</code>
 * waits until an object is available; <code>put</code> never waits.
 * Null may be queued (it is often used to tell a reader to stop).
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Queue.java $
 */
public class Queue
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Queue.java $";

  /** the queued objects, in a circular buffer */
  Object[] mElements;
  /** index of the head */
  int mHead;
  /** number of queued objects */
  int mSize;

  //-------------------------------------
  public Queue() {
    this(16);
  }

  //-------------------------------------
  /**
   * @param pInitialCapacity the initial room; the queue grows as needed
   */
  public Queue(int pInitialCapacity) {
    mElements = new Object[Math.max(pInitialCapacity, 1)];
  }

  //-------------------------------------
  /**
   * Adds the object at the tail and wakes a waiting reader.
   */
  public synchronized void put(Object pObject) {
    if (mSize == mElements.length) {
      Object[] grown = new Object[mElements.length * 2];
      for (int i = 0; i < mSize; i++)
        grown[i] = mElements[(mHead + i) % mElements.length];
      mElements = grown;
      mHead = 0;
    }
    mElements[(mHead + mSize) % mElements.length] = pObject;
    mSize++;
    notifyAll();
  }

  //-------------------------------------
  /**
   * Removes and returns the object at the head, waiting until there is one.
   */
  public synchronized Object get() {
    while (mSize == 0) {
      try {
        wait();
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return removeHead();
  }

  //-------------------------------------
  /**
   * Removes and returns the object at the head, waiting at most pTimeout
   * milliseconds for one.
   * @exception TimeoutException if no object came in time
   */
  public synchronized Object get(long pTimeout) throws TimeoutException {
    long end = System.currentTimeMillis() + pTimeout;
    while (mSize == 0) {
      long left = end - System.currentTimeMillis();
      if (left <= 0)
        throw new TimeoutException("Timed out after " + pTimeout + " ms waiting on the queue");
      try {
        wait(left);
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        throw new TimeoutException("Interrupted while waiting on the queue");
      }
    }
    return removeHead();
  }

  //-------------------------------------
  Object removeHead() {
    Object ret = mElements[mHead];
    mElements[mHead] = null;
    mHead = (mHead + 1) % mElements.length;
    mSize--;
    return ret;
  }

  //-------------------------------------
  /** Returns the number of queued objects. */
  public synchronized int size() {
    return mSize;
  }

  //-------------------------------------
  /** Returns true if nothing is queued. */
  public synchronized boolean isEmpty() {
    return mSize == 0;
  }

  //-------------------------------------
  /**
   * Returns the queued objects, head first, without removing them.
   */
  public synchronized Object[] listQueuedObjects() {
    Object[] ret = new Object[mSize];
    for (int i = 0; i < mSize; i++)
      ret[i] = mElements[(mHead + i) % mElements.length];
    return ret;
  }
}
