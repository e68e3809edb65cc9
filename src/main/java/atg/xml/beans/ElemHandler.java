package atg.xml.beans;

import atg.xml.ParsedTag;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.xml.sax.SAXException;

/**
 * The base of the handlers that turn one kind of XML element into an
 * object (processTag) and an object back into an element (printTag).
 */
public abstract class ElemHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemHandler.java#2 $$Change: 651448 $";

  /** The element this handles; null for any element without a handler */
  String mElementName;

  public ElemHandler(String pElementName)
  {
    mElementName = pElementName;
  }

  public String getElementName() { return mElementName; }

  /** Makes the object for a parsed element */
  protected abstract Object processTag(ParsedTag pParsedTag) throws SAXException;

  /** Makes the element (a ParsedTag) for an object */
  protected abstract Object printTag(Object pValue, ElemHandlerTagProcessor pProcessor)
    throws SAXException;

  /** True if this handler prints objects like pValue */
  protected boolean canPrint(Object pValue) { return false; }

  /** The text of the element, trimmed */
  protected String getStringValue(ParsedTag pParsedTag)
  {
    return pParsedTag.getText().trim();
  }

  /**
   * Converts a string to the given class: primitives and their wrappers,
   * String, arrays of those (comma separated) and classes with a String
   * constructor or a static valueOf(String).
   */
  static Object convert(String pValue, Class pClass) throws SAXException
  {
    if (pValue == null || pClass == null || pClass == String.class || pClass == Object.class)
      return pValue;
    try {
      if (pClass.isArray()) {
        String[] parts = pValue.split("\\s*,\\s*");
        Object arr = java.lang.reflect.Array.newInstance(pClass.getComponentType(), parts.length);
        for (int i = 0; i < parts.length; i++)
          java.lang.reflect.Array.set(arr, i, convert(parts[i], pClass.getComponentType()));
        return arr;
      }
      if (pClass == Boolean.class || pClass == boolean.class) return Boolean.valueOf(pValue.trim());
      if (pClass == Integer.class || pClass == int.class) return Integer.valueOf(pValue.trim());
      if (pClass == Long.class || pClass == long.class) return Long.valueOf(pValue.trim());
      if (pClass == Short.class || pClass == short.class) return Short.valueOf(pValue.trim());
      if (pClass == Byte.class || pClass == byte.class) return Byte.valueOf(pValue.trim());
      if (pClass == Double.class || pClass == double.class) return Double.valueOf(pValue.trim());
      if (pClass == Float.class || pClass == float.class) return Float.valueOf(pValue.trim());
      if (pClass == Character.class || pClass == char.class) return Character.valueOf(pValue.charAt(0));
      if (pClass == Class.class) return Class.forName(pValue.trim());
      try {
        Method m = pClass.getMethod("valueOf", new Class[] { String.class });
        if (java.lang.reflect.Modifier.isStatic(m.getModifiers()))
          return m.invoke(null, new Object[] { pValue });
      }
      catch (NoSuchMethodException exc) {
      }
      Constructor c = pClass.getConstructor(new Class[] { String.class });
      return c.newInstance(new Object[] { pValue });
    }
    catch (Exception exc) {
      throw new SAXException(MessageFormat.format(Constants.CANT_CONVERT, pValue, pClass.getName()));
    }
  }
}
