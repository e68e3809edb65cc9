package atg.servlet.pagecompile.jsp12.pagetree;

import atg.jspparser.ParsedElement;

/**
 * A node of the JSP 1.2 page tree: the parsed element it stands for (its
 * primary lexeme) and the parse error found on it, if any.
 */
public abstract class AbstractNode
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/pagetree/AbstractNode.java#1 $$Change: 651448 $";

  //-------------------------------------
  ParsedElement mPrimaryLexeme;
  String mParseErrorMessage;

  //-------------------------------------
  protected AbstractNode(ParsedElement pPrimaryLexeme) {
    mPrimaryLexeme = pPrimaryLexeme;
  }

  /** The parsed element the node stands for, or null */
  public ParsedElement getPrimaryLexeme() {
    return mPrimaryLexeme;
  }

  /** True if a parse error was found on the node */
  public boolean isParseError() {
    return mParseErrorMessage != null;
  }

  public String getParseErrorMessage() {
    return mParseErrorMessage;
  }

  public void setParseErrorMessage(String pMessage) {
    mParseErrorMessage = pMessage;
  }
}
