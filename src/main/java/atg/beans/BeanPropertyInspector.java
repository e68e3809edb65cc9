package atg.beans;

/**
 * Simple inspector for examining the value of properties for BeanPropertyFinder.
 *
 */
public interface BeanPropertyInspector {

  /** class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanPropertyInspector.java#2 $$Change: 651448 $";

  /**
   * Inspect a particular property.
   *
   * @param pPropertyName
   *   The name of the property
   * @param pValue
   *   The value of the property
   * @param pBean
   *   The bean itself (just in case)
   * @return BeanPropertyInspectorResult object
   */

  public BeanPropertyInspectorResult inspectValue (String pPropertyName, Object pValue, Object pBean);

}
