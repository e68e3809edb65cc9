package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;

import java.util.Properties;

/**
 * A tag converter that handles arrays of Integer.
 * <br>
 * An array is represented in a Tag as a list of comma-separated objects.  This class converts the tag representation
 * to an Integer[] and back.
 */
public class IntArrayTagConverter extends ArrayTagConverter
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/IntArrayTagConverter.java#2 $$Change: 651448 $";

  /**
   * @return "intArray"
   */
  public String getName()
  {
    return "intArray";
  }
  
  /**
   * Converts the tag value to an integer array.  This class reuses the functionality in its 
   * superclass to get a String[], and then parses them one by one using Integer.parseInt.
   * @see atg.droplet.ArrayTagConverter#convertStringToObject(atg.servlet.DynamoHttpServletRequest, java.lang.String, java.util.Properties)
   */
  public Object convertStringToObject(DynamoHttpServletRequest request, String value, Properties pArgs) throws TagConversionException
  {
    // The superclass splits the comma-separated tag value into strings, and each one must then
    // parse as an integer.
    String[] intstrings = (String[]) super.convertStringToObject(request, value, pArgs);
    Integer[] resultArray = new Integer[intstrings.length];

    for (int i = 0; i < intstrings.length; i++){
        // Text such as "abc" is reported as a TagConversionException. For example, "1,2,3" gives {1, 2, 3}.
        try {
          resultArray[i] = Integer.parseInt(intstrings[i]);
        }
        catch (NumberFormatException e) {
          throw new TagConversionException("Cannot convert \"" + intstrings[i] + "\" to an integer");
        }
    }
    
    return resultArray;
  }

  /**
   * Converts Integer objects to Strings.  It makes use of the toString feature of the Integer classes.  It then
   * defers to the superclass to convert a String[] to a comma-separated list.
   * @see atg.droplet.ArrayTagConverter#convertObjectToString(atg.servlet.DynamoHttpServletRequest, java.lang.Object, java.util.Properties)
   */
  public String convertObjectToString(DynamoHttpServletRequest request, Object value,Properties pArgs) throws TagConversionException
  {
    // Any value other than an Integer[] or null throws ClassCastException here.
    Integer[] array = (Integer[])value;
    
    // A null or empty array converts to null, not to an empty string.
    if (array == null || array.length == 0) return null;

    String[] intstrings = new String[array.length];
    
    for (int i = 0; i < array.length; i++) {
        // Null elements stay null, and the superclass decides how they are written.
        intstrings[i] = array[i] == null ? null : Integer.toString(array[i].intValue());
    }
    
    return super.convertObjectToString(request, intstrings,pArgs);
  }
}
