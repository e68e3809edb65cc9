package atg.jspparser;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed JSP page: its elements in order, the errors found, and, for an
 * included file, the include directive that brought it in.
 */
public class ParsedFile
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedFile.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mURI;
  ParseContext mContext;
  ArrayList mElements = new ArrayList();
  ArrayList mErrors = new ArrayList();
  ParsedIncludeDirective mIncludeDirective;

  //-------------------------------------
  public ParsedFile(String pURI, ParseContext pContext) {
    mURI = pURI;
    mContext = pContext;
  }

  /** The URI of the page */
  public String getURI() {
    return mURI;
  }

  /** The ParsedElements of the page */
  public List getElements() {
    return mElements;
  }

  void addElement(ParsedElement pElement) {
    pElement.setParentFile(this);
    mElements.add(pElement);
  }

  /** The errors found in the page's syntax, as messages with their locations */
  public List getErrors() {
    return mErrors;
  }

  void addError(String pMessage, Location pLocation) {
    mErrors.add(mURI + ":" + pLocation + ": " + pMessage);
  }

  /** The directive that included this file, or null for the page itself */
  public ParsedIncludeDirective getIncludeDirective() {
    return mIncludeDirective;
  }

  public void setIncludeDirective(ParsedIncludeDirective pDirective) {
    mIncludeDirective = pDirective;
  }

  //-------------------------------------
  /**
   * Print the errors of the page and of the files it includes.
   * @return true if there were errors
   */
  public boolean printParseErrors(PrintStream pOut) {
    boolean errors = false;
    for (int i = 0; i < mErrors.size(); i++) {
      pOut.println(mErrors.get(i));
      errors = true;
    }
    for (int i = 0; i < mElements.size(); i++) {
      if (((ParsedElement) mElements.get(i)).printParseErrors(pOut))
        errors = true;
    }
    return errors;
  }

  /** Print the page in JSP syntax */
  public void printJsp(PrintStream pOut) {
    for (int i = 0; i < mElements.size(); i++)
      ((ParsedElement) mElements.get(i)).printJsp(pOut);
  }

  /**
   * Print the XML view of the page.
   * @param pIncluded true for an included file, printed within its includer's root element
   */
  public void printXmlJsp(XmlJspPrintWriter pOut, boolean pIncluded) {
    if (!pIncluded)
      pOut.writeRootOpenTag(mContext.getTaglibPrefixes(), mContext.getTaglibUris());
    for (int i = 0; i < mElements.size(); i++)
      ((ParsedElement) mElements.get(i)).printXmlJsp(pOut);
    if (!pIncluded)
      pOut.writeRootCloseTag();
  }

  //-------------------------------------
  static String uriOf(ParsedElement pElement) {
    return (pElement.getParentFile() == null) ? "" : pElement.getParentFile().getURI();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("ParsedFile " + mURI + " {\n");
    for (int i = 0; i < mElements.size(); i++)
      sb.append("  ").append(mElements.get(i)).append('\n');
    for (int i = 0; i < mErrors.size(); i++)
      sb.append("  error: ").append(mErrors.get(i)).append('\n');
    return sb.append('}').toString();
  }
}
