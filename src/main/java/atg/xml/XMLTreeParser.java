package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Parses an XML file from a given input stream into a tree of
 * ParsedTag objects.
 * 
 *
 */

public class XMLTreeParser implements ContentHandler, ErrorHandler
{
  //-----------------------------------------------------------------
  /// Class version string
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLTreeParser.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------
  /// The locator object
  Locator mLocator;

  //-----------------------------------------------------------------
  /// The parsing stack
  Stack mStack;

  //-----------------------------------------------------------------
  /// The tag processor
  TagProcessor mTagProcessor;

  //-----------------------------------------------------------------
  /// Last processed line number
  int mLastProcessedLineNumber = -1;

  //-----------------------------------------------------------------
  /// Last processed column number
  int mLastProcessedColumnNumber = -1;

  //-----------------------------------------------------------------
  /// Whether whitespace in tag content is preserved
  boolean mPreserveWhitespace = false;

  //-----------------------------------------------------------------
  /// File name to prepend to error messages
  String mFileName;

  //-------------------------------------
  /// Property: PreserveWhitespace
  public boolean getPreserveWhitespace() { return mPreserveWhitespace; }
  /**
   * When true, whitespace-only text is passed to tags as content to keep.
   */
  public void setPreserveWhitespace(boolean pPreserveWhitespace) { mPreserveWhitespace = pPreserveWhitespace; }


  //-------------------------------------
  /// Property: FileName
  public String getFileName() { return mFileName; }
  /**
   * Used only to prefix error messages, so it may be null.
   */
  public void setFileName(String pFileName) { mFileName = pFileName; }



  //-------------------------------------
  /**
   * Reads (parses) an XML file from the input stream into a ParsedTag tree.
   */
  synchronized
  public Object parse (XMLReader pReader,
		       InputStream pInput,
		       TagProcessor pTagProcessor)
    throws SAXException, IOException
  {
    // The stream is wrapped without a system id, so relative references resolve through the entity
    // resolver alone.
    InputSource source = new InputSource (pInput);

    return parse (pReader, source, pTagProcessor);
  }

  //-------------------------------------
  /**
   * Reads (parses) an XML file from the input source into a ParsedTag tree.
   */
  synchronized
  public Object parse (XMLReader pReader,
		       InputSource pInputSource,
		       TagProcessor pTagProcessor)
    throws SAXException, IOException
  {
    try
    {
      // Per-parse state lives in fields, which is why both parse methods are synchronized. Only
      // one parse may run on an instance at a time.
      mLocator = null;
      mTagProcessor = pTagProcessor;
      mStack = new Stack ();
    
      // A handler or resolver already set by the caller is kept. Defaults are only filled in when
      // missing.
      if (pReader.getErrorHandler() == null)
	pReader.setErrorHandler (this);

      if (pReader.getEntityResolver() == null)
	pReader.setEntityResolver (new XMLFileEntityResolver());

      pReader.setContentHandler (this);
      pReader.parse (pInputSource);
      // endElement pushes only the root's processed result back onto the stack. After parsing, the
      // stack therefore holds exactly that object, or is empty if no element was seen. The result
      // may not be a ParsedTag if the TagProcessor replaced it.
      return (mStack.empty ()) ? null : mStack.pop ();
    }
    finally
    {
      // State is cleared even when parsing throws, so tags and the processor are not held after
      // the call.
      mStack = null;
      mTagProcessor = null;
      mLocator = null;
    }
  }

  //-------------------------------------

  public void setDocumentLocator (Locator pLocator)
  {
    mLocator = pLocator;
  }

  //-------------------------------------

  public void startDocument () throws SAXException
  {
    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void endDocument () throws SAXException
  {
    updateLastProcessedLocation ();
  }

  //-------------------------------------
  /**
   * Updates the line and column locations in the pParsedTag
   * from the current position properties.
   *
   * @param pParsedTag the tag whose locations are set
   */

  protected void initParsedTag (ParsedTag pParsedTag)
  {
    // This assumes the reader supplied a Locator. Without one, this and
    // updateLastProcessedLocation throw NullPointerException.
    pParsedTag.setLocator(mLocator);
    // The open tag starts where the previous SAX event ended and ends at the locator's current
    // position. For example, if the last event ended at line 3, column 5 and the locator is at
    // line 3, column 12, the span is 3:5 to 3:12.
    pParsedTag.setStartOpenTagLineAndColumn (mLastProcessedLineNumber,
					     mLastProcessedColumnNumber);
    pParsedTag.setEndOpenTagLineAndColumn (mLocator.getLineNumber(),
					   mLocator.getColumnNumber());
  }

  //-------------------------------------
  /**
   * Instantiates a new ParsedTag object and returns its
   * instance. Subclasses of XMLTreeParser may have a more
   * sub-class specific version of ParsedTag that they want
   * to create.
   *
   * @return pTag a ParseTag object that is use to store
   *         a representation of the parsed XML tag.
   */

  protected ParsedTag createParsedTag (String pName,
				       Attributes pAttributes)
  {
    ParsedTag ptag = new ParsedTag (pName,
				    pAttributes);

    // Fill in the line number and column locations in the ParsedTag
    initParsedTag (ptag);

    return ptag;

  }

  //-------------------------------------

  public void startElement (String pNamespaceURI,
			    String pLocalName,
			    String pRawName,
			    Attributes pAttributes)
    throws SAXException
  {
    // Subclasses may return their own ParsedTag type through createParsedTag.
    ParsedTag tag = createParsedTag (pRawName, pAttributes);

    // Push the new parsed tag on the stack
    mStack.push (tag);

    // Update after the push, so the next event's start position begins at the end of this open
    // tag.
    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void endElement (String pNamespaceURI,
			  String pLocalName,
			  String pRawName)
    throws SAXException
  {
    // SAX guarantees matching start and end events, so the top of the stack is this element's tag.
    ParsedTag tag = (ParsedTag)mStack.pop ();

    // Record the location of the close tag
    tag.setEndCloseTagLineAndColumn
      (mLocator.getLineNumber(),
       mLocator.getColumnNumber());
    // Close-tag positions are recorded before processTag, so the processor sees the tag's full
    // location.
    tag.setStartCloseTagLineAndColumn
      (mLastProcessedLineNumber,
       mLastProcessedColumnNumber);

    Object obj;
    // Without a processor the raw ParsedTag becomes the result.
    if (mTagProcessor == null)
      obj = tag;
    else
      obj = mTagProcessor.processTag (tag);

    ParsedTag enclosing =
      (mStack.empty ()) ? null
      : (ParsedTag)mStack.peek ();
    // An empty stack means this was the root element.
    if (enclosing == null)
    {
      // If this is the top-level tag, save the
      // result on the stack
      mStack.push (obj);
    }
    else
    {
      // Otherwise add the result to the current
      // superior tag
      enclosing.addContentElement (obj);
    }

    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void characters (char[] pChars, int pStart, int pLength)
    throws SAXException
  {
    // SAX may split one text run across several calls. Each piece is added as a separate content
    // element.
    String str = new String (pChars, pStart, pLength);
    
    // Text with no open element is dropped.
    if (str.length() > 0 && !mStack.empty())
    {
      ParsedTag tag = (ParsedTag)mStack.peek ();
      tag.addContentElement (str, mPreserveWhitespace);
    }
    
    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void ignorableWhitespace (char[] pChars, int pStart, int pLength)
    throws SAXException
  {
    String str = new String (pChars, pStart, pLength);
    
    if (str.length() > 0 && !mStack.empty())
    {
      ParsedTag tag = (ParsedTag)mStack.peek ();
      tag.addContentElement (str, mPreserveWhitespace);
    }
    
    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void processingInstruction (String pTarget, String pData)
    throws SAXException
  {
    updateLastProcessedLocation ();
  }

  //-------------------------------------

  public void startPrefixMapping (String prefix, String uri)
    throws SAXException
  {
    // Ignore prefix mapping for now
  }

  //-------------------------------------

  public void endPrefixMapping (String prefix)
    throws SAXException
  {
    // Ignore prefix mapping for now
  }

  //-------------------------------------

  public void skippedEntity (String name)
    throws SAXException
  {
    // Skipped entities are ignored
  }

  //-------------------------------------

  public void warning (SAXParseException pException)
    throws SAXException
  {
    // Ignore warnings for now
  }

  //-------------------------------------

  public void error (SAXParseException pException)
    throws SAXException
  {
    // Recoverable errors are rethrown too, so any error aborts the parse. Warnings are ignored.
    errorHelper (pException, "SAX error: ");
  }

  //-------------------------------------

  public void fatalError (SAXParseException pException)
    throws SAXException
  {
    errorHelper (pException, "SAX fatal error: ");
  }

  //-------------------------------------

  private void errorHelper (SAXParseException pException, String pPrefix) throws SAXException {
    // Only the message text is carried into the new exception. For example: 'SAX error: File
    // "a.xml" line 3, column 7: message'.
    StringBuffer buf = new StringBuffer(pPrefix);
    
    if (mFileName != null)
      buf.append("File \"").append(mFileName).append("\" ");
    
    if (mLocator != null)
    {
      buf.append("line ").append(mLocator.getLineNumber());
      buf.append(", column ").append(mLocator.getColumnNumber());
    }
    
    buf.append(": ").append(pException.getMessage());
    
    throw new SAXException (buf.toString());
  }


  //---------------------------------------------------------------------------
  // supporting methods
  //---------------------------------------------------------------------------

  //-------------------------------------

  /// Updates the last processed location used for line tracking in
  /// the parsed tag. We call this as an initialization call on each
  /// external SAX call including startElement, endElement,
  /// characters, etc.
  void updateLastProcessedLocation ()
  {
    // Called on every content event, so the next tag's start location is the end of whatever was
    // last reported.
    mLastProcessedLineNumber = mLocator.getLineNumber ();
    mLastProcessedColumnNumber = mLocator.getColumnNumber ();
  }


  /// Returns the current top of the stack tag being processed
  protected ParsedTag getCurrentTag ()
  {
    // This is only meaningful during parse(). It returns null when no element is open.
    return (mStack.empty()) ? null : (ParsedTag)mStack.peek();
  }

  //-----------------------------------------------------------------



} /* XMLTreeParser() */
