package atg.xml.tools;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * XMLToDOMParser.java
 *     
 */
public interface XMLToDOMParser
{    
  /**
   * parse declares a plain Exception, so callers must catch broadly. Parse problems are also sent
   * to the given ErrorHandler. Features set through setFeature apply to builders made afterwards.
   * Setting a feature first tries it on a new DocumentBuilder, so an unsupported feature can fail
   * at that call rather than at the next parse.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XMLToDOMParser.java#2 $$Change: 651448 $";

  /**
   * Read the document specified by the InputSource parameter.
   *
   * @param pInput An XML document.
   * @param pValidating If true, use a validating XML parser. If false,
   * use a non-validating XML parser.
   * @param pErrorHandler a SAX ErrorHandler to handle parsing errors.
   */
  public Document parse( InputSource pInput, boolean pValidating, ErrorHandler pErrorHandler )
    throws Exception;

  /**
   * Read the document specified by the InputSource parameter.
   * @param pInput An XML document.
   * @param pValidating If true, use a validating XML parser. If false,
   * use a non-validating XML parser.
   * @param pErrorHandler a SAX ErrorHandler to handle parsing errors.
   */
  public Document parse( InputStream pInput, boolean pValidating, ErrorHandler pErrorHandler )
    throws Exception;
  
  /**
   * Set an entity resolver for this instance of XMLToDOMParser.
   * @param pEntityResolver the EntityResolver to be used in all subsequent parse
   * and getDocumentBuilder methods
   */
  public void setEntityResolver(EntityResolver pEntityResolver);
  
  /**
   * Set an implementation-specific feature on this XMLToDOMParser for all subsequent
   * instances.
    * Calling this method will trigger an attempt at getting an instance of the
    * DocumentBuilder to adjust as to accomodate pname / pvalue.  So a ParserConfigException
    * or an SAXNotSupportedException might be thrown in order to indicate
    * unsuccessful setting of requested option.

   * @param pName the name of the feature.
   * @param pValue the value of the feature. 
   */
  public void setFeature(String pName, boolean pValue) throws Exception;


}
