package atg.xml.beans;

import atg.xml.ParsedTag;

import java.beans.IntrospectionException;

import org.xml.sax.SAXException;

/**
 * An NonEmptyElemToAtom is an ElemToAtom (as defined in ElemToAtom) with the added 
 * characteristic that it only parses non-Empty Atomic Tags.
 */
public class NonEmptyElemToAtom 
  extends ElemToAtom
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/NonEmptyElemToAtom.java#2 $$Change: 651448 $";

  //-------------------------------------------------------
  /**
   * Constructs an NonEmptyElemToAtom that can parse Atomic Tags into Objects
   * of type pElementClass.
   * @param pElementName the name of the XML element to which this
   * element handler applies.  If null, this handler gets tried for
   * any unknown tag.
   * @param pElementClass if non-null, the tag is converted into an
   * XML Object of this class.  If null, the tag is converted into an
   * instance of its parent tag class.
   */
  public NonEmptyElemToAtom (String pElementName,
                             Class pElementClass) 
    throws IntrospectionException {
    super (pElementName, pElementClass);
  }

  /**
   * Process the tag
   */
  protected Object processTag (ParsedTag pParsedTag)
    throws SAXException
  {
    // If we're looking for a non empty Atom, bail if this one is empty
    String val = getStringValue (pParsedTag);
    // Null or empty text gives null instead of an object. Whitespace-only text is not empty and
    // still goes to the superclass.
    if (val == null || val.equals("")) return null;
    return super.processTag(pParsedTag);
  }

}
