package atg.dms.mselector;

/**
 * Thrown by the MessageSelectorParser when a message selector does
 * not follow the selector grammar.
 */
public class ParseException extends Exception
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/ParseException.java#1 $";

  public ParseException(String pMessage)
  {
    super(pMessage);
  }
}
