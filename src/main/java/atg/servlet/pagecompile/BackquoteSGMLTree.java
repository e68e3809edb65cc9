package atg.servlet.pagecompile;

/**
 * A page tag with a body whose attribute values may be `java expressions`
 * (backquoted) or JSP expressions, evaluated when the page runs; see
 * RenderContext.isStaticValue and printCodeAttributeValue.
 */
public class BackquoteSGMLTree extends EnclosingPageSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/BackquoteSGMLTree.java#1 $$Change: 651448 $";
}
