package atg.servlet.pagecompile;

import java.util.Vector;

/**
 * What the page nodes report about the class to generate: imports, the
 * superclass and interfaces, the language and content type the page
 * declares.  Each is a list of the values found, in page order.
 */
public class PageClassInfo
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageClassInfo.java#1 $$Change: 651448 $";

  public Vector mImports = new Vector();
  public Vector mExtends = new Vector();
  public Vector mImplements = new Vector();
  public Vector mLanguage = new Vector();
  public Vector mContentType = new Vector();

  boolean mHttpJspPage;

  //-------------------------------------
  /** Whether the page is a JSP page (JSP elements render only there) */
  public boolean isHttpJspPage() { return mHttpJspPage; }
  public void setHttpJspPage(boolean pHttpJspPage) { mHttpJspPage = pHttpJspPage; }
}
