/*
 * Holds the end tag of a prefixed action, split into prefix and local name, and reprints it.
 * printJsp writes it as a JSP end tag; printXmlJsp writes it as the XML close tag for the open tag
 * that a non-empty action writes.
 */
package atg.jspparser;

import java.io.PrintStream;

/**
 * The end tag of an action: <code>&lt;/prefix:name&gt;</code>.
 */
public class ParsedEndAction extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedEndAction.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mPrefix;
  String mName;

  //-------------------------------------
  public ParsedEndAction(String pPrefix, String pName, LocationRange pRange) {
    super(pRange);
    mPrefix = pPrefix;
    mName = pName;
  }

  public String getPrefix() {
    return mPrefix;
  }

  public String getName() {
    return mName;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    pOut.print("</" + mPrefix + ":" + mName + ">");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    // The name is rebuilt as prefix:name, so prefix "c" and name "if" give "c:if", the same name
    // the start action opened.
    pOut.writeCloseTag(mPrefix + ":" + mName);
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mPrefix + ":" + mName;
  }
}
