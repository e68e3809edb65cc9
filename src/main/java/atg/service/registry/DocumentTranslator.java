package atg.service.registry;

import org.w3c.dom.Document;

/**
 *
 *
 * DocumentTranslator extends Translator with document-based methods
 *
 **/
public interface DocumentTranslator
  extends Translator
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/DocumentTranslator.java#2 $$Change: 651448 $";

  public Object fromDocument(Document pDocument, Object pContext)
    throws TranslationException;

  /**
   * Writes into the caller's Document rather than returning a new one. pContext is handed through
   * untouched by the registry.
   */
  public void toDocument(Object pObject, Document pDocument, Object pContext)
    throws TranslationException;
}
