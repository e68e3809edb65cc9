package atg.jspparser;

import java.io.PrintStream;

/**
 * A JSP comment (<code>&lt;%-- text --%&gt;</code>, or an XML comment of
 * an XML page).  The XML view carries it as an XML comment.
 */
public class ParsedComment extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedComment.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mText;

  //-------------------------------------
  public ParsedComment(String pText, LocationRange pRange) {
    super(pRange);
    mText = pText;
  }

  public String getText() {
    return mText;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    pOut.print("<%--" + mText + "--%>");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    // "--" may not appear within an XML comment
    String text = mText;
    while (text.indexOf("--") >= 0)
      text = text.replace("--", "- -");
    // nor may the comment text end with "-"
    if (text.endsWith("-"))
      text = text + " ";
    pOut.writeBodyText("<!--" + text + "-->");
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mText;
  }
}
