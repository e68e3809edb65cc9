package atg.nucleus;

/**
 * Classes implementing this interface make it possible to parse
 * Nucleus component property values of certain types.
 */

public interface PropertyValueParser
{
  /**
   * Implicitly constant. Callers must tell a null return, meaning not handled, apart from a thrown
   * failure.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyValueParser.java#2 $$Change: 651448 $";

  /**
   * Returns the null value if this class does certain kinds of
   * parsing for which it is not intended.  Throws an exception
   * if the property could not be parsed, even though the class
   * is intended to do such parsing.
   */
  Object parsePropertyValue(String pValue, Class pClass)
    throws PropertyValueParseException;
}
