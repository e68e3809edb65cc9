package atg.servlet.pagecompile.jsp11;

public class JSPParseContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPParseContext.java#1 $$Change: 651448 $";
}
