package atg.servlet.pagecompile;

public class JavaSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/JavaSGMLTree.java#1 $$Change: 651448 $";
}
