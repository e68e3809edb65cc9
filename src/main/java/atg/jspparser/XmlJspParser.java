package atg.jspparser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * This class implements a JspParser for XML JSPs.
 */
public class XmlJspParser 
  extends ExtendedJspParser 
  implements ContentHandler, ErrorHandler, EntityResolver, LexicalHandler, XmlJspParserConstants
{
  //-------------------------------------
  // static constants
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlJspParser.java#2 $$Change: 651448 $";

  public final static boolean mDebug = false;

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /** The SAX parser */
  XMLReader mXmlReader;

  /** Locator for current location */
  Locator mLocator;

  /** 
   * Current state, based on element start and end events.  Values for this
   * member variable are declared in the XmlJspParserConstants interface.
   */
  int mTopParseState = TOPSTATE_NONE;

  boolean mbInCdataSection;

  /**
   * Buffer containing the string value of the current scripting element.
   */
  StringBuffer mScriptingEltBuffer = new StringBuffer(2048);


  /** Stores location of previous event.  Needed to construct location range */
  Location mPreviousLocation;

  /** 
   * nesting level of regular XML tags whose tag name does not start with
   * "jsp:".  This is used to ensure that we do not strip whitespace that 
   * is significant 
   */
  int mXmlFragmentsNestingLevel;

  //-------------------------------------
  // public methods
  //-------------------------------------

  /**
   * Constructor. Sax parser is created using the SAXParserFactory API, with
   * namespace awareness set to true.  The following handlers are set on the
   * Sax parser: the content handler, the error handler and the entity
   * resolver.  The lexical handler is also set; if the Sax parser does not
   * support it, a RuntimeException is thrown.
   */
  public XmlJspParser(ParserHandler pHandler, String pURI, ParseContext pContext) 
  {
    super(pHandler, pURI, pContext, false);
	
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness is needed so startPrefixMapping is called and startElement receives
      // the namespace URI and local name used to recognize tag-library actions.
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
	  
      mXmlReader = parser.getXMLReader();
    }
    catch (ParserConfigurationException exc) {
      throw new RuntimeException(exc.toString());
    } 
    catch (SAXException exc)  {
      throw new RuntimeException(exc.toString());
    }

    mXmlReader.setContentHandler(this);
    mXmlReader.setErrorHandler(this);
    mXmlReader.setEntityResolver(this);

    try {
      // CDATA boundaries and comments are reported only through LexicalHandler. Without it,
      // whitespace inside CDATA would be dropped and comments lost, so construction fails instead.
      mXmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
    }
    catch (SAXNotRecognizedException exc)  {
      throw new RuntimeException("lexical-handler not recognized by the SAX parser." +
			     "  It is impossible to parse a JSP document without this feature.");
    }
    catch (SAXNotSupportedException exc)  {
      throw new RuntimeException("lexical-handler not supported by the SAX parser." +
			     "  It is impossible to parse a JSP document without this feature.");
    }

    // disable validation against the DTD
    try {
      // Failures are ignored, so a parser that lacks this feature keeps its own default.
      mXmlReader.setFeature("http://xml.org/sax/features/validation", false);
    }
    catch (SAXException e)  {}  // ignore if not supported

    // do not resolve external entities
    try {
      // Entities that are not read are passed to skippedEntity, which only advances the location.
      mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    }
    catch (SAXException e)  {}  // ignore if not supported
    try {
      mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e)  {}  // ignore if not supported
  }


  //--------------------------------------------------------------------------
  // ContentHandler interface methods
  //--------------------------------------------------------------------------

  /**
   * Sax ContentHandler interface method:
   * Document locator is saved. Having this information, we are able to know where
   * exactly the occured error took place in the xml document
   */
  public void setDocumentLocator(Locator locator) 
  {
    // Every later handler reads mLocator to build location ranges, so it must be stored before any
    // other event arrives.
    mLocator = locator;
    // Each handler ends by moving mPreviousLocation to the current position, so the next event's
    // range starts where this one ended.
    setPreviousLocation();
  }

  /**
   * Sax ContentHandler interface method: called at the beginning of a document.
   */
  public void startDocument() throws SAXException {
    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method: called at the end of a document.
   */
  public void endDocument() throws SAXException {
    setPreviousLocation();
  }

  /**
   * Sax ContentHandler interface method: begin the scope of a prefix-URI
   * Namespace mapping.
   */
  public void startPrefixMapping(String prefix, String uri)
    throws SAXException
  {
    ArrayList attributes = new ArrayList();
	
    ParsedAttribute prefAtt = new ParsedAttribute("prefix", prefix, false, getLocationRange());
    attributes.add(prefAtt);
	
    ParsedAttribute uriAtt = new ParsedAttribute("uri", uri, false, getLocationRange());
    attributes.add(uriAtt);

    // The prefix "jsp" is predeclared, so we only need to create a
    // taglib directive for prefixes besides "jsp".
    if ("jsp".equals(prefix)) {
      // the "jsp" prefix, which begins the "jsp:" tags, must map to the JSP namespace URI
      if ( ! uri.equals("http://java.sun.com/JSP/Page")) {
	makeError(8);
      }
    }
    else if (prefix.length() > 0) {

      // Every other prefix becomes a taglib directive with prefix and uri attributes; a default
      // namespace declaration has no prefix and makes none. For example, xmlns:c="u" gives taglib
      // prefix="c" uri="u". SAX reports the mapping before the startElement that declares it, so
      // the directive precedes that element.
      ParsedDirective taglibDirective = new ParsedDirective("taglib", attributes, getLocationRange());
      processDirective(taglibDirective);
      addParsedElement(taglibDirective);
    }
	
    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method:
   * This method is called when the scope of a prefix-URI mapping, 
   * started earlier with startPrefixMapping(), is ended.
   */
  public void endPrefixMapping(String prefix)
    throws SAXException
  {
    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method: this method is called at the beginning
   * of an element.
   */
  public void startElement(String namespaceURI,  String localName,  String qName,
			   Attributes atts)
    throws SAXException
  {
    switch (mTopParseState) {
    case TOPSTATE_NONE:
      // Only the qualified name is compared, so the root must use the literal jsp prefix.
      if ("jsp:root".equals(qName)) {
	mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      }
      else {
	// The state stays TOPSTATE_NONE, so every later start element is also reported as error 4.
	addParsedElement(new XmlParsedError(4, getLocationRange()));
      }

      // The version check runs on this element whether or not it is jsp:root.
      checkRootAttributes(atts);

      break;


    case TOPSTATE_JSPROOT_OR_ACTION:
      {
	// this case is used for recognizing actions in the body of .jsp:root,
	// and directive tags
	if (qName.startsWith("jsp:directive")) {

	  // create the arraylist of ParsedAttribute objects from the attributes
	  ArrayList parsedAtts = makeParsedAttributes(atts);

	  // the directive name is everything after the last "."; empty if there is none
	  String directiveName;
	  // For example, jsp:directive.page gives "page", and a bare jsp:directive gives "".
	  if (qName.lastIndexOf(".") == -1) {
	    directiveName = "";
	  }
	  else {
	    directiveName = qName.substring(qName.lastIndexOf(".") + 1);	
	  }

	  ParsedDirective directive;

	  // "include" directives get their own class
	  if ("include".equals(directiveName)) {
	    directive = new ParsedIncludeDirective(directiveName, parsedAtts, getLocationRange()); 
	  }
	  else {
	    directive  = new ParsedDirective(directiveName, parsedAtts, getLocationRange());
	  }

	  addParsedElement(directive);
	  
	  processDirective(directive);

	  // Non-whitespace text is error 7 until the directive's end tag returns the state to
	  // TOPSTATE_JSPROOT_OR_ACTION.
	  mTopParseState = TOPSTATE_JSPDIRECTIVE;
	} 
	else if (qName.equals("jsp:declaration")) {
	  // Scripting elements take no attributes. Any attribute is reported as error 6, but the
	  // element is still entered.
	  checkNoAttributes(atts);
	  mTopParseState = TOPSTATE_JSPDECLARATION;
	}
	else if (qName.equals("jsp:scriptlet")) {
	  checkNoAttributes(atts);
	  mTopParseState = TOPSTATE_JSPSCRIPTLET;
	}
	else if (qName.equals("jsp:expression")) {
	  checkNoAttributes(atts);
	  mTopParseState = TOPSTATE_JSPEXPRESSION;
	}
	else if (qName.equals("jsp:text")) {
	  checkNoAttributes(atts);
	  mTopParseState = TOPSTATE_JSPTEXT;
	}
	else if (qName.startsWith("jsp:") || mContext.containsPrefixUri(namespaceURI)) {  // found some other action
	  // create the arraylist of ParsedAttribute objects from the attributes
	  ArrayList parsedAtts = makeParsedAttributes(atts);	

	  // the prefix is everything up to the colon
	  String prefix = qName.substring(0, qName.indexOf(':'));
	  // This branch takes any jsp: name not matched above, or any element whose namespace URI the
	  // context knows as a tag library. The prefix is the text before the first colon, so c:out
	  // gives "c".
	  addParsedElement( new ParsedAction(prefix, localName, parsedAtts, false, getLocationRange()) );
	}
	else { // found the beginning of some other (non-action) XML tag
	  // create the arraylist of ParsedAttribute objects from the attributes
	  ArrayList parsedAtts = makeParsedAttributes(atts);

	  // Start tags are built with 1 and their attributes; end tags are built with 2 and null.
	  addParsedElement( new XmlParsedTag(qName, parsedAtts, 1, getLocationRange()) );
	  // While this level is above zero, whitespace-only text is kept because it belongs to literal
	  // markup.
	  mXmlFragmentsNestingLevel++;
	}
      }
      break;
	
    case TOPSTATE_JSPDIRECTIVE:
    case TOPSTATE_JSPDECLARATION:
    case TOPSTATE_JSPSCRIPTLET:
    case TOPSTATE_JSPEXPRESSION:
      // Markup inside directives and scripting elements is reported as error 5, and the state is
      // left unchanged.
      addParsedElement( new XmlParsedError(5, getLocationRange()) );
      break;

    case TOPSTATE_JSPTEXT:
      {
	// create the arraylist of ParsedAttribute objects from the attributes
	ArrayList parsedAtts = makeParsedAttributes(atts);

	// Inside jsp:text every child element is literal markup, even one with a jsp: name, and it
	// raises the nesting level.
	addParsedElement( new XmlParsedTag(qName, parsedAtts,  1, getLocationRange()) );
	mXmlFragmentsNestingLevel++;
      }
      break;

    }


    setPreviousLocation();
  } 


  /**
   * Sax ContentHandler interface method: this method is called at the 
   * end of an element.
   */
  public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException
  {
    switch (mTopParseState) {
    case TOPSTATE_JSPROOT_OR_ACTION:
      if ("jsp:root".equals(qName)) {
	mTopParseState = TOPSTATE_NONE;
      }
      else if (qName.startsWith("jsp:") || mContext.containsPrefixUri(namespaceURI)) {  // found the end of some other action tag
	// the prefix is everything up to the colon
	String prefix = qName.substring(0, qName.indexOf(':'));
	addParsedElement( new ParsedEndAction(prefix, localName, getLocationRange()) );
      }
      else {  // found the end of some other tag
	addParsedElement( new XmlParsedTag(qName, null, 2, getLocationRange()) );
	// This must mirror the increments in startElement; an unbalanced count changes which
	// whitespace is kept.
	mXmlFragmentsNestingLevel--;
      }

      mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      break;

    case TOPSTATE_JSPSCRIPTLET:
      addParsedElement( new ParsedScriptlet(mScriptingEltBuffer.toString(), getLocationRange()) );
      // The text may have arrived across any number of characters calls. Clearing the buffer makes
      // the next scripting element start empty.
      mScriptingEltBuffer.setLength(0);
      mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      break;

    case TOPSTATE_JSPDECLARATION:
      addParsedElement( new ParsedDeclaration(mScriptingEltBuffer.toString(), getLocationRange()) );
      mScriptingEltBuffer.setLength(0);
      mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      break;

    case TOPSTATE_JSPEXPRESSION:
      addParsedElement( new ParsedExpression(mScriptingEltBuffer.toString(), getLocationRange()) );
      mScriptingEltBuffer.setLength(0);
      mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      break;

    case TOPSTATE_JSPTEXT:
      // Only the jsp:text end tag leaves this state; other end tags close nested literal markup.
      if ("jsp:text".equals(qName)) {
	mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      }
      else {  // found the end of some other tag in a TemplateText
	addParsedElement( new XmlParsedTag(qName, null, 2, getLocationRange()) );
	mXmlFragmentsNestingLevel--;
      }

      break;

    case TOPSTATE_JSPDIRECTIVE:
      mTopParseState = TOPSTATE_JSPROOT_OR_ACTION;
      break;

    case TOPSTATE_NONE:
      break;
    }

    setPreviousLocation();
  }
	

  /**
   * Sax ContentHandler interface method: 
   * characters() method in an element.
   */
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    StringBuffer subStringBuf = new StringBuffer(length);
    subStringBuf.append(ch, start, length);

    // Outside of <jsp:text>, CDATA sections and XML fragments, text that is
    // all whitespace is ignored
    if ( (mTopParseState != TOPSTATE_JSPTEXT) &&
	 ( ! mbInCdataSection ) &&
	 ( mXmlFragmentsNestingLevel == 0 ) &&
	 isAllWhitespace(ch, start, length) ) {
      // An empty chunk counts as all whitespace and is dropped here as well.
      return;
    }

    switch (mTopParseState) {
    case TOPSTATE_JSPTEXT:
    case TOPSTATE_JSPROOT_OR_ACTION:
      // Each call produces its own template text element, so one run of text split across several
      // callbacks yields several elements.
      addParsedElement( new ParsedTemplateText( subStringBuf.toString(), getLocationRange() ) );
      break;
      
    case TOPSTATE_JSPDECLARATION:
    case TOPSTATE_JSPSCRIPTLET:
    case TOPSTATE_JSPEXPRESSION:
      mScriptingEltBuffer.append( subStringBuf.toString() );
      break;

    case TOPSTATE_JSPDIRECTIVE:
    case TOPSTATE_NONE:
      // Only non-whitespace text reaches this point, since whitespace-only text was dropped above.
      makeError(7);
      break;
    }

    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method: 
   * ignoreableWhitespace() method in an element.
   * Only the location is updated.
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
  {
    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method: PIs are not significant to us for
   * our purposes, so ignore them. 
   */
  public void processingInstruction(String target, String data)
    throws SAXException
  {
    setPreviousLocation();
  }


  /**
   * Sax ContentHandler interface method.  Skipped entities are ignored;
   * only the location is updated.
   */
  public void skippedEntity(String name) throws SAXException 
  {
    setPreviousLocation();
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
    // Problems are recorded as elements rather than thrown, so parsing continues past warnings and
    // recoverable errors. The codes 1, 2 and 3 tell the three severities apart.
    addParsedElement( new XmlParsedError(1, getLocationRange(), exception.getMessage()) );    
    setPreviousLocation();
  }

	
  /**
   * SAX ErrorHandler interface method
   */
  public void error(SAXParseException exception)
    throws SAXException 
  {
    addParsedElement( new XmlParsedError(2, getLocationRange(), exception.getMessage()) );
    setPreviousLocation();
  }


  /**
   * SAX ErrorHandler interface method
   */
  public void fatalError(SAXParseException exception)
    throws SAXException 
  {
    // After a fatal error the document is unusable; parseXml swallows any SAXException the parser
    // then throws.
    addParsedElement( new XmlParsedError(3, getLocationRange(), exception.getMessage()) );
    setPreviousLocation();
  }


  //--------------------------------------------------------------------------
  // EntityResolver interface methods
  //--------------------------------------------------------------------------

  /**
   * Sax EntityResolver interface method.
   * 
   * @return  null
   */
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException 
  {
    return null;  /* just use default entity resolution. */
  }


  //--------------------------------------------------------------------------
  // LexicalHandler interface methods
  //--------------------------------------------------------------------------

  /**
   * Sax LexicalHanler interface method.
   * Does nothing.  Callers are not notified of DTDs
   */
  public void startDTD(String name,
      String publicId,
      String systemId)
    throws SAXException
  {

  }


  /**
   * Sax LexicalHanler interface method.
   * Does nothing.  Callers are not notified of DTDs
   */
  public void endDTD()
    throws SAXException
  {

  }


  /**
   * Sax LexicalHanler interface method.
   * Does nothing.  Entities are not reported
   */
  public void startEntity(java.lang.String name)
    throws SAXException
  {

  }


  /**
   * Sax LexicalHanler interface method.
   * Does nothing.  Entities are not reported
   */
  public void endEntity(java.lang.String name)
    throws SAXException
  {

  }


  /**
   * Sax LexicalHanler interface method.
   * Receive notification of the beginning of a CDATA section.
   */
  public void startCDATA() throws SAXException
  {
    // While this is set, whitespace-only text is kept as template text.
    mbInCdataSection = true;
  }


  /**
   * Sax LexicalHanler interface method.
   * Receive notification of the end of a CDATA section.
   */
  public void endCDATA() throws SAXException
  {
    mbInCdataSection = false;
  }


  /**
   * Sax LexicalHanler interface method.
   * A comment is being read.
   */
  public void comment(char[] ch, int start, int length)
    throws SAXException
  {
    StringBuffer subStringBuf = new StringBuffer(length);
    subStringBuf.append(ch, start, length);
    // A comment becomes a ParsedComment in every state, including inside scripting elements.
    addParsedElement( new ParsedComment( subStringBuf.toString(), getLocationRange() ) );
  }


  //--------------------------------------------------------------------------
  // private methods
  //--------------------------------------------------------------------------


  /**
   * This method returns a LocationRange corresponding to the current location.
   * A LocationRange has from member variable set to the value stored in the 
   * mPreviousLocation member variable.  The column number and line number
   * of the to member variable are taken from the current locator.
   */
  private LocationRange getLocationRange()
  {
    // It is only possible to know byte offset from the combination of line &
    // column number and an input file.
    Location loc = new Location(-1, mLocator.getLineNumber(), mLocator.getColumnNumber(), true); 
    // The range runs from the end of the previous event to the current locator position.
    return new LocationRange(mPreviousLocation, loc);
  }

	
  /**
   * This method sets the member variable mPreviousLocation to the current
   * locator position.
   */
  private void setPreviousLocation()
  {
    // It is only possible to know byte offset from the combination of line &
    // column number and an input file.
    mPreviousLocation =
      new Location(-1, mLocator.getLineNumber(), mLocator.getColumnNumber(), 
      true);
  }


  /**
   * This method constructs an XmlParsedError and adds it to the parsed elements.
   */
  private void makeError(int errNum)
  {
    addParsedElement( new XmlParsedError(errNum, getLocationRange()) );
  }


  /**
   * This method makes the appropriate error for an invalid <jsp:root> element.  
   * Nothing is reported if the element is valid.  The attribute that is 
   * inspected is:
   *
   * version 
   */
  private void checkRootAttributes(Attributes atts)
  {
    // The checking for the presence of the xmlns:jsp attribute is taken care by
    // the startPrefixMapping method, which is guaranteed to be called before
    // the startElement method.

    for (int i = 0; i < atts.getLength(); i++) {
      // Matched by qualified name. A missing version gives error 10, and any value other than
      // "1.2" gives error 11.
      String attName = atts.getQName(i);
      if ( (attName != null)  && attName.equals("version") ) {
	String value = atts.getValue(i);
	if (value.equals("1.2")) {
	  return; // found correct version  
	}
	else {
	  makeError(11);
	  return;
	}
      }
    }

    // If you get to here, no version attribute was found.
    makeError(10);
  }


  /**
   * This method makes the appropriate error for an element that is not
   * expected to have any attributes.
   */

  private void checkNoAttributes(Attributes atts)
  {
    if (atts.getLength() != 0) {
      makeError(6);
    }
  }
	

  /**
   * This method determines if the given input consists only of whitespace
   */
  private boolean isAllWhitespace(char[] ch, int start, int len)
  {
    // When len is 0 the loop does not run and the method returns true.
    for (int i = 0; i < len; i++) {
      if ( ! Character.isWhitespace(ch[i + start]) ) {
	return false;
      }
    }

    return true;
  }


  /**
   * Given a set of Attributes, this function will build an equivalent
   * ArrayList of atg.jspparser.ParsedAttribute objects and return it.
   */
  ArrayList makeParsedAttributes(Attributes atts) 
  {
    ArrayList retval = new ArrayList(atts.getLength());
	
    for (int i = 0; i < atts.getLength(); i++) {
      String value = atts.getValue(i);

      // A runtime attribute value has the form %=expr%; for example, "%=x+1%" becomes "x+1" with
      // bRuntimeExp true.
      boolean bRuntimeExp = value.startsWith("%=");

      if (bRuntimeExp == true) {
	if ( ! value.endsWith("%") ) {
	  // Without the closing % the value is kept unstripped but still flagged as a runtime
	  // expression.
	  makeError(9);
	}
	else 
	  if (value.length() > 3) {
	    // For example, "%=a%" (length 4) gives "a", while "%=%" (length 3) falls to the else
	    // branch and gives "".
	    value = value.substring(2, value.length() - 1);
	  }
	  else {
	    value = "";
	  }
      }

      // Each attribute gets the range of the whole start tag, since SAX gives no per-attribute
      // position.
      retval.add(new ParsedAttribute(atts.getQName(i), value, bRuntimeExp, getLocationRange()));
    }

    return retval;
  }


  /**
   * Print the Locator information, for debugging
   */
  private void printLocation() throws SAXException
  {
    if (mLocator != null) {
      System.out.println (
		 "  at publicId = " + mLocator.getPublicId() +
		 ", systemId = " + mLocator.getSystemId() +
		 ", lineNo = " + mLocator.getLineNumber() + 
		 ", colNo = " + mLocator.getColumnNumber());
    }
    else {
      System.out.println("mLocator == null!  No location information.");
    }
  }


  //--------------------------------------------------------------------------
  // overriding methods
  //--------------------------------------------------------------------------

  // Not used; parsing is done by parseXml().
  void processFile(InputStream pIn)
    throws IOException
  {
  }


  public ParsedFile parseXml(ParserHandler pHandler, String pURI, ParseContext pContext)
    throws FileNotFoundException, IOException
  {
    InputStream in = null;
    
    try {
      in = pHandler.getInputStreamForURI(pURI);

      InputSource inSource = new InputSource (in);
      try {
	mXmlReader.parse (inSource);
      }
      catch (SAXException exc)  { 
	// we'll ignore this, since the error(), fatalError(), and warning() methods are
	// called in the ErrorHandler, and those create an XmlParsedError object, 
	// and add it to the collection of parsed items.
      }
    
      // Errors found while parsing are already among the parsed elements, so the result is
      // returned even after a SAXException.
      return getParsedFile();

    }
    finally {
      
      // The stream is closed whether or not parsing succeeds; a failure to close is ignored so it
      // cannot replace the result.
      if ( in != null ) {
	try {
	  in.close();
	}
	catch (IOException exc) {
	  // ignore
	}
      }
    }

  }

  
}
