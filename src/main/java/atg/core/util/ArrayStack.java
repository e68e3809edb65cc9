package atg.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An unsynchronized stack kept in an ArrayList.  <code>peek</code> and
 * <code>pop</code> give null on an empty stack, and iteration goes from
 * the top down.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ArrayStack.java $
 */
public class ArrayStack<T> implements Iterable<T>
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ArrayStack.java $";

  ArrayList<T> mList = new ArrayList<T>();

  //-------------------------------------
  public void push(T pObject) {
    mList.add(pObject);
  }

  //-------------------------------------
  /** Removes and returns the top, or null if empty. */
  public T pop() {
    return mList.isEmpty() ? null : mList.remove(mList.size() - 1);
  }

  //-------------------------------------
  /** Returns the top, or null if empty. */
  public T peek() {
    return mList.isEmpty() ? null : mList.get(mList.size() - 1);
  }

  //-------------------------------------
  /**
   * Pops the top if it is pObject (the same object); returns it, or null
   * if the top is something else.
   */
  public T popIfTop(T pObject) {
    if (!mList.isEmpty() && mList.get(mList.size() - 1) == pObject)
      return pop();
    return null;
  }

  //-------------------------------------
  public int size() {
    return mList.size();
  }

  //-------------------------------------
  public boolean isEmpty() {
    return mList.isEmpty();
  }

  //-------------------------------------
  public void clear() {
    mList.clear();
  }

  //-------------------------------------
  /** Iterates from the top of the stack down. */
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      int mNext = mList.size() - 1;
      public boolean hasNext() {
        return mNext >= 0 && mNext < mList.size();
      }
      public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        return mList.get(mNext--);
      }
      public void remove() {
        mList.remove(mNext + 1);
      }
    };
  }

  //-------------------------------------
  public String toString() {
    return mList.toString();
  }
}
