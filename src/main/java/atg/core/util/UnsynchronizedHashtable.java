package atg.core.util;

/**
 * A Hashtable whose reads are not synchronized.  The table itself, its
 * Entry nodes and the hooks for subclasses (createEntry, updateEntryValue,
 * removedEntry, Enumerator) are those of
 * {@link HackableUnsynchronizedHashtable}.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/UnsynchronizedHashtable.java $
 */
public class UnsynchronizedHashtable extends HackableUnsynchronizedHashtable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/UnsynchronizedHashtable.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public UnsynchronizedHashtable(int pInitialCapacity, float pLoadFactor) {
    super(pInitialCapacity, pLoadFactor);
  }

  //-------------------------------------
  public UnsynchronizedHashtable(int pInitialCapacity) {
    super(pInitialCapacity);
  }

  //-------------------------------------
  public UnsynchronizedHashtable() {
    super();
  }
}
