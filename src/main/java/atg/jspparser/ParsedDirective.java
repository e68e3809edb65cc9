package atg.jspparser;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A directive: <code>&lt;%@ name attr="value" ... %&gt;</code>.
 */
public class ParsedDirective extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedDirective.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mName;
  List mAttributes;

  //-------------------------------------
  public ParsedDirective(String pName, List pAttributes, LocationRange pRange) {
    super(pRange);
    mName = pName;
    mAttributes = (pAttributes == null) ? new ArrayList() : pAttributes;
  }

  /** The directive's name: page, include, taglib */
  public String getName() {
    return mName;
  }

  /** The ParsedAttributes of the directive */
  public List getAttributes() {
    return mAttributes;
  }

  /** The attribute with the given name, or null */
  public ParsedAttribute getAttribute(String pName) {
    for (int i = 0; i < mAttributes.size(); i++) {
      ParsedAttribute a = (ParsedAttribute) mAttributes.get(i);
      if (a.getName().equals(pName))
        return a;
    }
    return null;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    pOut.print("<%@ " + mName);
    for (int i = 0; i < mAttributes.size(); i++)
      pOut.print(" " + ((ParsedAttribute) mAttributes.get(i)).toJsp());
    pOut.print(" %>");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    // tag libraries are declared on the root element
    if (!"taglib".equals(mName))
      pOut.writeEmptyTag("jsp:directive." + mName, mAttributes);
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mName + " " + mAttributes;
  }
}
