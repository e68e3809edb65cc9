package atg.service.datacollection;

import atg.core.util.StringUtils;
import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;

/**
 * This class parses a format string into a <CODE>FormatField</CODE>. A format
 * string define data that is formatted for logging.
 */
public class FormatFieldPropertyValueParser
  implements PropertyValueParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormatFieldPropertyValueParser.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * the char that indicates that the following is a variable name. A variable
   * name is a name of a field the represents a property of one of the logged
   * objects.
   **/
  public static final char FORMAT_VARIABLE_INTRODUCER = '%';

  /** the char that indicates the following item is a string constant */
  public static final char QUOTE_CHAR = '\'';

  /** the char the indicates the beginning of the format string */
  public static final char FORMAT_STRING_INTRODUCER = ':';


  /**
   * Parses a string into a <CODE>FormatField</CODE>.
   * A format string uses the following syntax: name[:format],
   * %variableName[:format] or 'constant string'. Names without a leading %
   * are property names, names with a leading % are variables. Quoted
   * strings are copied to the output and may contain % characters. To
   * include a single quote in data, replace it with two single quotes.
   * <p>
   * Everything after the first ':' is used as the format, typically a
   * <code>{@link java.text.SimpleDateFormat SimpleDateFormat}</code> pattern,
   * for example:
   * <br><code>date:yyyy-MM-dd HH:mm:ss</code>
   * @return The parsed value
   * @param pParsedValue The <CODE>String</CODE> object to parse
   * @param pTargetType The <CODE>Class</CODE> object of the target type.
   * @exception PropertyValueParseException if the string is null, empty or malformed
   * @see atg.nucleus.PropertyValueParser#parsePropertyValue(String pValue, Class pTargetType)
   **/
  public Object parsePropertyValue(String pParsedValue, Class pTargetType)
    throws PropertyValueParseException
  {
    if (pParsedValue == null)
      throw new PropertyValueParseException("cannot parse a null String");
    if (pParsedValue.length() == 0)
      throw new PropertyValueParseException("cannot parse an empty String");


    String s = null;
    FormatField ff = new FormatField();

    // check if this is a literal string
    char first = pParsedValue.charAt(0);
    if (first == QUOTE_CHAR) {
      // Quoted text must end in a quote and hold at least one character. For example, '' and 'abc
      // fail, while 'a' gives the literal a.
      if ((pParsedValue.charAt(pParsedValue.length()-1) != QUOTE_CHAR) || (pParsedValue.length() < 3)) {
        throw new PropertyValueParseException("bad string: " + pParsedValue);
      } else {
        String literal = pParsedValue.substring(1, pParsedValue.length()-1);
        // Only pairs collapse, so 'a''''b' becomes a''b.
        literal = StringUtils.replace(literal, "''", "'");
        ff.setType(FormatField.STRING_TYPE);
        ff.setName(literal);
        return ff;
      }
    }
    
    // not a constant quoted string
    int i = pParsedValue.indexOf(FORMAT_STRING_INTRODUCER);
    // For date:yyyy-MM-dd HH:mm:ss, i is 4. The name is date, and the format keeps its later
    // colons.
    if ((i==0) || (i==pParsedValue.length()-1)) {
      throw new PropertyValueParseException("invalid format field:" + pParsedValue);
    } else if (i == -1) {
      // this is just the variable name, format will be default
      s = pParsedValue;
    } else {
      // there is more than just the name, it may start with % or not
      s = pParsedValue.substring(0, i);
      // Setting the format builds a SimpleDateFormat, so a bad pattern throws
      // IllegalArgumentException rather than PropertyValueParseException.
      ff.setFormat(pParsedValue.substring(i+1));
    }

    if (first == FORMAT_VARIABLE_INTRODUCER) {
      // A leading % marks a variable and is removed. For %time:HH:mm the name is time and the
      // format is HH:mm.
      ff.setName(s.substring(1));
      ff.setType(FormatField.VARIABLE_TYPE);
    } else {
      ff.setType(FormatField.PROPERTY_TYPE);
      ff.setName(s);
    }
    return ff;
  }
}
