package atg.xml.tools.apache;

import atg.beans.DynamicBeans;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.NodeDynamicPropertyMapper;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XSLProcessor;
import atg.xml.tools.XSLQueryEngine;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Node;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * @beaninfo description: XMLToolsFactory implementation supports Apache XML
 *           parser components.
 **/
public class ApacheXMLToolsFactory
  extends atg.xml.tools.XMLToolsFactoryImpl
{
  //-------------------------------------
  /** Registers the NodeDynamicPropertyMapper as a mapper for Node objects. */
  static
  {
    // Runs once, when this class is initialized, so the Node mapper is registered before any
    // instance of this factory exists.
    DynamicBeans.registerPropertyMapper(Node.class, new NodeDynamicPropertyMapper());
    // Diagnostic logging only; any value of the property, including an empty one, turns it on.
    if (DynamoEnv.getProperty("atg.dynamo.jaxp.info") != null) {
      // If we're running with the system property 'atg.dynamo.jaxp.info',
      // always log information about what JAXP parser implementation is active.
      Nucleus nuke = Nucleus.getGlobalNucleus();
      // Either system property may be null. Each is logged as is, next to the class actually in
      // use, so a difference between the configured and the bundled implementation shows up in the
      // log.
      String dbf_sys = DynamoEnv.getProperty("javax.xml.parsers.DocumentBuilderFactory");
      String tf_sys = DynamoEnv.getProperty("javax.xml.transform.TransformerFactory");
      // Any failure below is logged and swallowed, so a broken JAXP setup never stops this class
      // from loading.
      try {
        // Reports the same bundled Xerces class that ApacheXMLToDOMParser returns, not what
        // DocumentBuilderFactory.newInstance() would pick.
        DocumentBuilderFactory dbf = new atg.apache.xerces.jaxp.DocumentBuilderFactoryImpl();
        String dbf_impl = dbf.getClass().getName();
        // Goes through ApacheXSLProcessor so the factory is built under the same context class
        // loader as in normal use.
        TransformerFactory tf = ApacheXSLProcessor.getTransformerFactory();
        String tf_impl = tf.getClass().getName();
        logInfo(nuke, "javax.xml.parsers.DocumentBuilderFactory system property:      " + dbf_sys);
        logInfo(nuke, "javax.xml.parsers.DocumentBuilderFactory implementation class: " + dbf_impl);
        logInfo(nuke, "javax.xml.transform.TransformerFactory system property:      " + tf_sys);
        logInfo(nuke, "javax.xml.transform.TransformerFactory implementation class: " + tf_impl);
      }
      catch (Exception e) { logError(nuke, "Error trying to get JAXP implementation info", e); }
    }
  }

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/apache/ApacheXMLToolsFactory.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * See description for method <code>newSAXParserFactoryInstance</code> for
   * more information.
   */
  public static final String ATG_SAX_PARSER_FACTORY_PROPERTY
    = "atg.xml.parsers.SAXParserFactory";

  //---------------------------------------------------------------------------
  /**
   * See description for method <code>newDocumentBuilderInstance</code> for
   * more information.
   */
  public static final String ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY
    = "atg.xml.parsers.DocumentBuilderFactory";

  //---------------------------------------------------------------------------
  public XMLToDOMParser createXMLToDOMParser()
  {
    // Each call builds a new parser with the parser features current at that moment.
    return new ApacheXMLToDOMParser(getParserFeatures());
  }

  //---------------------------------------------------------------------------
  public DocumentBuilder createDocumentBuilder()
  {
    // All three checked failures become null with nothing logged. Callers must check for null and
    // cannot tell which failure happened.
    try
    {
      // Non-validating builder.
      return new ApacheXMLToDOMParser(getParserFeatures()).getDocumentBuilder(false);
    }
    catch (SAXNotSupportedException se)
    {
      return null;
    }
    catch (SAXNotRecognizedException sr)
    {
      return null;
    }
    catch (ParserConfigurationException pe)
    {
      return null;
    }
  }

  //---------------------------------------------------------------------------
  public DocumentFormatter createDocumentFormatter() { return new ApacheDocumentFormatter(); }

  //---------------------------------------------------------------------------
  /**
   * This method constructs the Document Builder parsing object.  The new
   * DocumentBuilder is made through a non-validating ApacheXMLToDOMParser,
   * which uses the Apache DocumentBuilderFactory implementation.
   * <p>
   * If the ATG parser property <b>atg.xml.parsers.DocumentBuilderFactory</b>
   * is set, an error is logged, since it is no longer supported.
   */
  public DocumentBuilder newDocumentBuilderInstance()
    throws ParserConfigurationException, SAXNotSupportedException, SAXNotRecognizedException
  {
    // Only reports the obsolete property; the builder is made the same way whether or not it is
    // set.
    if (DynamoEnv.getProperty(ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY)!= null) {
      Nucleus.getGlobalNucleus().logError("Property " + ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY + " is no longer supported.");
    }
    // pass null when creating the parser, we just want to use it as a builder factory
    return new ApacheXMLToDOMParser(null).getDocumentBuilder(false);
  }

  //---------------------------------------------------------------------------
  /**
   * This method constructs the SAX parser factory.  This implementation uses
   * the Apache SAXParserFactory implementation.  If the property
   * <b>atg.xml.parsers.SAXParserFactory</b> is set, an error is logged,
   * since it is no longer supported.
   */
  public SAXParserFactory newSAXParserFactoryInstance()
  {
    // As with the document builder property, this one is only reported and never read for a class
    // name.
    if (DynamoEnv.getProperty(ATG_SAX_PARSER_FACTORY_PROPERTY)!=null) {
      Nucleus.getGlobalNucleus().logError("Property " + ATG_SAX_PARSER_FACTORY_PROPERTY + " is no longer supported.");
    }
    // A new bundled Xerces factory per call, independent of the javax.xml.parsers.SAXParserFactory
    // system property.
    return new atg.apache.xerces.jaxp.SAXParserFactoryImpl();
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a new XSLProcessor that uses the Apache Xalan implementation
   */
  public XSLProcessor createXSLProcessor() { return new ApacheXSLProcessor(this); }

  //---------------------------------------------------------------------------
  /**
   * Creates a new XSLQueryEngine that uses the Apache implementation
   */
  public XSLQueryEngine createXSLQueryEngine() { return new ApacheXSLQueryEngine(); }
}
