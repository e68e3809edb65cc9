package atg.service.registry;

import org.w3c.dom.Document;

/**
 *
 *
 * This object translator translates from a meta document into a descriptor.
 *
 **/
public interface MetaDocumentTranslator
  extends Translator
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/MetaDocumentTranslator.java#2 $$Change: 651448 $";

  /**
   * pID becomes the descriptor's ID, which is the item's pathname.
   */
  public Descriptor fromDocument(Document pDocument, String pID);
}
