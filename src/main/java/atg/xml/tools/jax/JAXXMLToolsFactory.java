package atg.xml.tools.jax;

import atg.nucleus.GenericService;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import atg.xml.tools.XSLProcessor;
import atg.xml.tools.XSLQueryEngine;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Service factory built on plain JAXP. Parser features reach only createXMLReader, not the DOM
 * parser, the document builder or the formatter.
 */
public class JAXXMLToolsFactory
  extends GenericService
  implements XMLToolsFactory
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/jax/JAXXMLToolsFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: ParserFeatures

  Properties mParserFeatures;

  /**
   * Sets parser features for the factory.  This method should be called to set the
   * features used by the parser for XML tree creation.
   * @beaninfo description: Table of parser features with property name and value.
   **/
  public void setParserFeatures(Properties pParserFeatures) {
    mParserFeatures = pParserFeatures;
  }

  /**
   * Returns the parser features set by the user.
   @see #setParserFeatures
   **/
  public Properties getParserFeatures() {
    return mParserFeatures;
  }

  //-------------------------------------
  /** Creates a new XMLToDOMParser **/
  public XMLToDOMParser createXMLToDOMParser() {
    return new JAXXMLToDOMParser();
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a new DocumentBuilder.
   * If possible, try not to use this method.
   * Use "createXMLToDOMParser" instead as it more
   * likely to give a common interface between multiple
   * parsers and utility methods for parsing and transforming.
   * @return a new DOM XML parser document builder.
   */
  public DocumentBuilder createDocumentBuilder() {
    // Failures are logged when error logging is on and then returned as null, so callers must
    // check for null.
    try {
      DocumentBuilderFactory factory =
	DocumentBuilderFactory.newInstance();
      if (factory == null)
	return null;
      else
	return factory.newDocumentBuilder();
    } catch (FactoryConfigurationError fce) {
      if (isLoggingError()) logError (fce);
      return null;
    } catch (ParserConfigurationException pce) {
      if (isLoggingError()) logError (pce);
      return null;
    }
  }


  //---------------------------------------------------------------------------
  /**
   * Creates a new XMLReader object and returns it.
   * @return a new property set XML parser reader object.
   */
  public XMLReader createXMLReader() {
    try {
      SAXParserFactory factory =
	SAXParserFactory.newInstance();

      if (factory == null)
	return null;
      
      SAXParser parser = factory.newSAXParser();
      if (parser == null) return null;

      // Set the parser features as properties of this parser.
      
      Properties features = getParserFeatures();
      if (features != null) {
        // propertyNames also lists defaults of the Properties object; a name that exists only as a
        // default is read with getProperty.
        Enumeration propertyNames = features.propertyNames();
        String name;
        Object value;

        while (propertyNames.hasMoreElements()) {
          name = (String) propertyNames.nextElement();
	  value = features.get(name);
	  if (value == null) value = features.getProperty(name);
	  // Each entry is set as a SAX parser property, not a feature. An unrecognized or unsupported
	  // name throws a SAXException, which aborts the whole call and returns null.
	  parser.setProperty(name, value);
	}
      }

      // A new factory, parser and reader are made on every call, so readers share no state.
      return parser.getXMLReader();
    } catch (FactoryConfigurationError fce) {
      if (isLoggingError()) logError (fce);
      return null;
      
    } catch (ParserConfigurationException pce) {
      if (isLoggingError()) logError (pce);
      return null;

    } catch (SAXException se) {
      if (isLoggingError()) logError (se);
      return null;
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a new XSLProcessor object and returns it.
   * @return a new XSLProcessor object.
   */
  public XSLProcessor createXSLProcessor() {
    return new JAXXSLProcessor(this);
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a new XSLQueryEngine object and returns it.
   * @return a new XSLQueryEngine object.
   */
  public XSLQueryEngine createXSLQueryEngine() {
    return new JAXXSLQueryEngine();
  }

  /**
   * Returns null whenever createDocumentBuilder fails; that failure has already been logged there.
   */
  public Document createDocument() {
    DocumentBuilder builder = createDocumentBuilder();
    if (builder != null) return builder.newDocument();
    return null;
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a new DocumentFormatter object and returns it.
   * @return a new DocumentFormatter object.
   */
  public DocumentFormatter createDocumentFormatter() {
    return new JAXDocumentFormatter();
  }

}
