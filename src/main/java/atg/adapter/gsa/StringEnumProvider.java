package atg.adapter.gsa;

/**
 * Supplies the values and string codes of a string enumerated property at run time.
 *
 * @see StringEnumPropertyDescriptor
 */
public interface StringEnumProvider {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/StringEnumProvider.java#2 $$Change: 651448 $";

  /** the resource bundle the values are keys of; null if they are display names */
  public String getResourceBundle();

  /** the values (or their resource keys) */
  public String[] getResources();

  /** the codes of the values, by index */
  public String[] getCodes();
}
