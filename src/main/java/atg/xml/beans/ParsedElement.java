package atg.xml.beans;

/** 
 * Used by ElemToEnum; arrays are encoded as vectors within ParsedTags,
 * and ParsedTags are used for objects.  However, enums need to be stored
 * as name-object pairs.  This is used for that.
 *
 */
class ParsedElement {
  public static String CLASS_VERSION
    = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ParsedElement.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------

  String mElementName;
  /**
   * Any object. ElemToEnum only ever passes a non-null enumeration value.
   */
  Object mValue;

  //-----------------------------------
  //  properties
  //-----------------------------------

  /**
   * The name of the XML element tag corresponding to the bean property.
   */
  public String getElementName() { 
    return mElementName;
  }

  public Object getValue() {
    return mValue;
  }

  //-----------------------------------
  //  methods
  //-----------------------------------

  public ParsedElement (String pElementName, Object pValue) {
    // ElemToEnum passes the parsed tag's own name here, not the handler's configured element name.
    mElementName = pElementName;
    mValue = pValue;
  }
}
