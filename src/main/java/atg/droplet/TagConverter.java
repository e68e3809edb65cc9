package atg.droplet;

import java.util.Properties;

import atg.servlet.DynamoHttpServletRequest;

/**
 * Converts between a form/parameter string and the object it stands for
 * (a date, a number, a map, ...).  Converters are named and are looked up
 * through the TagConverterManager; each names the tag attributes it reads.
 */
public interface TagConverter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/TagConverter.java#1 $$Change: 651448 $";

  /** The name the converter is registered and selected under */
  public String getName();

  /** The tag attributes the converter reads */
  public TagAttributeDescriptor[] getTagAttributeDescriptors();

  /** Converts a submitted string to the value stored */
  public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue,
                                      Properties pAttributes)
    throws TagConversionException;

  /** Converts a value to the string displayed */
  public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue,
                                      Properties pAttributes)
    throws TagConversionException;
}
