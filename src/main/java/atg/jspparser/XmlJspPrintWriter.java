package atg.jspparser;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes out a JSP file containing a subset of the elements or all of the
 * elements of an XML JSP file.
 */
public class XmlJspPrintWriter 
{

  //------------------------------------
  // static members
  //------------------------------------

  /** class version */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlJspPrintWriter.java#2 $$Change: 651448 $";

  /** current XML version */
  public static final String XML_VERSION = "1.0";

  /**
   * This encoding is used both for the OutputStreamWriter and for the XML declaration, so the
   * bytes match the declared encoding.
   */
  public static final String XML_DEFAULT_ENCODING = "UTF-8";

  //------------------------------------
  // member variables
  //------------------------------------

  /** Used for output */
  PrintWriter mPrintWriter;

  //------------------------------------
  // public methods
  //------------------------------------

  /**
   * Constructor.
   */
  public XmlJspPrintWriter(OutputStream pOutputStream) 
  {
    Writer i18nWriter = null;
    try {
      i18nWriter = new OutputStreamWriter(pOutputStream, XML_DEFAULT_ENCODING);
    }
    catch (UnsupportedEncodingException uee) {
      throw new RuntimeException("Unsupported encoding " + XML_DEFAULT_ENCODING);
    }

    mPrintWriter = new PrintWriter(i18nWriter);

    // The declaration is written during construction, so it always comes first in the output.
    writePrologue();
  }


  /**
   * Returns true if error occurred in the underlying PrintWriter.
   */
  public boolean checkError() {
    // PrintWriter does not throw IOExceptions, so this is the only way to learn of a failed write.
    // It also flushes pending output.
    return mPrintWriter.checkError();
  }

  //------------------------------------
  // private methods
  //------------------------------------

  private void writePrologue() 
  {
    mPrintWriter.println("<?xml version=\"" + XML_VERSION + "\" encoding=\"" + XML_DEFAULT_ENCODING + "\"?>");
  }


  /**
   * Writes the <jsp:root> open tag, along with any necessary xmlns 
   * attributes.
   */
  public void writeRootOpenTag(ArrayList pTaglibPrefixes, ArrayList pTaglibUris)
  {
    // For root tag, use a dummy location range 
    Location dummyLocation = new Location( 0, 0, 0 );
    // Written tags have no source position, so a zero location is used for both ends of the range.
    LocationRange dummyRange = new LocationRange(dummyLocation, dummyLocation);

    ArrayList attributes = new ArrayList();
	
    // xmlns:jsp attribute
    attributes.add( new ParsedAttribute("xmlns:jsp", "http://java.sun.com/JSP/Page", false, dummyRange) );
    // the JSP version XmlJspParser reads
    attributes.add( new ParsedAttribute("version", "1.2", false, dummyRange) );

    // xmlns:prefix attributes
    for (int i = 0; i < pTaglibPrefixes.size(); i++) {
      // Prefixes and URIs are parallel lists paired by index; pTaglibUris needs at least as many
      // entries as pTaglibPrefixes.
      attributes.add( new ParsedAttribute("xmlns:" + (String)pTaglibPrefixes.get(i), 
					  (String)pTaglibUris.get(i), 
					  false,
					  dummyRange) );
    }
	
    writeOpenTag("jsp:root", attributes);
  }


  /**
   * Sends out the </jsp:root> tag to mPrintWriter.
   */
  public void writeRootCloseTag()
  {
    writeCloseTag("jsp:root");
  }


  /** 
   * Writes an open tag; format is
   * <pTagName attName="attValue" ... >
   */
  public void writeOpenTag(String pTagName, List pAttributes)
  {
    mPrintWriter.print("<" + pTagName);
    writeAttributes(pAttributes);
    mPrintWriter.print(">");
  }


  /** 
   * Writes a close tag; format is:
   * </pTagName>
   */ 
  public void writeCloseTag(String pTagName)
  {
    mPrintWriter.print("</" + pTagName + ">");
  }


  /**
   * Writes a tag with no body; format is:
   * <pTagName attName1="..." attName2="..."/>
   */
  public void writeEmptyTag(String pTagName, List pAttributes)
  {
    mPrintWriter.print("<" + pTagName);
    writeAttributes(pAttributes);
    mPrintWriter.print("/>");
  }


  /** 
   * A tag of the form
   * <jsp:text>cdata_section</jsp:text>
   * containing pTemplateText inside a CDATA section.
   */
  public void writeTemplateText(String pTemplateText)
  {
    writeOpenTag("jsp:text", null);
    // CDATA lets template text contain <, & and > without escaping.
    writeCDataSection(pTemplateText);
    writeCloseTag("jsp:text");
  }


  /**
   * Output pCdataString into a CDATA section.
   */ 
  public void writeCDataSection(String pCDataString) 
  {
    mPrintWriter.print("<![CDATA[");

    char cur = 0; // current character being encoded
    char prev = 0;
    char prevprev = 0;

    for (int i = 0; i < pCDataString.length(); i++) {
      cur = pCDataString.charAt(i);
      
      // A literal ]]> would end the section early, so the section is closed after "]]" and a new
      // one opened before ">". The check uses the original characters, so in "]]>]]>" both >
      // characters are handled.
      if ((cur == '>') && (prev == ']') && (prevprev == ']')) { // "]]>"
	// handle the special case whereby the output contains "]]>"
	mPrintWriter.print("]]><![CDATA[>");
      }
      else {	
	mPrintWriter.print(cur);
      }

      prevprev = prev;
      prev = cur;
    }

    mPrintWriter.print("]]>");
  }


  /**
   * Utility method that appends "&lt;pAttName&gt;=&lt;pAttValue&gt;" 
   * for each ParsedAttribute in pAttributes.  A space separates individual 
   * attribute values.  Note that if pAttributes is null, the effect of this 
   * method is a no-op.
   */
  private void writeAttributes(List pAttributes)
  {
    // writeTemplateText passes null, which writes no attributes.
    if (pAttributes != null) { 
      for (int i = 0; i < pAttributes.size(); i++) {
	ParsedAttribute attr = (ParsedAttribute) pAttributes.get(i);
	mPrintWriter.print(" " + attr.getName() + "=");
	writeAttrValQuoted( attr.getValue(), attr.isRuntimeExpression() );
      }
    }
  }


  /**
   * This is a helper method that takes a string, puts it inside double
   * quotes and appends it to out.  Appropriate XML escaping rules are
   * followed.  In XML: 
   *
   * &lt       output &amp;lt;
   * &gt       output &amp;gt;
   * &amp      output &amp;amp;
   * &apos     output &amp;apos;
   * &quot     output &amp;quot;
   * <other>   output <other>
   */
  private void writeAttrValQuoted(String pString, boolean isRuntimeExpression)
  {
    // Twice the length is only an initial capacity; the buffer grows if escaping needs more room.
    StringBuffer buf = new StringBuffer(pString.length() * 2);

    buf.append("\"");
    
    // Runtime expressions are wrapped as %=...%, the form makeParsedAttributes strips when
    // parsing. The body is escaped like any other value, so a<b is written as "%=a&lt;b%".
    if (isRuntimeExpression)
      buf.append("%=");

    for (int i = 0; i < pString.length(); i++) {
      if (pString.charAt(i) == '"') {
	buf.append("&quot;");
      }
      else if (pString.charAt(i) == '\'') {
	buf.append("&apos;");
      }
      else if (pString.charAt(i) == '<') {
	buf.append("&lt;");
      }
      else if (pString.charAt(i) == '>') {
	buf.append("&gt;");
      }
      else if (pString.charAt(i) == '&') {
	buf.append("&amp;");
      }
      else {
	buf.append(pString.charAt(i));
      }
    }
    
    if (isRuntimeExpression)
      buf.append("%");

    buf.append("\"");

    mPrintWriter.print(buf.toString());
  }


  /**
   * Appends pBodyText (the body of an tag) to mPrintWriter.
   */
  public void writeBodyText(String pBodyText)
  {
    mPrintWriter.print(pBodyText);
  }


  /**
   * Close the underlying PrintWriter.
   */
  public void close()
  {
    mPrintWriter.close();
  }

  
}
