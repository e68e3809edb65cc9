/*
 * Empty marker interface, holding only a version string, that StreamTranslator extends.
 */
package atg.service.registry;

public interface Translator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/Translator.java#2 $$Change: 651448 $";
}
