package atg.core.util;

/**
 * A hashtable whose String keys are compared without regard to case.
 * Unlike {@link UnsyncCaseInsensitiveHashtable}, reads are synchronized
 * as well as writes.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/CaseInsensitiveHashtable.java $
 */
public class CaseInsensitiveHashtable extends UnsyncCaseInsensitiveHashtable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/CaseInsensitiveHashtable.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public CaseInsensitiveHashtable() {
    super();
  }

  //-------------------------------------
  public CaseInsensitiveHashtable(int pInitialCapacity) {
    super(pInitialCapacity);
  }

  //-------------------------------------
  public synchronized boolean containsKey(Object pKey) {
    return super.containsKey(pKey);
  }

  //-------------------------------------
  public synchronized Object get(Object pKey) {
    return super.get(pKey);
  }
}
