package atg.sgmlparser;

/**
 * A tag with no body (or whose end tag is not expected).
 */
public class TagSGMLTree extends SGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/TagSGMLTree.java#1 $$Change: 651448 $";
}
