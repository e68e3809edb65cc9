package atg.service.configurationreporter;

/**
 * Thrown by SimpleTagContentReader when a token does not hold the start tag.
 */
public class NoStartTagFoundException extends Exception {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/NoStartTagFoundException.java#2 $$Change: 651448 $";

  public NoStartTagFoundException(String pMessage) {
    super(pMessage);
  }
}
