package atg.service.configurationreporter;

/**
 * Thrown by SimpleTagContentReader when a token does not hold the end tag.
 */
public class NoEndTagFoundException extends Exception {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/NoEndTagFoundException.java#2 $$Change: 651448 $";

  public NoEndTagFoundException(String pMessage) {
    super(pMessage);
  }
}
