package atg.xml.tools;

import atg.beans.DynamicBeans;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * <pre>
 * XMLToolsFactoryImpl.java
 *     Factory for creating various objects to perform a plethora of XML
 * manipulation tasks.
 * </pre>
 * 
 */
public class XMLToolsFactoryImpl
  implements XMLToolsFactory
{    
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XMLToolsFactoryImpl.java#2 $$Change: 651448 $";

  /** Environment property that turns on logging of the JAXP implementation classes */
  public static final String JAXP_INFO_PROPERTY = "atg.dynamo.jaxp.info";

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  Properties mFeatures;
  SAXParserFactory mSAXFactory;
  DocumentBuilderFactory mDocFactory;

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Static initialization
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  static {

    // Register the dynamic property mapper for XML 
    // Nodes if using this XMLToolsFactoryImpl
    DynamicBeans.registerPropertyMapper
      (Node.class, new NodeDynamicPropertyMapper());

    /* This code will provide interesting logging information
       about the XML-related JAXP implementation classes
       used at runtime.
    */
    // See if logging is turned on
    if (DynamoEnv.getProperty(JAXP_INFO_PROPERTY) != null) {

      // Need a nucleus to log stuff
      Nucleus nuke = Nucleus.getGlobalNucleus();

      // Try to get some values at load-time
      String dbf_sys = DynamoEnv.getProperty("javax.xml.parsers.DocumentBuilderFactory");
      String tf_sys = DynamoEnv.getProperty("javax.xml.transform.TransformerFactory");
      
      // Any failure while looking up the factories is logged rather than thrown, so loading this
      // class and registering the Node mapper still succeed.
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        String dbf_impl = dbf.getClass().getName();
        
        TransformerFactory tf = XSLProcessorImpl.getTransformerFactory();        
        String tf_impl = tf.getClass().getName();
        
        logInfo
          (nuke, 
           "javax.xml.parsers.DocumentBuilderFactory system property:      " +
           dbf_sys);
        logInfo
          (nuke,
           "javax.xml.parsers.DocumentBuilderFactory implementation class: " + 
           dbf_impl);
        logInfo
          (nuke, 
           "javax.xml.transform.TransformerFactory system property:      "
           + tf_sys);
        logInfo
          (nuke, 
           "javax.xml.transform.TransformerFactory implementation class: "
           + tf_impl);
      } catch (Exception e) {

        logError
          (nuke,
           "Error trying to get JAXP implementation info",
           e);
      }
    }
  }

  /**
   * There may be no global Nucleus, for example outside a running Nucleus. Messages then go to
   * standard error.
   */
  protected static void logInfo(Nucleus nuke,String msg){
    if (nuke != null){
      nuke.logInfo(msg);
    } else {
      System.err.println(msg);
    }
  }

  protected static void logError(Nucleus nuke, String msg, Exception err){
    if (nuke != null){
      nuke.logError(msg, err);
    } else {
      // The standard error fallback prints only the exception message, not the stack trace.
      System.err.println(msg + "\n" + err.getMessage());
    }
  }
  
  /**
   * set the features
   * @param pFeatures a set of features
   */
  public void setParserFeatures(Properties pFeatures)
  {
    // The Properties object is kept by reference. Parsers created later share it until they change
    // a feature.
    mFeatures = pFeatures;
  }

  public Properties getParserFeatures()
  {
    return (mFeatures);
  }


  public XMLToDOMParser createXMLToDOMParser()
  {
    // The parser holds the same Properties object, so later edits to that object are visible to
    // it. Replacing the set with setParserFeatures does not affect parsers already created.
    return (new XMLToDOMParserImpl(mFeatures));
  } // end of createXMLToDOMParser

  /**
   * Any configuration failure is turned into a null return.
   */
  public DocumentBuilder createDocumentBuilder(){
    try{
      return newDocumentBuilderInstance();
    }catch(SAXNotSupportedException saxe1){
      return null;
    }catch(SAXNotRecognizedException saxe2){
      return null;
    }catch(ParserConfigurationException pce){
      return null;
    }
  } // end of createDocumentBuilder
  
  public XMLReader createXMLReader(){
    SAXParserFactory factory = newSAXParserFactoryInstance();
    if(factory == null){
      Nucleus.getGlobalNucleus().logError("Error while trying to get a SAXParser factory");
      return null;
    }
    factory.setNamespaceAware(true);
    XMLReader result = null;
    ClassLoader saved_loader = Thread.currentThread().getContextClassLoader();
    try {
    // The context loader is replaced only while the parser is created, and the finally block
    // restores it.
    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
    SAXParser parser = factory.newSAXParser();
      result = parser.getXMLReader();
      if (mFeatures != null) {
        Enumeration e = mFeatures.propertyNames();
        while (e.hasMoreElements()) {
          String name = (String) e.nextElement();
          // getProperty reads entries held directly in the set as well as its defaults.
          String value = mFeatures.getProperty(name);
          // A feature the reader rejects stops the loop. The reader is still returned, with only
          // the features set before the failure.
          result.setFeature(name, Boolean.valueOf(value).booleanValue());
        }
      }
    }catch(SAXException e){
      logError(Nucleus.getGlobalNucleus(), e.getMessage(), e);
    }catch(ParserConfigurationException e){
      logError(Nucleus.getGlobalNucleus(), e.getMessage(), e);
    } finally {
      Thread.currentThread().setContextClassLoader(saved_loader);
    }
    return result;
  } // end of createXMLReader
  

  public XSLProcessor createXSLProcessor(){
    return new XSLProcessorImpl(this);
  } // end of createXSLProcessor


  public XSLQueryEngine createXSLQueryEngine(){
    return new XSLQueryEngineImpl();
  } // end of createXSLQueryEngine

  public Document createDocument(){
    //configure to create namespace aware document builders
    ClassLoader saved_loader = Thread.currentThread().getContextClassLoader();
    try {
      // The builder is created before the loader swap, and the swap covers only newDocument.
      DocumentBuilder db = newDocumentBuilderInstance();
      // See the comments in XMLToDOMParserImpl.getDocumentBuilder.
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
      return db.newDocument();
    }catch(SAXNotSupportedException saxe1){
      return null;
    }catch(SAXNotRecognizedException saxe2){
      return null;
    }catch(ParserConfigurationException pce){
      return null;
    } finally {
      Thread.currentThread().setContextClassLoader(saved_loader);
    }
  }
  
  public DocumentFormatter createDocumentFormatter()
  {    
    return (new DocumentFormatterImpl());
  } // end of createDocumentFormatter

  public DocumentBuilder newDocumentBuilderInstance()
    throws ParserConfigurationException, SAXNotSupportedException
    ,SAXNotRecognizedException{
   // A fresh non-validating parser with no features is used, so this factory's parser features are
   // not applied to it.
   return (new XMLToDOMParserImpl(null).getDocumentBuilder(false));
  }

  /**
   * Return a new instance of the SAXParserFactory,
   * using the specified JAXP implementation.  This
   * method simply causes the JAXP implementation to
   * load, it does not exercise any of the API.
   */
  public SAXParserFactory newSAXParserFactoryInstance()
  {
    return SAXParserFactory.newInstance();
  }
}
