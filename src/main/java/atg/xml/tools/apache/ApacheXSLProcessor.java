package atg.xml.tools.apache;

import org.apache.xalan.processor.TransformerFactoryImpl;
import atg.xml.tools.XMLToolsFactoryImpl;
import atg.xml.tools.XSLProcessorImpl;

import javax.xml.transform.TransformerFactory;

/**
 * @beaninfo description: XSLProcessor implementation supports Apache XML
 *           parser components.
 **/
public class ApacheXSLProcessor
  extends XSLProcessorImpl
{
  ApacheXSLProcessor(XMLToolsFactoryImpl pFactory) {
    super(pFactory);
  }
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/apache/ApacheXSLProcessor.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates a new Apache TransformerFactoryImpl instance.
   */
  public TransformerFactory newTransformerFactory() {
    // Unlike getTransformerFactory, this leaves the context class loader unchanged.
    return new TransformerFactoryImpl();
  }

  //-------------------------------------
  /**
   * Static method other classes of this package call to get a
   * TransformerFactory instance, created with the XSLProcessorImpl class
   * loader as the context class loader.
   */

  static TransformerFactory getTransformerFactory() {
    // The caller's context class loader is saved here and restored in finally, even if
    // construction throws, so the thread is left as it was found.
    ClassLoader saved = Thread.currentThread().getContextClassLoader();
    try {
      ClassLoader loader = XSLProcessorImpl.class.getClassLoader();
      // During construction the XSLProcessorImpl loader is the context loader, so anything
      // resolved through the context loader at that time comes from it.
      Thread.currentThread().setContextClassLoader(loader);
      return new TransformerFactoryImpl();
    } finally
      {
        Thread.currentThread().setContextClassLoader(saved);
      }

  }
}
