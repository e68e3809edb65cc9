package atg.servlet.pagecompile.jsp;

public class BeanSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/BeanSGMLTree.java#1 $$Change: 651448 $";
}
