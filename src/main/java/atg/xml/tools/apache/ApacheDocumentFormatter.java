/*
 * Supplies the base document formatter with a Transformer built directly from the Xalan
 * TransformerFactoryImpl, bypassing the JAXP TransformerFactory.newInstance lookup.
 */
package atg.xml.tools.apache;

import org.apache.xalan.processor.TransformerFactoryImpl;
import atg.xml.tools.DocumentFormatterImpl;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * @beaninfo description: DocumentFormatter implementation supports Apache XML
 *           parser components.
 **/
public class ApacheDocumentFormatter
  extends  DocumentFormatterImpl
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/apache/ApacheDocumentFormatter.java#2 $$Change: 651448 $";
  
  /**
  * Constructs the Transformer instance from Apache parser implementation
  **/
  public Transformer newTransformerInstance()
    throws TransformerConfigurationException
  {
    // Each call builds a fresh factory, so settings made on one factory do not carry over to later
    // transformers.
    TransformerFactory factory = new TransformerFactoryImpl();
    // With no stylesheet, newTransformer returns an identity transformer, which copies its source
    // to its result unchanged.
    return factory.newTransformer();
  }
}
