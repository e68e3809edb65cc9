package atg.adapter.version;

import atg.repository.RepositoryException;

/**
 * Thrown when an item cannot be checked out because it is checked out in another workspace.
 */
public class ConcurrentCheckoutException
  extends RepositoryException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/ConcurrentCheckoutException.java#2 $$Change: 651448 $";

  public ConcurrentCheckoutException(String pMessage) {
    super(pMessage);
  }

  public ConcurrentCheckoutException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
