package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.TagData;

/**
 We need to make this a custom class so that we can dynamically check the idtype variable, if present
 */

public class GetValueOfTEI extends VarIdTEI {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/templates/"
  + "DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/"
  + "dspjsp/GetValueOfTEI.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Gets the type of variable that the id variable is going to be,
   * as given by the idtype attribute.
   * @param data the tag data available at translation time
   * @return the fully qualified class name from the idtype attribute,
   * or null if it is not given.
   */
  protected String getIdType(TagData data) {
    // Returns null when no idtype attribute is given. The type is taken from the attribute text at
    // translation time.
    return data.getAttributeString("idtype");
  }


  //---------------------------------------------------------------------------
  protected String getTagName() {
    // Must match GetValueOfTag.getTagName().
    return "getvalueof";
  }


  protected boolean isRequired() {
    return true;
  }
}
