package atg.xml;

/**
* This class may be used by the Combiner to ignore some of the attributes
* in a tag when combining two tags
**/
public class AttributesCombinerCustomizer extends CombinerCustomizerImpl {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/AttributesCombinerCustomizer.java#2 $$Change: 651448 $";

  //-------------------------------------
  // GLOBALS
  //-------------------------------------
  String[] mAttributeNames;
  boolean mMatchUndefined;

  //-------------------------------------
  // CONSTRUCTOR/INITIALIZATION
  //-------------------------------------
  public AttributesCombinerCustomizer(String[] pAttributeNames) {
    // mMatchUndefined stays false, and the combine mode is left to the superclass default.
    mAttributeNames = pAttributeNames;
  }

  public AttributesCombinerCustomizer(String[] pAttributeNames,
                                      int pCombineMode) {
    super(pCombineMode);
    mAttributeNames = pAttributeNames;
  }

  public AttributesCombinerCustomizer(String[] pAttributeNames,
                                      boolean pMatchUndefined) {
    mAttributeNames = pAttributeNames;
    mMatchUndefined = pMatchUndefined;
  }

  public AttributesCombinerCustomizer(String[] pAttributeNames,
                                      int pCombineMode, boolean pMatchUndefined) {
    super(pCombineMode);
    mAttributeNames = pAttributeNames;
    mMatchUndefined = pMatchUndefined;
  }


  //-------------------------------------
  // PROPERTY: ShouldUseIsMatch
  //-------------------------------------
  @Override
  public boolean shouldUseIsMatch() {
    return true;
  }

  //-------------------------------------
  // METHOD: isMatch
  //-------------------------------------
  /**
  * returns true if the values of attributes listed in the mAttributeNames
  * array match. If both tags define an "xml:id" attribute, only those values
  * are compared. If the attributes are not defined, then the return value
  * depends on the mMatchUndefined parameter.
  * If {@link #mMatchUndefined mMatchUndefined} is false and any of the
  * attribute values are null, then return false.
  * If {@link #mMatchUndefined mMatchUndefined} is true, then a null value
  * matches only if the attribute in the other tag is null (undefined) too.
  **/
  @Override
  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2) {
    // xml:id decides the match only when both tags define it. If just one tag has it, matching
    // falls through to the listed attributes.
    String val1 = pTag1.getAttributeValue("xml:id");
    String val2 = pTag2.getAttributeValue("xml:id");

    if(val1!=null && val2!=null)
      return val1.equals(val2);

    // With an empty name array, any two tags that lack a shared xml:id match. A null array throws
    // a NullPointerException.
    for (int i = 0; i < mAttributeNames.length; i++)
    {
      String attrName = mAttributeNames[i];
      val1 = pTag1.getAttributeValue(attrName);
      val2 = pTag2.getAttributeValue(attrName);

      if (mMatchUndefined) {
        if (val1 != null && val2 != null) {
          if (!val1.equals(val2))
            return false;
        }
        else {
          // At least one value is null here, so the reference test is true only when both are
          // null. For example, "a" against null does not match.
          if (val1 != val2)
            return false;
        }
      }
      else {
        // In this mode, two tags that both lack the attribute do not match.
        if (val1 == null || val2 == null)
          return false;
        if (!val1.equals(val2))
          return false;
      }
    }
    return true;
  }

  //-------------------------------------
  // PROPERTY: ChildTagOrder
  //-------------------------------------
  @Override
  public String[] getChildTagOrder() {
    return null;
  }

  //-------------------------------------
  // PROPERTY: MatchUndefined
  //-------------------------------------
  /**
  * specifies the behavior when one or more attributes are not defined (i.e.
  * their values are null)
  **/
  public boolean isMatchUndefined() {
    return mMatchUndefined;
  }

  public void setMatchUndefined(boolean pMatchUndefined) {
    mMatchUndefined = pMatchUndefined;
  }

  //-------------------------------------
  // PROPERTY: AttributeNames
  //-------------------------------------
  public String[] getAttributeNames() {
    // Returns the internal array, not a copy, so changing its elements changes later matching.
    return mAttributeNames;
  }
}
