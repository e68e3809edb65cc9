package atg.servlet.pagecompile.jsp;

/**
 * The JSP page builder's DirectiveSGMLTree: the JSP 1.1 one.
 */
public class DirectiveSGMLTree extends atg.servlet.pagecompile.jsp11.DirectiveSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/DirectiveSGMLTree.java#1 $$Change: 651448 $";
}
