package atg.xml.beans;

import atg.xml.ParsedTag;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * An XML element handler for simple enumerations.  Instances of this produce
 * enumeration values wrapped in a ParsedElement; the values may not be null.
 */
public class ElemToEnum
  extends ElemHandler {
  public static String CLASS_VERSION
    = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemToEnum.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------

  /**
   * The enumeration keys.
   */
  String[] mEnumerationKeys;

  /**
   * The enumeration values.
   */
  Object[] mEnumerationValues;

  /**
   * Dictionary mapping enumeration keys to values.
   */
  Dictionary mKeysToValues;

  /**
   * Dictionary mapping enumeration values to keys.
   */
  Dictionary mValuesToKeys;

  /**
   * Comma separated string listing the keys.
   */
  String mAllowedValues;

  //-----------------------------------
  //  properties
  //-----------------------------------

  /**
   * Allowed values for the enumeration.
   */
  public String[] getEnumerationKeys() { 
    return mEnumerationKeys;
  }

  public Object[] getEnumerationValues() { 
    return mEnumerationValues;
  }

  //-----------------------------------
  //  methods
  //-----------------------------------

  /**
   * Construct with an array of enumeration keys and values.
   */
  public ElemToEnum (String pElementName,
                     String[] pEnumerationKeys,
                     Object[] pEnumerationValues) {
    super (pElementName);
    mEnumerationKeys = pEnumerationKeys;
    mEnumerationValues = pEnumerationValues;

    // Build a hashtable of legal enumeration values and keys.
    StringBuffer buf = new StringBuffer();
    mKeysToValues = new Hashtable ();
    mValuesToKeys = new Hashtable ();

    // Keys and values pair up by index only as far as the shorter array goes, and the rest are
    // ignored. A repeated key or value keeps its last pairing. Hashtable rejects nulls, so a null
    // key or value throws NullPointerException here.
    for (int i=0; i < pEnumerationKeys.length && i < pEnumerationValues.length; i++) {
      String key = pEnumerationKeys [i];
      Object value = pEnumerationValues [i];
      mKeysToValues.put (key, value);
      mValuesToKeys.put (value, key);

      // The comma goes before every key but the first, so keys "a", "b", "c" give "a,b,c" for the
      // error message.
      if (i > 0)
        buf.append (",");
      
      buf.append (mEnumerationKeys[i]);
    }

    mAllowedValues = buf.toString();
  }
  

  // inherit javadoc
  protected Object processTag(ParsedTag pParsedTag)
    throws SAXException {
    String val = getStringValue(pParsedTag);
    // The lookup is exact and case-sensitive. Any text that is not one of the keys ends in the
    // SAXException below.
    Object ret = mKeysToValues.get(val);

    if (ret != null)
      return new ParsedElement (pParsedTag.getName(), ret);
    else
      throw new SAXException (MessageFormat.format(Constants.BAD_ENUMERATION_VALUE,
                                                  val,
                                                  mElementName,
                                                  mAllowedValues));
  }

  // inherit javadoc
  protected Object printTag(Object pValue,
                            ElemHandlerTagProcessor pProcessor)
    throws SAXException {
    // This reverse lookup relies on the value's equals and hashCode. A null pValue makes Hashtable
    // throw NullPointerException rather than the SAXException below.
    Object val = mValuesToKeys.get(pValue);

    if (val != null) {
      ParsedTag ret = pProcessor.createEmptyParsedTag(mElementName);
      ret.addContentElement(val);
      ret.setAtom(true);
      return ret;
    }
    else
      throw new SAXException(MessageFormat.format(Constants.NO_SUCH_ENUM_VALUE,
                                                  mElementName,
                                                  ""+pValue));
  }
}
