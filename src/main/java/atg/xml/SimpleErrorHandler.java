package atg.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An ErrorHandler that prints warnings to System.err and turns errors and
 * fatal errors into SAXExceptions naming the file and position.
 */
public class SimpleErrorHandler
  implements ErrorHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/SimpleErrorHandler.java#2 $$Change: 651448 $";

  /** Name of the file being parsed, used in messages */
  String mFileName;

  public SimpleErrorHandler(String pFileName)
  {
    mFileName = pFileName;
  }

  String message(String pKind, SAXParseException pException)
  {
    return pKind + ": " + mFileName + " line " + pException.getLineNumber() +
      ", column " + pException.getColumnNumber() + ": " + pException.getMessage();
  }

  public void warning(SAXParseException pException)
  {
    System.err.println(message("Warning", pException));
  }

  public void error(SAXParseException pException) throws SAXException
  {
    throw new SAXException(message("Error", pException), pException);
  }

  public void fatalError(SAXParseException pException) throws SAXException
  {
    throw new SAXException(message("Fatal error", pException), pException);
  }
}
