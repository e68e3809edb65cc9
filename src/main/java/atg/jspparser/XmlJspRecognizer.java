package atg.jspparser;

import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Recognizes XML JSP format from the beginning of a file and makes a 
 * decision based on that.
 */
public class XmlJspRecognizer implements ContentHandler, ErrorHandler, EntityResolver, XmlJspParserConstants
{
  //-------------------------------------
  // static constants
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlJspRecognizer.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /** The SAX parser */
  XMLReader mXmlReader;

  /**
   * Holds the result of the most recent recognizeXmlJsp call.
   */
  boolean mXmlJsp;
  String mXmlJspPrefix;

  //-------------------------------------
  // public methods
  //-------------------------------------

  /**
   * Constructor.  The Sax parser is created using DefaultXMLToolsFactory,
   * with namespace processing turned on.  The following handlers are set on
   * the Sax parser: the content handler, the error handler and the entity
   * resolver.  
   */
  public XmlJspRecognizer() {

    try {
      mXmlReader = DefaultXMLToolsFactory.getInstance().createXMLReader();
      // Namespace processing is needed so startElement receives the namespace URI and local name
      // it checks.
      mXmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
    }
    catch (SAXException exc)  {
      throw new RuntimeException(exc.toString());
    }

    mXmlReader.setContentHandler(this);
    mXmlReader.setErrorHandler(this);
    mXmlReader.setEntityResolver(this);

    // disable validation against the DTD
    try {
      // Failures are ignored, so a reader that lacks this feature keeps its default.
      mXmlReader.setFeature("http://xml.org/sax/features/validation", false);
    }
    catch (SAXException e)  {}  // ignore if not supported

    // do not resolve external entities
    try {
      mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    }
    catch (SAXException e)  {}  // ignore if not supported
    try {
      mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e)  {}  // ignore if not supported

  }


  /**
   * @returns true if the first start element is the open XML JSP tag (&lt;jsp:root&gt;) 
   */
  public synchronized boolean recognizeXmlJsp(ParserHandler pHandler, String pURI)
  {
    // The previous result is cleared first. The method is synchronized because the reader and
    // mXmlJsp are shared by every call on this instance.
    reset();

    InputStream in = null;
    try {
      in = pHandler.getInputStreamForURI(pURI);

      InputSource inSource = new InputSource (in);
      try {
	// Parsing stops at the first start element, so only the prologue and the first tag are read.
	mXmlReader.parse (inSource);
      }
      catch (SAXException exc)  { 
	// we'll ignore this; at the first start element we throw a special
	// SAXException to stop processing
      }

    }
    catch(IOException ioexc) {
      // take no action
    } 
    finally {
      
      if ( in != null ) {
	try {
	  in.close();
	}
	catch (IOException exc) {
	  // ignore
	}
      }
    }
    
    // The result is false when the file cannot be opened, when it is malformed before its first
    // element, or when it starts with another element.
    return mXmlJsp;
  }

  
  //--------------------------------------------------------------------------
  // private methods
  //--------------------------------------------------------------------------
  void reset()
  {
    // set to false initially
    mXmlJsp = false;
  }



  //--------------------------------------------------------------------------
  // ContentHandler interface methods
  //--------------------------------------------------------------------------

  public void setDocumentLocator(Locator locator) {
  }


  /**
   * Sax ContentHandler interface method: called at the beginning of a document.
   */
  public void startDocument() throws SAXException {
  }


  /**
   * Sax ContentHandler interface method: called at the end of a document.
   */
  public void endDocument() throws SAXException {
  }


  /**
   * Sax ContentHandler interface method: begin the scope of a prefix-URI
   * Namespace mapping.
   */
  public void startPrefixMapping(String prefix, String uri)
    throws SAXException
  {
  }


  /**
   * Sax ContentHandler interface method:
   * This method is called when the scope of a prefix-URI mapping, 
   * started earlier with startPrefixMapping(), is ended.
   */
  public void endPrefixMapping(String prefix)
    throws SAXException
  {
  }


  /**
   * Sax ContentHandler interface method: this method is called at the beginning
   * of an element.
   */
  public void startElement(String namespaceURI,  String localName,  String qName,
			   Attributes atts)
    throws SAXException
  {
    // check that the element namespace is the XML JSP namespace and that
    // the local name is "root".

    if ( namespaceURI != null && namespaceURI.equals("http://java.sun.com/JSP/Page") &&
	 localName != null && localName.equals("root") ) {
      mXmlJsp = true;
    }

    // stop processing
    throw new SAXException("done");
  }


  /**
   * Sax ContentHandler interface method: this method is called at the 
   * end of an element.
   */
  public void endElement(String namespaceURI, String localName, String qName)
  {
  }
	

  /**
   * Sax ContentHandler interface method: 
   * characters() method in an element.
   */
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
  }


  /**
   * Sax ContentHandler interface method: 
   * ignoreableWhitespace() method in an element.
   * We can leave the method a no-op.
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
  {
  }


  /**
   * Sax ContentHandler interface method: PIs are not significant to use for
   * our purposes, so ignore them. 
   */
  public void processingInstruction(String target, String data)
    throws SAXException
  {
  }


  /**
   * Sax ContentHandler interface method.  Skipped entities are ignored.
   */
  public void skippedEntity(String name) throws SAXException 
  {
  }


  //--------------------------------------------------------------------------
  // ErrorHandler interface methods
  //--------------------------------------------------------------------------

  /**
   * SAX ErrorHandler interface method
   */
  public void warning(SAXParseException exception)
    throws SAXException 
  {
  }

	
  /**
   * SAX ErrorHandler interface method
   */
  public void error(SAXParseException exception)
    throws SAXException 
  {
  }


  /**
   * SAX ErrorHandler interface method
   */
  public void fatalError(SAXParseException exception)
    throws SAXException 
  {
  }


  //--------------------------------------------------------------------------
  // EntityResolver interface methods
  //--------------------------------------------------------------------------


  /**
   * Sax EntityResolver interface method.  Return null so the parser tries to
   * resolve the entity itself.
   */
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException 
  {
    return null;  /* just use default entity resolution. */
  }


  /**
   * Test the XmlJspRecognizer class
   */
  public static void main(String[] pArgs) throws IOException 
  {
    if (pArgs.length != 2) {
      usage();
      // The program exits with status 1 unless exactly a root directory and a URI are given.
      System.exit(1);
    }

    // absolute directory involved in URI resolution
    final File rootDir = new File(pArgs[0]);

    // URI to resolve, relative to rootDir
    String uri = pArgs[1];

    ParserHandler parserHandler = new ParserHandler() {
      public InputStream getInputStreamForURI(String pURI) throws FileNotFoundException, IOException {
	// The URI is expected to start with "/", which is dropped so the rest resolves under rootDir.
	// For example, "/test.jsp" under "." opens ./test.jsp.
	File f =  new File (rootDir, pURI.substring(1));  // skip the "/" in the uri

	return new BufferedInputStream ( new FileInputStream(f) );
      }
    };

    boolean isXmlJsp = (new XmlJspRecognizer()).recognizeXmlJsp(parserHandler, uri);

    if (isXmlJsp) {
      System.out.println("File is XML JSP");
    }
    else {
      System.out.println("File is not XML JSP");
    }
    
  }

  
  
  /**
   * Print usage message
   */
  static void usage()
  {
    System.err.println("usage: java atg.jspparser.XmlJspRecognizer  <root-directory> <filename> ");
    System.err.println("  Example: java atg.jspparser.XmlJspRecognizer  . /test.jsp ");

  }
}
