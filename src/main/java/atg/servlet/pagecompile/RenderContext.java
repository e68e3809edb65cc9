package atg.servlet.pagecompile;

public class RenderContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/RenderContext.java#1 $$Change: 651448 $";
}
