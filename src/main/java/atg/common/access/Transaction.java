package atg.common.access;

/**
 * A unit of work of an AccessManager.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/Transaction.java $
 */
public interface Transaction
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/Transaction.java $";
}
