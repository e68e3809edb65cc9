package atg.servlet.pagecompile;

/**
 * An error found while compiling a page.
 */
public class PageCompileException extends Exception
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageCompileException.java#1 $$Change: 651448 $";

  //-------------------------------------
  public PageCompileException(String pMessage) {
    super(pMessage);
  }

  public PageCompileException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }
}
