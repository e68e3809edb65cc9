package atg.core.util;

/**
 * A SingleThreadObjectPool of CharStrings.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/CharStringPool.java $
 */
public class CharStringPool extends SingleThreadObjectPool
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/CharStringPool.java $";

  //-------------------------------------
  static SingleThreadObjectPoolFactory sFactory = new SingleThreadObjectPoolFactory() {
    public Object createObject() {
      return new CharString();
    }
  };

  //-------------------------------------
  public CharStringPool() {
    super(sFactory);
  }

  //-------------------------------------
  /** Returns a CharString from the pool. */
  public CharString getCharString() {
    return (CharString) getObject();
  }

  //-------------------------------------
  public void resetPool() {
    // drop the references to the character arrays
    for (int i = 0; i < mNumAlloced; i++)
      ((CharString) mObjects[i]).setValue(null, 0, 0);
    super.resetPool();
  }
}
