package atg.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A Thread with a dictionary of objects that belong to it, such as a
 * request object reused for every request the thread handles.  Objects
 * are found by {@link DictionaryThreadKey} with {@link #getObject}; other
 * threads get a thread-local dictionary instead.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/DictionaryThread.java $
 */
public class DictionaryThread extends Thread
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/DictionaryThread.java $";

  /** the dictionaries of threads that are not DictionaryThreads */
  static final ThreadLocal sDictionaries = new ThreadLocal() {
    protected Object initialValue() {
      return new HashMap();
    }
  };

  /** this thread's objects */
  Map mDictionary = new HashMap();

  //-------------------------------------
  public DictionaryThread() {
    super();
  }

  //-------------------------------------
  public DictionaryThread(Runnable pTarget) {
    super(pTarget);
  }

  //-------------------------------------
  public DictionaryThread(ThreadGroup pGroup, Runnable pTarget, String pName) {
    super(pGroup, pTarget, pName);
  }

  //-------------------------------------
  /**
   * Returns the current thread's object for the key, made by the key the
   * first time.
   */
  public static Object getObject(DictionaryThreadKey pKey) {
    Thread t = Thread.currentThread();
    Map dict = (t instanceof DictionaryThread) ? ((DictionaryThread) t).mDictionary
      : (Map) sDictionaries.get();
    Object ret = dict.get(pKey);
    if (ret == null) {
      ret = pKey.createObject();
      dict.put(pKey, ret);
    }
    return ret;
  }
}
