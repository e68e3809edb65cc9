package atg.xml.tools;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.XMLReader;

/**
 * XMLToolsFactory.java
 *     An instance of this interface through the XMLToolsFactoryImpl producer
 * is to be used to create objects to perform XML manipulation tasks.
 */
public interface XMLToolsFactory 
{    
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XMLToolsFactory.java#2 $$Change: 651448 $";


  /**
   * Set parser features for the created XMLToDOMParser and XMLReader.
   */
  public void setParserFeatures(Properties pFeatures);

  /**
   * Get parser features
   */
  public Properties getParserFeatures();

  /**
   * Create an XMLToDOMParser
   */
  public XMLToDOMParser createXMLToDOMParser();
  
  /**
   * In this package's implementation, builders are namespace aware and non-validating, and null is
   * returned if configuration fails.
   */
  public DocumentBuilder createDocumentBuilder();
    
  /**
   * Returns null when no reader could be created. Configured parser features are applied.
   */
  public XMLReader createXMLReader();
  
  /**
   * The processor keeps a reference to this factory.
   */
  public XSLProcessor createXSLProcessor();

  /**
   * Creates an XSLQueryEngine.
   */
  public XSLQueryEngine createXSLQueryEngine();


  /** Utility - create Document. */ 
  public Document createDocument();
  
  /**
   * @return a document formatter
   */
  public DocumentFormatter createDocumentFormatter();

}  // end of interface
