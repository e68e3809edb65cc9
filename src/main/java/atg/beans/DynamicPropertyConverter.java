package atg.beans;

/**
 * Converts values to the type a dynamic property takes (for example a
 * String given for an Integer property).
 *
 * @see DynamicPropertyConverterImpl
 * @version $Id: //product/DAS/Java/atg/beans/DynamicPropertyConverter.java $
 */
public interface DynamicPropertyConverter
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicPropertyConverter.java $";

  //-------------------------------------
  /**
   * Returns the value converted to the type of the property.
   * @exception IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue)
    throws IllegalArgumentException;

  //-------------------------------------
  /**
   * Returns the value converted to the class.
   * @exception IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(Class pType, Object pValue) throws IllegalArgumentException;
}
