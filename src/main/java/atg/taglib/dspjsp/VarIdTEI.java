package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * The TagExtraInfo of tags that export a scripting variable named by their
 * "var" (or older "id") attribute: declares it with the type the subclass
 * gives, and checks that the name is there when it is required.
 */
public abstract class VarIdTEI extends TagExtraInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/VarIdTEI.java#1 $$Change: 651448 $";

  /** The Java type of the variable */
  protected abstract String getIdType(TagData pData);

  /** Whether the var (or id) attribute must be given */
  protected abstract boolean isRequired();

  /** The tag's name, for messages */
  protected abstract String getTagName();

  /** When the variable is visible; by default from the start tag on */
  protected int getVarScope() {
    return VariableInfo.AT_BEGIN;
  }

  String getVarName(TagData pData) {
    String name = pData.getAttributeString("var");
    if (name == null) name = pData.getAttributeString("id");
    return name;
  }

  public VariableInfo[] getVariableInfo(TagData pData) {
    String name = getVarName(pData);
    String type = getIdType(pData);
    if (name == null || type == null)
      return new VariableInfo[0];
    return new VariableInfo[] { new VariableInfo(name, type, true, getVarScope()) };
  }

  public boolean isValid(TagData pData) {
    boolean hasVar = pData.getAttribute("var") != null;
    boolean hasId = pData.getAttribute("id") != null;
    if (hasVar && hasId) return false;
    return !isRequired() || hasVar || hasId;
  }
}
