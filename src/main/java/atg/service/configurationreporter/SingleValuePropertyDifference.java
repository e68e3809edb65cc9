package atg.service.configurationreporter;

/**
 * This class describes the difference between two properties.
 *
 */
public class SingleValuePropertyDifference {
  /**
   * Renders the two properties in a tagged text form. Both properties must be non-null, because
   * toString reads from both.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/SingleValuePropertyDifference.java#2 $$Change: 651448 $";
  
  public static final String FIRST_PROPERTY_VALUE_TAG = "<repository1_value>";
  public static final String FIRST_PROPERTY_VALUE_END_TAG = "</repository1_value>";
  public static final String SECOND_PROPERTY_VALUE_TAG = "<repository2_value>";
  public static final String SECOND_PROPERTY_VALUE_END_TAG = "</repository2_value>";
  public static final String PROPERTY_NAME_TAG = "<property NAME=\"";
  public static final String QUOTED_PROPERTY_END_BRACE = "\">";
  public static final String PROPERTY_NAME_END_TAG = "</property>";
  /**
   * First property.
   */
  protected SingleValueProperty mProperty1;
  /**
   * The second property.
   */
  protected SingleValueProperty mProperty2;

  /**
   * Creates a <CODE>SingleValuePropertyDifference</CODE> object from two <CODE>SingleValueProperty</CODE> objects.
   * @param pProperty1 The first property.
   * @param pProperty2 The second property.
   */
  public SingleValuePropertyDifference(SingleValueProperty pProperty1, SingleValueProperty pProperty2) {
    mProperty1 = pProperty1;
    mProperty2 = pProperty2;
  }

  /**
   * Returns the difference between two properties in the form:
   * <pre>&lt;property NAME="property_name"&gt;&lt;repository1_value&gt;value_1&lt;/repository1_value&gt;
   * &lt;repository2_value&gt;value_2&lt;/repository2_value&gt;&lt;/property&gt;</pre>
   * @return Returns the difference between two properties.
   */
  @Override
  public String toString() {
    // Only the first property's name is written, and the second's name is not compared. Names and
    // values are inserted without escaping. A null value prints as the text null.
    String buf = PROPERTY_NAME_TAG + mProperty1.getName()  + QUOTED_PROPERTY_END_BRACE
               + FIRST_PROPERTY_VALUE_TAG + mProperty1.getValue() + FIRST_PROPERTY_VALUE_END_TAG
               + SECOND_PROPERTY_VALUE_TAG + mProperty2.getValue() + SECOND_PROPERTY_VALUE_END_TAG
               + PROPERTY_NAME_END_TAG;

    return buf;
  }
}
