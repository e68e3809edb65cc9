/*
 * Supplies translation-time information for the plugin tag. isValid rejects a tag that lacks any
 * of the type, code or codebase attributes. getVariableInfo declares a single new scripting
 * variable, named by the id attribute, whose class comes from the type attribute or, failing that,
 * the class attribute.
 */
package atg.servlet.pagecompile.taglib.standard;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Extra Information about Plugin's classes.
 *
 */

public class PluginTEI extends TagExtraInfo {

  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/PluginTEI.java#2 $$Change: 651448 $";
  
  
  public PluginTEI() {
    super();
  }

  /**
   * getAttributeString returns null for an attribute that was not given, so a missing attribute
   * fails validation.
   */
  public boolean isValid(TagData pTagData) {
    if (pTagData.getAttributeString("type") == null)
      return false;
    if (pTagData.getAttributeString("code") == null)
      return false;
    if (pTagData.getAttributeString("codebase") == null)
      return false;
    return true;
  }

  public VariableInfo[] getVariableInfo(TagData pTagData) {
    String idStr = pTagData.getAttributeString("id");
    String typeStr = pTagData.getAttributeString("type");
    String classStr = pTagData.getAttributeString("class");

    // type is preferred; class is used only when type is null.
    String className = typeStr;
    if (className == null)
      className = classStr;

    // true declares a new variable, and AT_BEGIN makes it visible from the start tag to the end of
    // the page.
    VariableInfo vi = 
      new VariableInfo(idStr,
                       className,
                       true,
                       VariableInfo.AT_BEGIN);
    VariableInfo[] vis = new VariableInfo[1];
    vis[0] = vi;

    return vis;
  }

}
