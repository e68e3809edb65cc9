package atg.servlet.pagecompile;

public class OParamSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/OParamSGMLTree.java#1 $$Change: 651448 $";
}
