package atg.jspparser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the parser with the contents of a page given its URI
 * (an absolute URI such as "/dir/page.jsp").
 */
public interface ParserHandler
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParserHandler.java#1 $$Change: 651448 $";

  /** Open the page with the given URI */
  public InputStream getInputStreamForURI(String pURI)
    throws FileNotFoundException, IOException;
}
