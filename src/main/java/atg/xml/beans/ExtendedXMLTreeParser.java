package atg.xml.beans;

import atg.xml.ParsedTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * ExtendedXMLTreeParser parses the XML document using an implementation of
 * the SAX2 XMLReader interface.  It parses the entire XML document, builds a tree
 * of ParsedTags, and returns the root object (or null if no tags were seen).  
 * In addition, it associates attribute names with child element content.
 * @see org.xml.sax.XMLReader
 */
public class ExtendedXMLTreeParser 
  implements ContentHandler
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ExtendedXMLTreeParser.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------
  // member variables
  //--------------------------------------------------------------

  /**
   * The locator tells us where the current document position is.
   */
  Locator mLocator;

  /**
   * Our XML Tag stack.
   */
  Stack mStack;

  /**
   * Used if the parser needs to pass tags on to
   * another application for further processing.
   */
  ExtendedTagProcessor mExtendedTagProcessor;

  //--------------------------------------------------------------
  // methods
  //--------------------------------------------------------------

  /**
   * Parse the XML input stream with the given parser.
   * @param pParser parser used to parse the XML file.  Its content
   *  and error handlers are set in this method.
   */
  public synchronized Object parse(XMLReader pParser, 
                                   InputStream pInput,
                                   ExtendedTagProcessor pTagProcessor,
                                   ErrorHandler pErrorHandler)
    throws SAXException, IOException {
    // State lives in fields for the length of one parse, which is why this method is synchronized.
    mLocator = null;
    mExtendedTagProcessor = pTagProcessor;
    mStack = new Stack();
    InputSource source = new InputSource (pInput);
    pParser.setContentHandler(this);
    pParser.setErrorHandler(pErrorHandler);
    // If this throws, the cleanup below does not run, and the fields keep their references until
    // the next parse resets them.
    pParser.parse(source);

    // Pull the root object off the stack and return it as the result.
    Object ret = mStack.empty() ? null : mStack.pop();
    // Cleared so the instance holds no document objects or processor between parses.
    mStack = null;
    mExtendedTagProcessor = null;
    mLocator = null;
    return ret;
  }

  //--------------------------------------------------------------
  /**
   * Callback method:  the location of the document.
   */
  public void setDocumentLocator (Locator pLocator) {
    mLocator = pLocator;
  }

  //--------------------------------------------------------------
  /**
   * Callback method: the start of the document.
   */
  public void startDocument () throws SAXException {
  }

  //--------------------------------------------------------------
  /**
   * Callback method: the end of the document.
   */
  public void endDocument () throws SAXException {
  }
  
  //--------------------------------------------------------------
  /**
   * Callback method: an XML start tag.
   * @param pRawName either "prefix:rawname" or "rawname"
   */
  public void startElement (String pNamespaceURI,
                            String pLocalName,
                            String pRawName,
                            Attributes pAttributes) throws SAXException {

    // The raw qualified name is used, so a prefix is kept, as in "ns:item".
    mStack.push (new ExtendedParsedTag (pRawName, pAttributes));
  }

  //--------------------------------------------------------------
  /**
   * Callback method: an XML end tag.
   */
  public void endElement (String pNamespaceURI,
                          String pLocalName,
                          String pRawName) throws SAXException
  {
    // This pop matches the push in startElement, since SAX reports elements properly nested.
    ExtendedParsedTag tag = (ExtendedParsedTag) mStack.pop();
    Object obj = (mExtendedTagProcessor == null) ? tag : mExtendedTagProcessor.processTag(tag);
    // Entries below the top are always open ExtendedParsedTags. Only the root's result, which may
    // be any object, is pushed, and only onto an empty stack.
    ExtendedParsedTag enclosing = mStack.empty() ? null : (ExtendedParsedTag)mStack.peek();

    // The root result is pushed back as the only entry so that parse can pop and return it.
    if (enclosing == null)
      mStack.push(obj);
    else {
      String name = tag.getName();
      // Children that share an element name build up under that name in document order.
      enclosing.addContentElement(name, obj);
    }
  }

  //--------------------------------------------------------------
  /**
   * Callback method: characters.
   * @param pChars Character array containing the data
   * @param pStart the offset of the data in the character array
   * @param pLength the number of characters to process
   */
  public void characters (char[] pChars, int pStart, int pLength) throws SAXException {
    // A single text run may arrive in several calls, and each chunk is added as its own content
    // element.
    String str = new String (pChars, pStart, pLength);

    // Zero-length chunks and text outside any open element are dropped.
    if (str.length() > 0 && !mStack.empty()) {
      ParsedTag tag = (ParsedTag) mStack.peek();
      tag.addContentElement (str, false);
    }
  }

  //--------------------------------------------------------------
  /**
   * Callback method: ignorable whitespace.
   * @param pChars Character array containing the data
   * @param pStart the offset of the data in the character array
   * @param pLength the number of characters to process
   */
  public void ignorableWhitespace (char[] pChars, int pStart, int pLength)
    throws SAXException 
  {
    String str = new String (pChars, pStart, pLength);

    // Ignorable whitespace is kept as content, exactly like other text.
    if (str.length() > 0 && !mStack.empty()) {
      ParsedTag tag = (ParsedTag) mStack.peek();
      tag.addContentElement (str, false);
    }
  }

  //--------------------------------------------------------------
  /**
   * Not used.
   */
  public void processingInstruction (String pTarget, String pData)
    throws SAXException {
  }

  //--------------------------------------------------------------
  /**
   * Callback method: begin a scope for a namespace mapping.
   */
  public void startPrefixMapping (String pPrefix, 
                                  String pUri)
    throws SAXException {
    // no-op
  }

  //--------------------------------------------------------------
  /**
   * Callback method: end a scope for a namespace mapping.
   */
  public void endPrefixMapping (String pPrefix) throws SAXException {
    // no-op
  }

  //--------------------------------------------------------------
  /**
   * Not used.
   */
  public void skippedEntity (String pName) throws SAXException {
    // no-op
  }
}
