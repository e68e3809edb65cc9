/*
 * Carries a message, a cause, both or neither; each constructor hands its arguments unchanged to
 * RepositoryException, so a caller that catches RepositoryException also catches this refusal,
 * while one that needs to tell a security refusal from other repository failures can catch this
 * type first.
 */
package atg.repository;

/**
 * Thrown when a secured repository refuses an operation to the current user.
 */
public class RepositorySecurityException extends RepositoryException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositorySecurityException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public RepositorySecurityException() {
    super();
  }

  //-------------------------------------
  public RepositorySecurityException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public RepositorySecurityException(Throwable pSourceException) {
    super(pSourceException);
  }

  //-------------------------------------
  public RepositorySecurityException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
