/*
 * Renders an array property that differs between two reports as one report entry. It wraps the
 * property name and both value lists in the tag constants of SingleValuePropertyDifference, so
 * array and single-value differences come out in one text format.
 */
package atg.service.configurationreporter;

/**
 * The two values of an array property that differs between two reports.
 */
public class MultiValuePropertyDifference {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/MultiValuePropertyDifference.java#2 $$Change: 651448 $";

  protected MultiValueProperty mProperty1;
  protected MultiValueProperty mProperty2;

  public MultiValuePropertyDifference(MultiValueProperty pProperty1, MultiValueProperty pProperty2) {
    mProperty1 = pProperty1;
    mProperty2 = pProperty2;
  }

  /**
   * Joins the element strings with commas and no spaces: {"a","b"} gives a,b and an empty array
   * gives an empty string.
   */
  static String values(MultiValueProperty pProperty) {
    StringBuilder sb = new StringBuilder();
    String[] v = (String[]) pProperty.getValue();
    for (int i = 0; i < v.length; i++) {
      if (i > 0) sb.append(',');
      sb.append(v[i]);
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    // Only the first property's name is written, and both value elements sit inside the name
    // element, first values before second.
    return SingleValuePropertyDifference.PROPERTY_NAME_TAG + mProperty1.getName() +
      SingleValuePropertyDifference.QUOTED_PROPERTY_END_BRACE +
      SingleValuePropertyDifference.FIRST_PROPERTY_VALUE_TAG + values(mProperty1) +
      SingleValuePropertyDifference.FIRST_PROPERTY_VALUE_END_TAG +
      SingleValuePropertyDifference.SECOND_PROPERTY_VALUE_TAG + values(mProperty2) +
      SingleValuePropertyDifference.SECOND_PROPERTY_VALUE_END_TAG +
      SingleValuePropertyDifference.PROPERTY_NAME_END_TAG;
  }
}
