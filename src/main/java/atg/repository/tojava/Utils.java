package atg.repository.tojava;

/**
 * Helpers of the repository-to-Java generator.
 */
public class Utils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/Utils.java#2 $$Change: 651448 $";

  /** Reports a generation problem and throws it, so generation stops. */
  public static void logError(RepositoryToJavaException pException) throws RepositoryToJavaException {
    System.err.println("**** Error: " + pException.getMessage());
    throw pException;
  }
}
