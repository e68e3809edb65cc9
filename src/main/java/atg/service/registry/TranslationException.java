/*
 * RegistryException subtype thrown by StreamTranslator's fromStream and toStream. Each of its four
 * constructors passes the optional message and cause straight to the superclass.
 */
package atg.service.registry;

public class TranslationException
  extends RegistryException
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/TranslationException.java#2 $$Change: 651448 $";

  public TranslationException ()
  {
  }

  public TranslationException (String pStr)
  {
    super(pStr);
  }
  
  public TranslationException (Throwable pSourceException)
  {
    super(pSourceException);
  }

  public TranslationException (String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }

}
