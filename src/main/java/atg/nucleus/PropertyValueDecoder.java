package atg.nucleus;

/**
 * A property value decoder is an object that decodes the string found in
 * properties files back into actual values that will be seen by the components.
 */

public interface PropertyValueDecoder
{
  /**
   * Interface fields are implicitly public static final, so this identifier is a constant
   * inherited by implementers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyValueDecoder.java#2 $$Change: 651448 $";

  /**
   * decodes the raw string (such as from property files).
   * @param pValue the raw property value to parse
   */
  public String decode(String pValue);
  
  /**
   * decodes the raw value.
   * @param pValue the raw property value to parse
   */
  public Object decode(Object pValue);
}
