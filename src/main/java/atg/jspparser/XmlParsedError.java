/*
 * Records an error in an XML page as an element of the parsed page: a number that indexes
 * MESSAGES, plus an optional parser message. It adds nothing to the JSP or XML views.
 * printParseErrors prints it with the file URI and range, and counts it as an error unless its
 * number is 1.
 */
package atg.jspparser;

import java.io.PrintStream;

/**
 * An error found in an XML page, by number (see the messages below),
 * with the XML parser's message where it reported one.
 */
public class XmlParsedError extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlParsedError.java#1 $$Change: 651448 $";

  /** The messages, by error number */
  static final String[] MESSAGES = {
    null,
    "XML warning",
    "XML error",
    "XML fatal error",
    "The root element of a JSP document must be jsp:root",
    "No element is allowed within a directive or a scripting element",
    "The element takes no attributes",
    "Text is not allowed here",
    "The prefix jsp must stand for http://java.sun.com/JSP/Page",
    "A runtime expression attribute value must end with %",
    "jsp:root needs a version attribute",
    "The version of jsp:root must be 1.2"
  };

  //-------------------------------------
  int mErrorNumber;
  String mMessage;

  //-------------------------------------
  public XmlParsedError(int pErrorNumber, LocationRange pRange) {
    this(pErrorNumber, pRange, null);
  }

  public XmlParsedError(int pErrorNumber, LocationRange pRange, String pMessage) {
    super(pRange);
    mErrorNumber = pErrorNumber;
    mMessage = pMessage;
  }

  public int getErrorNumber() {
    return mErrorNumber;
  }

  /** The error's message */
  public String getMessage() {
    // A number outside 1 to MESSAGES.length-1 gets a generic text. This includes 0, whose entry is
    // null. Number 12 gives "Error 12", and number 2 with the message "bad" gives "XML error:
    // bad".
    String msg = (mErrorNumber > 0 && mErrorNumber < MESSAGES.length)
      ? MESSAGES[mErrorNumber] : "Error " + mErrorNumber;
    return (mMessage == null) ? msg : msg + ": " + mMessage;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
  }

  public boolean printParseErrors(PrintStream pOut) {
    // warnings are not errors
    pOut.println(ParsedFile.uriOf(this) + ":" + mRange + ": " + getMessage());
    // Number 1 is the "XML warning" entry. It is still printed, but returning false keeps it from
    // making the file report errors.
    return mErrorNumber != 1;
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + getMessage();
  }
}
