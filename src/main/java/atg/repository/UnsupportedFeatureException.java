package atg.repository;

/**
 * Thrown when a repository is asked for a feature (a kind of query, an operation) it does not support.
 */
public class UnsupportedFeatureException extends RepositoryException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/UnsupportedFeatureException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public UnsupportedFeatureException() {
    super();
  }

  //-------------------------------------
  public UnsupportedFeatureException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public UnsupportedFeatureException(Throwable pSourceException) {
    super(pSourceException);
  }

  //-------------------------------------
  public UnsupportedFeatureException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
