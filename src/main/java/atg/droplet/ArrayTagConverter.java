package atg.droplet;

import atg.core.util.StringUtils;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Properties;

/**
 * Converts between a delimited string such as "[a, b]" and a String[].
 */
public class ArrayTagConverter
  implements ScalarToMultiTagConverter
{
  // ---------------------------------------------------------------------------
  static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ArrayTagConverter.java#2 $$Change: 651448 $";
  
  static final String arraySeparator = ",";
  static final String arrayStart = "[";
  static final String arrayEnd = "]";

  // ---------------------------------------------------------------------------
  public String getName ()
  {
    return "array";
  }

  // ATTRIBUTES ------------------------------------------------------------------

  private static final TagAttributeDescriptor[] s_tagAttributeDescriptors = {
    new TagAttributeDescriptor ("separator",
				"The character that separates entries in the array.  "+
				"Defaults to ','.", true, false),
    new TagAttributeDescriptor ("arrayStart",
				"The character that preceding the array.  "+
				"Defaults to '['.", true, false),
    new TagAttributeDescriptor ("arrayEnd",
				"The character that following the array.  "+
				"Defaults to ']'.", true, false)
  };
  
  public TagAttributeDescriptor[] getTagAttributeDescriptors ()
  {
    return s_tagAttributeDescriptors;
  }

  //---------------------------------------------------------------------------
  /**
   * Converts the given string value into an 
   * array of strings by parsing it using the character specified in the tag attributes.
   */
  public Object convertStringToObject
    (DynamoHttpServletRequest pRequest, String pValue, Properties pAttributes)
    throws TagConversionException
  {
    // A null value skips stripping and yields an empty array below.
    if (pValue != null) {
      pValue = pValue.trim();
      String start = getStartCharacter(pAttributes);
      String end = getEndCharacter(pAttributes);
      // strip off the array start and end characters
      if (pValue.startsWith(start) && pValue.endsWith(end)) {
        pValue = pValue.substring(start.length(), pValue.length() - end.length());
      }
    }
    // Null, blank and "[]" input all give an empty array, never null.
    if (StringUtils.isBlank(pValue))
      return new String[0];
    // Only the first character of the separator attribute is used for parsing.
    char sep = getSeparatorCharacter(pAttributes).charAt(0);
    String[] strings = StringUtils.splitStringAtCharacter(pValue, sep);
    for (int i=0; i<strings.length; i++) 
      strings[i] = strings[i].trim();
    return strings;
  }

  //---------------------------------------------------------------------------

  /**
   * Converts the given an array of strings 
   * into a string where each element of the array is appended to
   * a string buffer separated by the character(s) specify
   * in the tag attributes.
   **/
  public String convertObjectToString
    (DynamoHttpServletRequest pRequest, Object pValue,
     Properties pAttributes) throws TagConversionException {
    // Null or empty input gives null, not "". No brackets are added. The whole separator string is
    // written, so with separator "; ", {"a","b"} gives "a; b", which parses back to ["a","b"].
    String[] array = (String[])pValue;
    if (array == null || array.length == 0)
      return null;
    StringBuffer arrayString = new StringBuffer();
    for (int i=0; i<array.length; i++) {
      arrayString.append(array[i]);
      if (i != array.length - 1)
        arrayString.append(getSeparatorCharacter(pAttributes));
    }

    return arrayString.toString();
  }

  //-----------------------------------
  /**
   * Gets a separator character from the properties, or the default
   * if there's none.
   */
  String getSeparatorCharacter(Properties pAttributes)
  {
    // An attribute that is present is used as given, even if empty. Only an absent one falls back
    // to the default.
    String separatorChar = pAttributes.getProperty("separator");
    if(separatorChar != null){
      return separatorChar;
    }
    return arraySeparator;
  }
  
  /**
   * Gets the begin character from the properties, or the default
   * if there's none.
   */
  String getStartCharacter(Properties pAttributes)
  {
    String startChar = pAttributes.getProperty("arrayStart");
    if(startChar != null){
      return startChar;
    }
    return arrayStart;
  }
  
  /**
   * Gets the final character from the properties, or the default
   * if there's none.
   */
  String getEndCharacter(Properties pAttributes)
  {
    String endChar = pAttributes.getProperty("arrayEnd");
    if(endChar != null){
      return endChar;
    }
    return arrayEnd;
  }
}
