package atg.servlet.pagecompile.jsp12;

import atg.jspparser.Location;
import atg.jspparser.ParsedElement;
import atg.servlet.pagecompile.PageCompileException;

/**
 * When a parser generates an exception it is typically simply a textual message with no location data.
 * This error attempts to carry the ParsedElement object that caused the exception along with the
 * textual message that describes the error (which may be the locale-specific message pulled from
 * the resource bundle).
 */
public class Jsp12PageCompileException
  extends PageCompileException {
  /** Class version string.
   * @beaninfo
   *   description: Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/Jsp12PageCompileException.java#2 $$Change: 651448 $";

  /**
   * Stays null when no element is known; the location prefix then falls back to
   * "no_location:0:0:0:0".
   */
  ParsedElement mParsedElement = null;

  /**
   * Creates a new compilation exception with a string describing the exception that occurred.
   */
  public Jsp12PageCompileException(ParsedElement pParsedElement, String pStr) {
    super(pStr);
    mParsedElement = pParsedElement;
  }

  /**
   * Creates a new compilation exception with a string describing the exception that occurred, as well
   * as the root cause exception.
   */
  public Jsp12PageCompileException(ParsedElement pParsedElement, String pStr, Throwable pRootCause) {
    super(pStr, pRootCause);
    mParsedElement = pParsedElement;
  }

  /**
   * This returns the ParsedElement object that was the cause of the error.
   */
  public ParsedElement getParsedElement() {
    return mParsedElement;
  } // getParsedElement

  /**
   * This returns the full string describing this exception, prefixed with a URI-like location string.
   * The pattern is "whatever.jsp:11:4:12:6" where the first number pair records where the object starts
   * (line 11, column 4 in the whatever.jsp file) and the last number pair records where the object ends.
   */
  public String getMessage() {
    // Every caller that prints this exception gets the location prefix, separated from the text by
    // a colon and two spaces.
    return getLocationString() + ":  " + super.getMessage();
  } // getMessage

  private String getLocationString() {
    // Without an element the prefix keeps the same five colon-separated fields, all zero, so it
    // has the same shape as a real location.
    if(mParsedElement == null)
      return "no_location:0:0:0:0";
    StringBuffer buf = new StringBuffer();
    // The start and end come from the element's own range, not from the parser's position when the
    // error was raised.
    Location startLocation = mParsedElement.getRange().getStart();
    Location endLocation = mParsedElement.getRange().getEnd();
    buf.append(mParsedElement.getParentFile().getURI() + ":" +
               startLocation.getLine() + ":" + startLocation.getColumn() + ":" +
               endLocation.getLine() + ":" + endLocation.getColumn());
    return buf.toString();
  }

}
