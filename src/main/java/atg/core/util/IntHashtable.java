/*
 * Maps int keys to objects by boxing each key with NumberTable.getInteger and handing it to a
 * java.util.Hashtable, so put, get, remove and containsKey all build the key the same way for any
 * int. Each method locks this wrapper, but a sequence of two calls, such as containsKey then put,
 * is not atomic unless the caller holds that lock around both.
 */
package atg.core.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A synchronized table keyed by int.  <code>keys()</code> enumerates
 * the keys as Integers.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/IntHashtable.java $
 */
public class IntHashtable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/IntHashtable.java $";

  /**
   * Only Integer keys reach this table through the methods here, which is why keys() can promise
   * Integers.
   */
  Hashtable mTable = new Hashtable();

  //-------------------------------------
  public synchronized Object put(int pKey, Object pValue) {
    // Returns the value the key had before, or null if it had none; Hashtable rejects a null value
    // with NullPointerException.
    return mTable.put(NumberTable.getInteger(pKey), pValue);
  }

  //-------------------------------------
  public synchronized Object get(int pKey) {
    return mTable.get(NumberTable.getInteger(pKey));
  }

  //-------------------------------------
  public synchronized Object remove(int pKey) {
    return mTable.remove(NumberTable.getInteger(pKey));
  }

  //-------------------------------------
  public synchronized boolean containsKey(int pKey) {
    return mTable.containsKey(NumberTable.getInteger(pKey));
  }

  //-------------------------------------
  public synchronized int size() {
    return mTable.size();
  }

  //-------------------------------------
  /** Enumerates the keys as Integers. */
  public synchronized Enumeration keys() {
    // The lock is released when this returns, so walking the enumeration while another thread
    // writes is not covered by this method's synchronization.
    return mTable.keys();
  }

  //-------------------------------------
  public synchronized Enumeration elements() {
    return mTable.elements();
  }

  //-------------------------------------
  public synchronized void clear() {
    mTable.clear();
  }
}
