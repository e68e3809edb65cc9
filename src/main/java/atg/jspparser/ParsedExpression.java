/*
 * Holds the code of a JSP expression and writes it out again: printJsp restores the <%= %>
 * delimiters, and printXmlJsp puts the same text in a jsp:expression element.
 */
package atg.jspparser;

import java.io.PrintStream;

/**
 * An expression: <code>&lt;%= code %&gt;</code>.
 */
public class ParsedExpression extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedExpression.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mText;

  //-------------------------------------
  public ParsedExpression(String pText, LocationRange pRange) {
    super(pRange);
    mText = pText;
  }

  /** The text of the element, without its delimiters */
  public String getText() {
    return mText;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    // mText has no delimiters, so they are added back here with no spaces: the text x+1 prints as
    // <%=x+1%>.
    pOut.print("<%=" + mText + "%>");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    pOut.writeOpenTag("jsp:expression", null);
    pOut.writeCDataSection(mText);
    pOut.writeCloseTag("jsp:expression");
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mText;
  }
}
