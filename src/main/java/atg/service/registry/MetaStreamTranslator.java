package atg.service.registry;

import java.io.InputStream;

/**
 *
 *
 * This translator converts an incoming stream into a Descriptor rather than an object.
 * This interface is meant for use by resources that can extract a Descriptor
 * from their stream.  For example, an XML file could easily act as a Descriptor.
 *
 * On the return side of the equation, it is assumed that the objects (and not
 * Descriptors) will be in the registry to begin with, so no companion "toStream"
 * translator is needed.
 *
 **/
public interface MetaStreamTranslator
  extends Translator
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/MetaStreamTranslator.java#2 $$Change: 651448 $";

  /**
   * pID becomes the returned descriptor's ID, the pathname from which RegistryTreeObject derives
   * the item's name and parent.
   */
  public Descriptor fromStream(InputStream pInputStream, String pID)
    throws TranslationException;
}
