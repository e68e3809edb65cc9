/*
 * Holds the code of a JSP scriptlet and writes it out again: printJsp restores the <% %>
 * delimiters, and printXmlJsp puts the same text in a jsp:scriptlet element.
 */
package atg.jspparser;

import java.io.PrintStream;

/**
 * A scriptlet: <code>&lt;% code %&gt;</code>.
 */
public class ParsedScriptlet extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedScriptlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mText;

  //-------------------------------------
  public ParsedScriptlet(String pText, LocationRange pRange) {
    super(pRange);
    mText = pText;
  }

  /** The text of the element, without its delimiters */
  public String getText() {
    return mText;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    // mText has no delimiters, so they are added back here with no spaces: the text i++; prints as
    // <%i++;%>.
    pOut.print("<%" + mText + "%>");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    pOut.writeOpenTag("jsp:scriptlet", null);
    pOut.writeCDataSection(mText);
    pOut.writeCloseTag("jsp:scriptlet");
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mText;
  }
}
