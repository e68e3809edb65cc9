/*
 * Stores key/value pairs in two parallel ArrayLists, where index i of mKeys pairs with index i of
 * mValues, and finds every key by a linear equals scan. put appends new keys and replaces existing
 * values in place, and remove deletes the same index from both lists, so the lists stay aligned.
 * keys and elements enumerate copies.
 */
package atg.core.util;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 * A small Dictionary kept in two parallel lists, for a few entries where
 * a hashtable would cost more than it saves.  Keys are compared with
 * equals.  Not synchronized.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ArrayDictionary.java $
 */
public class ArrayDictionary extends Dictionary
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ArrayDictionary.java $";

  /**
   * Keys in insertion order; put rejects null, so neither list ever holds null.
   */
  ArrayList mKeys = new ArrayList();
  ArrayList mValues = new ArrayList();

  //-------------------------------------
  public ArrayDictionary() {
  }

  //-------------------------------------
  /** Makes a dictionary holding pValues[i] under pKeys[i]. */
  public ArrayDictionary(Object[] pKeys, Object[] pValues) {
    // Arrays are paired by index; a repeated key keeps its last value, e.g. keys {a, a} with
    // values {1, 2} leave one entry a=2.
    for (int i = 0; i < pKeys.length; i++)
      put(pKeys[i], pValues[i]);
  }

  //-------------------------------------
  public int size() {
    return mKeys.size();
  }

  //-------------------------------------
  public boolean isEmpty() {
    return mKeys.isEmpty();
  }

  //-------------------------------------
  public Enumeration keys() {
    // Copying the list means later put or remove calls do not change this enumeration.
    return new IteratorEnumeration(new ArrayList(mKeys).iterator());
  }

  //-------------------------------------
  public Enumeration elements() {
    return new IteratorEnumeration(new ArrayList(mValues).iterator());
  }

  //-------------------------------------
  public Object get(Object pKey) {
    // indexOf scans with equals, so cost grows with size; a null key finds nothing and gives null.
    int i = mKeys.indexOf(pKey);
    return i == -1 ? null : mValues.get(i);
  }

  //-------------------------------------
  public Object put(Object pKey, Object pValue) {
    if (pKey == null || pValue == null) throw new NullPointerException();
    int i = mKeys.indexOf(pKey);
    // An existing key keeps its position; only its value changes, and the old value is returned.
    if (i != -1) return mValues.set(i, pValue);
    mKeys.add(pKey);
    mValues.add(pValue);
    return null;
  }

  //-------------------------------------
  public Object remove(Object pKey) {
    int i = mKeys.indexOf(pKey);
    if (i == -1) return null;
    // Removing the same index from both lists keeps keys and values paired.
    mKeys.remove(i);
    return mValues.remove(i);
  }

  //-------------------------------------
  /** Removes every entry. */
  public void clear() {
    mKeys.clear();
    mValues.clear();
  }

  //-------------------------------------
  public String toString() {
    // Entries print in insertion order, e.g. {a=1, b=2}.
    StringBuilder buf = new StringBuilder("{");
    for (int i = 0; i < mKeys.size(); i++) {
      if (i > 0) buf.append(", ");
      buf.append(mKeys.get(i)).append('=').append(mValues.get(i));
    }
    return buf.append('}').toString();
  }
}
