package atg.jspparser;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * An include directive, with the file it includes once parsed, or the
 * error that kept it from being parsed.
 */
public class ParsedIncludeDirective extends ParsedDirective
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedIncludeDirective.java#1 $$Change: 651448 $";

  //-------------------------------------
  ParsedFile mFile;
  IOException mError;

  //-------------------------------------
  public ParsedIncludeDirective(String pName, List pAttributes, LocationRange pRange) {
    super(pName, pAttributes, pRange);
  }

  /** The included file, or null */
  public ParsedFile getFile() {
    return mFile;
  }

  public void setFile(ParsedFile pFile) {
    mFile = pFile;
  }

  /** Why the file could not be included, or null */
  public IOException getError() {
    return mError;
  }

  public void setError(IOException pError) {
    mError = pError;
  }

  //-------------------------------------
  public void printXmlJsp(XmlJspPrintWriter pOut) {
    // the XML view carries the included file's content in place
    if (mFile != null)
      mFile.printXmlJsp(pOut, true);
  }

  public boolean printParseErrors(PrintStream pOut) {
    boolean errors = false;
    if (mError != null) {
      pOut.println(ParsedFile.uriOf(this) + ":" + mRange + ": " + mError.getMessage());
      errors = true;
    }
    if (mFile != null && mFile.printParseErrors(pOut))
      errors = true;
    return errors;
  }

  public String toString() {
    return super.toString() + (mError != null ? " error: " + mError.getMessage() : "") +
      (mFile != null ? " file: " + mFile : "");
  }
}
