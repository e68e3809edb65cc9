package atg.jspparser;

import java.io.PrintStream;

/**
 * An element of a parsed JSP page: the range of the page it came from, and
 * how it prints in JSP syntax and in the XML view.
 */
public abstract class ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedElement.java#1 $$Change: 651448 $";

  //-------------------------------------
  LocationRange mRange;
  ParsedFile mParentFile;

  //-------------------------------------
  protected ParsedElement(LocationRange pRange) {
    mRange = pRange;
  }

  /** Where in the page the element is */
  public LocationRange getRange() {
    return mRange;
  }

  /** The file the element belongs to */
  public ParsedFile getParentFile() {
    return mParentFile;
  }

  void setParentFile(ParsedFile pFile) {
    mParentFile = pFile;
  }

  //-------------------------------------
  /** Print the element in JSP syntax */
  public abstract void printJsp(PrintStream pOut);

  /** Print the element in the XML view */
  public abstract void printXmlJsp(XmlJspPrintWriter pOut);

  /** Print the element's errors; true if there were any */
  public boolean printParseErrors(PrintStream pOut) {
    return false;
  }

  //-------------------------------------
  /** Name of the element kind, for dumps */
  String getKind() {
    String n = getClass().getName();
    return n.substring(n.lastIndexOf('.') + 1);
  }
}
