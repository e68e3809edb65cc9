package atg.xml.beans;

/**
 * Message texts of the XML beans mapping (MessageFormat patterns).
 */
public interface Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/Constants.java#2 $$Change: 651448 $";

  /** {0}: value, {1}: element, {2}: allowed values */
  public static final String BAD_ENUMERATION_VALUE =
    "Bad value \"{0}\" for element <{1}>: allowed values are {2}";
  /** {0}: element, {1}: value */
  public static final String NO_SUCH_ENUM_VALUE = "Element <{0}> has no key for the value {1}";
  /** {0}: class, {1}: property */
  public static final String NO_SUCH_PROPERTY = "Class {0} has no property \"{1}\"";
  /** {0}: property, {1}: class */
  public static final String PROPERTY_NOT_READABLE = "Property \"{0}\" of class {1} is not readable";
  /** {0}: property, {1}: class */
  public static final String PROPERTY_NOT_WRITEABLE = "Property \"{0}\" of class {1} is not writable";
  /** {0}: property, {1}: class, {2}: value, {3}: exception */
  public static final String CANT_SET_PROPERTY = "Can''t set property \"{0}\" of class {1} to {2}: {3}";
  /** {0}: element */
  public static final String NO_HANDLER = "No handler for element <{0}>";
  /** {0}: class, {1}: exception */
  public static final String CANT_CREATE_BEAN = "Can''t create an instance of class {0}: {1}";
  /** {0}: value, {1}: class */
  public static final String CANT_CONVERT = "Can''t convert \"{0}\" to {1}";
  /** {0}: class */
  public static final String NO_HANDLER_FOR_VALUE = "No element handler prints objects of class {0}";
}
