package atg.servlet.pagecompile.jsp;

/**
 * The JSP page builder's ExpressionSGMLTree: the JSP 1.1 one.
 */
public class ExpressionSGMLTree extends atg.servlet.pagecompile.jsp11.ExpressionSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/ExpressionSGMLTree.java#1 $$Change: 651448 $";
}
