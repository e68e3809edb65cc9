package atg.xml.beans;

import atg.xml.ParsedTag;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;

import org.xml.sax.SAXException;

/**
 * Handles an element holding a single value: its text becomes an object of
 * the element class (a String if none is given).
 */
public class ElemToAtom
  extends ElemHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemToAtom.java#2 $$Change: 651448 $";

  Class mElementClass;

  public ElemToAtom(String pElementName, Class pElementClass)
    throws IntrospectionException
  {
    super(pElementName);
    mElementClass = pElementClass;
  }

  public Class getElementClass() { return mElementClass; }

  protected Object processTag(ParsedTag pParsedTag) throws SAXException
  {
    return convert(getStringValue(pParsedTag), mElementClass);
  }

  protected Object printTag(Object pValue, ElemHandlerTagProcessor pProcessor)
    throws SAXException
  {
    ParsedTag ret = pProcessor.createEmptyParsedTag(mElementName);
    if (pValue != null && pValue.getClass().isArray() &&
        pValue.getClass().getComponentType().isPrimitive())
      ret.addContentElement(arrayToString(pValue));
    else
      ret.addContentElement(String.valueOf(pValue));
    ret.setAtom(true);
    return ret;
  }

  /** The elements of an array of any component type, joined with commas */
  static String arrayToString(Object pArray)
  {
    StringBuffer sb = new StringBuffer();
    int len = Array.getLength(pArray);
    for (int i = 0; i < len; i++) {
      if (i > 0) sb.append(',');
      sb.append(String.valueOf(Array.get(pArray, i)));
    }
    return sb.toString();
  }
}
