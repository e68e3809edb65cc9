package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 *
 *  TagExtraInfo class for ForEachTag.
 *
 */

public class ForEachTEI extends TagExtraInfo  {


  //-------------------------------------
  // Constants
  //-------------------------------------

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/ForEachTEI.java#2 $$Change: 651448 $";

  /**
   * Information regarding the variable created by this tag
   * This information is used to guide the compilation of scripting
   * elements.
   * In that case, a new variable has been defined.
   **/

  public VariableInfo[] getVariableInfo(TagData data) {
    // The scripting variable is named by the value of the row attribute, read at translation time.
    String rowValue = data.getAttributeString("row");

    // A missing row attribute is treated as a library inconsistency and fails translation with an
    // Error, not a page exception.
    if (rowValue == null) throw new Error("TagLibrary inconsistency");
    // The variable is declared new, typed as ResultSet and visible only inside the tag body.
    // ForEachTag stores the ResultSet under that same name.
    VariableInfo info = new VariableInfo( rowValue,
                               "java.sql.ResultSet",
                               true,
                               VariableInfo.NESTED);


    VariableInfo[] back = { info };
    return back;
  }

 /**
  * NOOP.
  **/
 
  public boolean isValid(TagData data) {
    // Any combination of attributes is accepted.
    return true;
  }
}
