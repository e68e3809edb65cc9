/*
 * Single-method contract that decides, for a bean and one of its property names, whether that
 * property should be filtered.
 */
package atg.nucleus;

public interface ConfigurationPropertyFilter {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationPropertyFilter.java#2 $$Change: 651448 $";

  public boolean shouldFilterProperty(Object pBean, String pPropertyName);

}
