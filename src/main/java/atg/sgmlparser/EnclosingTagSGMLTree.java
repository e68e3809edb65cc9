package atg.sgmlparser;

public class EnclosingTagSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/EnclosingTagSGMLTree.java#1 $$Change: 651448 $";
}
