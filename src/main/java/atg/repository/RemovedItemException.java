package atg.repository;

/**
 * Runtime exception for operations on a repository item that
 * has been removed.
 */

public class RemovedItemException extends RuntimeException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RemovedItemException.java#2 $$Change: 651448 $";


  /**
   * Unchecked, so item operations can throw it without declaring it.
   */
  public RemovedItemException() {
    super();
  }

  public RemovedItemException(String pStr) {
    super(pStr);
  }

}
