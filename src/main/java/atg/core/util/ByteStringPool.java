package atg.core.util;

/**
 * ByteStringPool pools ByteString objects.  A ByteString is a string
 * represented as an array of bytes.
 *
 */

public class ByteStringPool extends SingleThreadObjectPool
{
  /** Version string, showing class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ByteStringPool.java#2 $$Change: 651448 $";

  //-------------------------------------
  static SingleThreadObjectPoolFactory sFactory = new SingleThreadObjectPoolFactory() {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ByteStringPool.java#2 $$Change: 651448 $";
    
    public Object createObject() {
      return new ByteString();
    }
  };

  //-------------------------------------
  /**
   * Create a new ByteStringPool with no initial allocation
   */
  public ByteStringPool() {
    super(sFactory);
  } // end ByteStringPool()

  //-------------------------------------
  /**
   * Return a ByteString from the pool.  If there aren't any more left, allocate
   * a new ByteString.
   */
  public ByteString getByteString() {
    // The cast holds because sFactory only creates ByteString objects.
    return (ByteString) getObject();
  } // end getByteString()

  //-------------------------------------
  @Override
  public void resetPool() {
    // We need to zero out all the references to the byte arrays and offsets and lengths
    for( int i = 0; i < mNumAlloced; i++ ) {
      ((ByteString)mObjects[i]).setValue(null, 0, 0);
    } // end for()
    // The loop runs first so no pooled ByteString keeps the array it last viewed, or its cached
    // text, after the reset.
    super.resetPool();
  } // end resetPool()

} // end class ByteStringPool
