package atg.service.scheduler;

import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;

import java.util.Locale;

/**
 * <p>
 * A PropertyValueParser knows how to parse textual property values
 * and turn them into objects.  This PropertyValueParser adds locale
 * handling to parsePropertyValue.
 *
 **/

public interface LocalePropertyValueParser extends PropertyValueParser 
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/LocalePropertyValueParser.java#2 $$Change: 651448 $";

  /**
   * Parses the provided string representation.  The property type will 
   * tell you what kind of object you are parsing.
   *
   * @param pValue the string representation of the object
   * @param pPropertyType Class that describes what the object is
   * @param pLocale the Locale (to be ignored if not applicable)
   * @return the object create out of the string representation
   * @exception PropertyValueParseException If the value is invalid;
   **/
  public Object parsePropertyValue(String pValue, 
                                   Class pPropertyType, 
                                   Locale pLocale)
    throws PropertyValueParseException;

}
