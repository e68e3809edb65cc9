package atg.xml.beans;

import org.xml.sax.SAXException;

/** 
 * This is an interface which defines the protocol needed
 * by the ExtendedXMLTreeParser.  It operates on an ExtendedParsedTag, which
 * associates attribute names with child elements to maintain this 
 * relationship in the object tree (such as bean properties).
 */

public interface ExtendedTagProcessor
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ExtendedTagProcessor.java#2 $$Change: 651448 $";

  /**
   * This is called once per element, at its end tag. The object it returns replaces the tag in the
   * parent's named content, or becomes the parse result for the root.
   */
  public Object processTag(ExtendedParsedTag pExtendedParsedTag)
    throws SAXException;
}
