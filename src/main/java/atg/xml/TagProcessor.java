package atg.xml;

import org.xml.sax.SAXException;

/**
 * Called by XMLTreeParser at the end of each element; the object it
 * returns takes the tag's place in its parent's contents (or becomes the
 * parse result for the root element).
 */
public interface TagProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/TagProcessor.java#2 $$Change: 651448 $";

  public Object processTag(ParsedTag pTag) throws SAXException;
}
