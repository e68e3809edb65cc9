package atg.servlet.pagecompile.jsp;

/**
 * The JSP page builder's BeanSGMLTree: the JSP 1.1 one.
 */
public class BeanSGMLTree extends atg.servlet.pagecompile.jsp11.BeanSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/BeanSGMLTree.java#1 $$Change: 651448 $";
}
