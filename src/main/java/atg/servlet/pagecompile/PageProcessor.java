package atg.servlet.pagecompile;

import atg.nucleus.GenericService;

/**
 * Turns pages into servlet classes: the page tree builder (pageBuilderClass)
 * reads the page into a tree, the tree renders Java source, and the source
 * is compiled.  Also names the generated classes after their pages.
 */
public class PageProcessor extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageProcessor.java#1 $$Change: 651448 $";

  /**
   * Thrown when a page declares a character encoding other than the one
   * it is being read in; the page is then read again in that encoding.
   */
  public static class EncodingChangeException extends RuntimeException {
    String mNewEncoding;
    public EncodingChangeException(String pNewEncoding) {
      super("page encoding changed to " + pNewEncoding);
      mNewEncoding = pNewEncoding;
    }
    public String getNewEncoding() { return mNewEncoding; }
  }

  //-------------------------------------
  // property: pageBuilderClass
  Class mPageBuilderClass;
  public void setPageBuilderClass(Class p) { mPageBuilderClass = p; }
  public Class getPageBuilderClass() { return mPageBuilderClass; }

  /**
   * A name usable in Java and in file names for a page URI: each character
   * that may not appear in an identifier becomes '_' ("/a/b-c.jsp" gives
   * "_a_b_c_jsp"); a leading digit gets a '_' in front.
   */
  public static String toJavaName(String pURI) {
    if (pURI == null || pURI.length() == 0) return "_";
    StringBuilder sb = new StringBuilder(pURI.length() + 1);
    if (!Character.isJavaIdentifierStart(pURI.charAt(0)) && pURI.charAt(0) != '/')
      sb.append('_');
    for (int i = 0; i < pURI.length(); i++) {
      char c = pURI.charAt(i);
      sb.append(Character.isJavaIdentifierPart(c) && c != '$' ? c : '_');
    }
    return sb.toString();
  }
}
