package atg.xml.comment;

import atg.xml.ParsedTag;
import atg.xml.TagProcessor;
import atg.xml.XMLTreeParser;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XMLTreeParser that also keeps the comments inside the document
 * element, as Comment objects in the contents of their enclosing tag.
 */
public class CommentPreservingXMLTreeParser
  extends XMLTreeParser
  implements LexicalHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/comment/CommentPreservingXMLTreeParser.java#2 $$Change: 651448 $";

  static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

  /** True while the DTD is read: its comments are not kept */
  boolean mInDTD;

  //-------------------------------------
  /** A comment kept in a tag's contents */
  public static class Comment
  {
    String mText;
    public Comment(String pText) { mText = pText; }
    public String getText() { return mText; }
    public String toString() { return "<!--" + mText + "-->"; }
  }

  //-------------------------------------
  public synchronized Object parse(XMLReader pReader, InputSource pInputSource,
                                   TagProcessor pTagProcessor)
    throws SAXException, IOException
  {
    try {
      pReader.setProperty(LEXICAL_HANDLER, this);
    }
    catch (SAXException exc) {
      // a reader without lexical events: comments are lost
    }
    try {
      return super.parse(pReader, pInputSource, pTagProcessor);
    }
    finally {
      try {
        pReader.setProperty(LEXICAL_HANDLER, null);
      }
      catch (SAXException exc) {
      }
    }
  }

  //-------------------------------------
  // LexicalHandler
  //-------------------------------------

  /**
   * The tag with the attributes the file itself gives: values the DTD
   * supplies by default are left out, so that a tree printed back or
   * layered over another one says only what its file says.
   */
  protected ParsedTag createParsedTag(String pName, Attributes pAttributes)
  {
    if (pAttributes instanceof Attributes2) {
      AttributesImpl specified = new AttributesImpl();
      for (int i = 0; i < pAttributes.getLength(); i++)
        if (((Attributes2)pAttributes).isSpecified(i))
          specified.addAttribute(pAttributes.getURI(i), pAttributes.getLocalName(i), pAttributes.getQName(i),
                                 pAttributes.getType(i), pAttributes.getValue(i));
      pAttributes = specified;
    }
    return super.createParsedTag(pName, pAttributes);
  }

  public void comment(char[] pChars, int pStart, int pLength)
  {
    ParsedTag tag = getCurrentTag();
    if (!mInDTD && tag != null)
      tag.addContentElement(new Comment(new String(pChars, pStart, pLength)));
  }

  public void startDTD(String pName, String pPublicId, String pSystemId) { mInDTD = true; }
  public void endDTD() { mInDTD = false; }
  public void startEntity(String pName) {}
  public void endEntity(String pName) {}
  public void startCDATA() {}
  public void endCDATA() {}
}
