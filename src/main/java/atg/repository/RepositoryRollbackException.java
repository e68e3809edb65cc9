package atg.repository;

/**
 * Thrown when a repository operation fails because the transaction it ran in was rolled back.
 */
public class RepositoryRollbackException extends RepositoryException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryRollbackException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public RepositoryRollbackException() {
    super();
  }

  //-------------------------------------
  public RepositoryRollbackException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public RepositoryRollbackException(Throwable pSourceException) {
    super(pSourceException);
  }

  //-------------------------------------
  public RepositoryRollbackException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
