package atg.core.util;

/**
 * Makes the objects of a SingleThreadObjectPool.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/SingleThreadObjectPoolFactory.java $
 */
public interface SingleThreadObjectPoolFactory
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SingleThreadObjectPoolFactory.java $";

  //-------------------------------------
  /** Returns a new object for the pool. */
  public Object createObject();
}
