/*
 * Declares a Translator that reads an object from an InputStream and writes one to an
 * OutputStream. Each direction also takes an extra existing object and reports failures as
 * TranslationException.
 */
package atg.service.registry;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTranslator
  extends atg.service.registry.Translator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/StreamTranslator.java#2 $$Change: 651448 $";

  public Object fromStream(InputStream pIn, Object pExisting)
    throws TranslationException;

  public void toStream(Object pObj, OutputStream pOut, Object pExisting)
    throws TranslationException;
}
