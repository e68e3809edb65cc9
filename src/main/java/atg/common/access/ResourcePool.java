package atg.common.access;

/**
 * The pool of database connections an AccessManager hands out.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/ResourcePool.java $
 */
public interface ResourcePool
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/ResourcePool.java $";
}
