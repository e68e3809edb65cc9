package atg.xml.tools;

import atg.apache.xerces.jaxp.DocumentBuilderImpl;
import atg.xml.XMLFileEntityResolver;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * <pre>
 * XMLToDOMParserImpl.java
 *     Parser of XML text to a DOM tree
 * </pre>
 *
 * <p> This parser is intentionally simple to use, but it provides then a
 * limited scope of possible operations.  For a more complex or
 * fine-tuned parsing, look at access the JAXP API.
 */
public class XMLToDOMParserImpl 
  implements XMLToDOMParser
{    
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XMLToDOMParserImpl.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  EntityResolver mEntityResolver;

  /**
   * This object may be shared with the factory that created this parser. setFeature works on a
   * private copy before its first change, so the shared object is never modified here.
   */
  Properties mFeatures;

  /**
   * This is true once mFeatures is this instance's own copy, which may then be changed in place.
   */
  boolean mFeaturesModified;

  
  //------------------------------------
  // statics      
  //------------------------------------
  private static Method sSetFeatureMethod;
  private static int sNumWarnings;

  /** Look up setFeature(String, boolean) reflectively; it stays null if unavailable. */
  static {
    try {
      Class[] parms = {String.class, boolean.class};
      // If the method is missing or access is denied, this stays null and the static setFeature
      // does nothing.
      sSetFeatureMethod = DocumentBuilderImpl.class.getDeclaredMethod("setFeature", parms);
    } catch (NoSuchMethodException e) {
    } catch (SecurityException e) {
    }
    // This allows at most five Java-encoding warnings in total, counted across all instances.
    sNumWarnings = 5;
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  /**
   * XMLToDOMParserImpl public constructor
   * @param pFeatures the parser features to apply, or null
   */
  public XMLToDOMParserImpl(Properties pFeatures) {
    mFeatures = pFeatures;
  }

    //create the DocumentBuilderFactory
    DocumentBuilderFactory getFactory() {
        DocumentBuilderFactory result = newDocumentBuilderFactoryInstance();
        if (result != null) {
          // Every builder made here is namespace aware.
          result.setNamespaceAware(true);
        }
        return result;
    }

    public DocumentBuilder getDocumentBuilder(boolean pValidating)
    throws SAXNotSupportedException, SAXNotRecognizedException, ParserConfigurationException {

        // The factory is looked up and the document builder created with this class's loader as
        // the thread context classloader; the previous loader is restored afterwards.
        
        ClassLoader saved_loader = Thread.currentThread().getContextClassLoader();
        try {

          Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
          DocumentBuilderFactory dbf = getFactory();
          dbf.setValidating(pValidating);

          // Non-validating builders do not load an external DTD. Entities and default attributes
          // declared there are therefore not available. Implementations that reject this attribute
          // are left as they are.
          if (!pValidating)
          {
            try
            {
              // Setting this feature to "false" makes Xerces bypass the external
              // DTD.  The DTD becomes effectively empty.
              dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", 
                               false);
            }
            catch (IllegalArgumentException e)
            {
              // This parser/version doesn't support this feature, oh well
            } // end of catch
          } // end of if ()
          
          // The finally block restores the context loader even on failure.
          DocumentBuilder docBuilder = dbf.newDocumentBuilder();
          
          // Stored features reach only the bundled Xerces builder. A builder from another JAXP
          // implementation ignores them.
          if (docBuilder instanceof DocumentBuilderImpl) {
            DocumentBuilderImpl docBuilderImpl = (DocumentBuilderImpl) docBuilder;
            if (mFeatures != null) {
              Enumeration e = mFeatures.propertyNames();
              while (e.hasMoreElements()) {
                // propertyNames and getProperty also read default entries, so a copy made in
                // setFeature still applies the original features.
                String name = (String) e.nextElement();
                String value = mFeatures.getProperty(name);
                // Boolean.valueOf treats anything other than "true" (in any case) as false.
                docBuilderImpl.setFeature(name, Boolean.valueOf(value).booleanValue());
              }
            }
          }
          return docBuilder;
        } finally {
          Thread.currentThread().setContextClassLoader(saved_loader);
        }
    }
        
  /**
   * Read the document specified by the InputSource parameter.
   * @param pInput An XML document.
   * @param pValidating If true, use a validating XML parser. If false, use a non-validating
   * XML parser.
   * @param pErrorHandler a SAX ErrorHandler to handle parsing errors.
   */
  public Document parse( InputSource pInput, boolean pValidating, ErrorHandler pErrorHandler )
    throws Exception 
  {
    DocumentBuilder documentBuilder = getDocumentBuilder(pValidating);
    documentBuilder.setErrorHandler(pErrorHandler);
    // The validation feature is set to match pValidating, in addition to the factory setting.
    setFeature(documentBuilder, "http://xml.org/sax/features/validation", pValidating);
    //
    // Ask the parser to accept Java encoding names. If the feature cannot be set,
    // a SAXException is caught here and a limited number of warnings is reported.
    //

    try {
      setFeature(documentBuilder, "http://apache.org/xml/features/allow-java-encodings", true);
    } catch (SAXException e) {
      // If we can't set this Java encoding names feature, not big stuff.
      if (sNumWarnings > 0) {
        // log a warning that we may not be as Java encoding names friendly as we might be.
        String pname = documentBuilder.getClass().getName();
        // This warning goes to the caller's ErrorHandler, not to a log.
        String message = "[" + pname + "] Parser does not support Java encoding names.";
        SAXParseException saxe = new SAXParseException(message, null, e);
        pErrorHandler.warning(saxe);
        sNumWarnings--;
      }
    } // end of catch
    
    // When no resolver was set, every parse gets a new XMLFileEntityResolver.
    if( mEntityResolver != null ) 
    {
      documentBuilder.setEntityResolver(mEntityResolver);
    } // end of if ()
    else 
    {
      documentBuilder.setEntityResolver(new XMLFileEntityResolver());
    }
    
    return documentBuilder.parse(pInput);
  } // end of parse
  
  /**
   * Read the document specified by the InputStream parameter.  This is simply a pass-through
   * for the InputSource method.
   * @param pInput An XML document.
   * @param pValidating If true, use a validating XML parser. If false,
   * use a non-validating XML parser.
   * @param pErrorHandler a SAX ErrorHandler to handle parsing errors.
   */
  public Document parse( InputStream pInput, boolean pValidating, ErrorHandler pErrorHandler )
    throws Exception 
  {
    // A stream-only InputSource has no system ID, so relative entity references have no base
    // location.
    return parse(new InputSource(pInput), pValidating, pErrorHandler);
  } // end of parse

  
  /** 
   * Set a custom entity resolver.
   *
   * @param pEntityResolver the entity resolver to set.
   */
  public void setEntityResolver(EntityResolver pEntityResolver)
  {
    mEntityResolver = pEntityResolver;
  } // end of setEntityResolver
  
  /**
   * Set an implementation-specific feature on this XMLToDOMParser for all subsequent
   * instances
    * Calling this method will trigger an attempt at getting an instance of the
    * DocumentBuilder to adjust as to accomodate pname / pvalue.
   *
   * @param pName the name of the feature.
   * @param pValue the value of the feature. 
   */
  public void setFeature(String pName, boolean pValue) throws Exception
  {
    // Features are stored as "true" or "false" so that Boolean.valueOf reads them back unchanged.
    String strValue = pValue ? "true" : "false";
    if (mFeatures == null) {
      mFeatures = new Properties();
      mFeaturesModified = true;
    } else if (mFeaturesModified == false) {
      // If a shared set already holds this value, nothing is done and nothing is copied.
      if (strValue.equals(mFeatures.get(pName))) {
        return;
      }
      // This is copy-on-write: the new set takes the shared one as defaults, so the shared set
      // stays as it was.
      mFeatures = new Properties(mFeatures);
      mFeaturesModified = true;
    }
    // get does not read defaults. After the copy, a value inherited from the shared set still goes
    // through the check and is stored again.
    if (!strValue.equals(mFeatures.get(pName))) {
      // A throwaway builder checks the feature first, and the feature is stored only if that call
      // does not throw.
      DocumentBuilderFactory factory = getFactory();
      DocumentBuilder documentBuilder = factory.newDocumentBuilder();
      this.setFeature(documentBuilder, pName, pValue);
      mFeatures.put(pName, strValue);
    }
  } // end of setFeature
  
  /**
   * This does nothing unless the builder is the bundled Xerces one and the method was found.
   * Unrecognized or unsupported features are rethrown; other failures during invocation are ignored.
   */
  static void setFeature(DocumentBuilder pDocumentBuilder, String pName, boolean pValue)
    throws SAXNotRecognizedException, SAXNotSupportedException
  {
    if (pDocumentBuilder instanceof DocumentBuilderImpl) {
      if (sSetFeatureMethod != null) {
        try {
          Object[] args = { pName, new Boolean(pValue) };
          sSetFeatureMethod.invoke(pDocumentBuilder, args);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
          Throwable t = e.getTargetException();
          if (t instanceof SAXNotRecognizedException) throw (SAXNotRecognizedException) t;
          if (t instanceof SAXNotSupportedException) throw (SAXNotSupportedException) t;
        }
      }
    }
  }

  /**
   * Return a new instance of the DocumentBuilderFactory
   * using the specified JAXP implementation.  This method
   * simply causes the JAXP implementation to load, it
   * does not exercise any of the API.
   */
  public DocumentBuilderFactory newDocumentBuilderFactoryInstance() {
    // The standard JAXP lookup decides which implementation is returned, so the builders made from
    // it may not be the bundled Xerces ones.
    return DocumentBuilderFactory.newInstance();
  }
} // end of class
