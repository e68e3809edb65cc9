package atg.xml.tools.jax;

import atg.xml.tools.XMLToDOMParser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Each parse uses a new namespace-aware DocumentBuilder, so no builder state is shared between
 * calls.
 */
public class JAXXMLToDOMParser
  implements XMLToDOMParser
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/jax/JAXXMLToDOMParser.java#2 $$Change: 651448 $";
  
  public void setFeature(String pFeature, boolean pValue) throws Exception {
  }

  EntityResolver mEntityResolver;

  DocumentBuilderFactory getFactory(boolean pValidate) {
    // getDocumentBuilder calls this under this class's loader, so the lookup finds this module's
    // parser implementation.
    DocumentBuilderFactory result = DocumentBuilderFactory.newInstance();
    if (result != null) {
      result.setNamespaceAware(true);
      result.setValidating(pValidate);
    }
    return result;
  }

  DocumentBuilder getDocumentBuilder(boolean pValidate)
    throws SAXNotSupportedException,
           SAXNotRecognizedException,
           ParserConfigurationException
  {
    
    ClassLoader saved = Thread.currentThread().getContextClassLoader();
    try {
      // Factory lookup and builder creation run under this class's loader. Finally restores the
      // caller's loader even if either throws.
      Thread.currentThread().setContextClassLoader (getClass().getClassLoader());
      DocumentBuilderFactory dbf = getFactory(pValidate);
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      // a new builder for each call, not cached
      return docBuilder;
    } finally {Thread.currentThread().setContextClassLoader(saved);}
    
  }
  

  /**
   * Reads and parses the XML document's input source and produces
   * a W3C DOM tree.
   *
   * @param pInput Input source
   * @param pValidate Turns validation on/off
   * @param pErrorHandler SAX 2 error handler
   *
   * @return W3C DOM Document
   */
    public Document parse (InputSource pInput, boolean pValidate, ErrorHandler pErrorHandler)
    throws Exception
  {    
    DocumentBuilder documentBuilder = getDocumentBuilder(pValidate);
    // Set on every call because each builder is new; a handler from an earlier parse does not
    // carry over.
    documentBuilder.setErrorHandler (pErrorHandler);
    // The resolver is applied only if one was set. Otherwise the builder keeps its default
    // resolution.
    if (mEntityResolver != null)
      documentBuilder.setEntityResolver (mEntityResolver);
    return documentBuilder.parse (pInput);
  }
  
  /**
   * Reads and parses an XML document InputStream
   * and produces a tree.
   *
   * @param pInput Input stream
   * @param pValidate Turn validation on/off
   * @param pErrorHandler SAX ErrorHandler
   *
   * @return W3C DOM Document
   */
  public Document parse (InputStream pInput, boolean pValidate, ErrorHandler pErrorHandler)
    throws Exception
  {
     // The InputSource has no system id, so relative references in the document have no base URI
     // to resolve against.
     return parse (new InputSource(pInput), pValidate, pErrorHandler);
  }

  
  /**
   * Affects only parses started after this call.
   */
  public void setEntityResolver(EntityResolver pEntityResolver) {
    mEntityResolver = pEntityResolver;
  }
}
