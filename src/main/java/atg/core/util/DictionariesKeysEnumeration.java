package atg.core.util;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

//--------------------------------------------------
/**
 * Enumerates the keys (or the values) of several dictionaries in list
 * order.  A key is given once: where an earlier dictionary of the list has
 * a value for it, the later one is skipped.  Values that are one of the
 * given skip values (compared by identity) are skipped too.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/DictionariesKeysEnumeration.java $
 **/
public class DictionariesKeysEnumeration implements Enumeration
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/DictionariesKeysEnumeration.java $";

  /** the dictionaries, in order */
  protected ArrayList mDictionaryList;

  /** index of the dictionary being enumerated */
  protected int mDictionaryListIndex;

  /** values to skip, or null */
  protected Object[] mSkipValuesForEnumeration;

  /** true to return values rather than keys */
  protected boolean mReturnValues;

  /** the keys of the current dictionary */
  Enumeration mCurrentKeys;

  /** the next key found, and whether there is one */
  Object mNextKey;
  boolean mHasNext;

  //-------------------------------------
  public DictionariesKeysEnumeration(ArrayList pDictionaryList) {
    this(pDictionaryList, null, false);
  }

  //-------------------------------------
  public DictionariesKeysEnumeration(ArrayList pDictionaryList, Object[] pSkipValuesForEnumeration) {
    this(pDictionaryList, pSkipValuesForEnumeration, false);
  }

  //-------------------------------------
  /**
   * @param pDictionaryList the dictionaries to enumerate
   * @param pSkipValuesForEnumeration values whose keys are skipped, or null
   * @param pReturnValues true to enumerate values rather than keys
   */
  public DictionariesKeysEnumeration(ArrayList pDictionaryList, Object[] pSkipValuesForEnumeration,
                                     boolean pReturnValues) {
    mDictionaryList = pDictionaryList == null ? new ArrayList() : pDictionaryList;
    mSkipValuesForEnumeration = pSkipValuesForEnumeration;
    mReturnValues = pReturnValues;
    mDictionaryListIndex = -1;
  }

  //-------------------------------------
  /**
   * Returns true if the key, found in the dictionary at
   * mDictionaryListIndex, should be returned: its value is not a skip
   * value and no earlier dictionary has a value for it.
   */
  protected boolean IsKeyUnique(Object pKey) {
    if (mSkipValuesForEnumeration != null) {
      Object value = ((Dictionary) mDictionaryList.get(mDictionaryListIndex)).get(pKey);
      for (int i = 0; i < mSkipValuesForEnumeration.length; i++) {
        if (mSkipValuesForEnumeration[i] == value)
          return false;
      }
    }
    for (int ii = 0; ii < mDictionaryListIndex; ii++) {
      Dictionary dict = (Dictionary) mDictionaryList.get(ii);
      if (dict.get(pKey) != null)
        return false;
    }
    return true;
  }

  //-------------------------------------
  /** Moves to the next key to return, if any. */
  void advance() {
    while (!mHasNext) {
      while (mCurrentKeys == null || !mCurrentKeys.hasMoreElements()) {
        if (mDictionaryListIndex + 1 >= mDictionaryList.size())
          return;
        mDictionaryListIndex++;
        mCurrentKeys = ((Dictionary) mDictionaryList.get(mDictionaryListIndex)).keys();
      }
      Object key = mCurrentKeys.nextElement();
      if (IsKeyUnique(key)) {
        mNextKey = key;
        mHasNext = true;
      }
    }
  }

  //-------------------------------------
  public boolean hasMoreElements() {
    advance();
    return mHasNext;
  }

  //-------------------------------------
  public Object nextElement() {
    advance();
    if (!mHasNext) throw new NoSuchElementException();
    mHasNext = false;
    if (mReturnValues)
      return ((Dictionary) mDictionaryList.get(mDictionaryListIndex)).get(mNextKey);
    return mNextKey;
  }
}
