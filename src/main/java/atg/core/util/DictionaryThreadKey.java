package atg.core.util;

/**
 * A key into the per-thread dictionary of {@link DictionaryThread}; it
 * makes the thread's object the first time the thread asks for it.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/DictionaryThreadKey.java $
 */
public interface DictionaryThreadKey
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/DictionaryThreadKey.java $";

  //-------------------------------------
  /** Makes the object this key stands for, for the current thread. */
  public Object createObject();
}
