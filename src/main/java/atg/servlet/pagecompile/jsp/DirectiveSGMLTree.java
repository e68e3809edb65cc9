package atg.servlet.pagecompile.jsp;

public class DirectiveSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/DirectiveSGMLTree.java#1 $$Change: 651448 $";
}
