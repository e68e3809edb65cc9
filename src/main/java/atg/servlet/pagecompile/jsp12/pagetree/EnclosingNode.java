package atg.servlet.pagecompile.jsp12.pagetree;

public class EnclosingNode
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/pagetree/EnclosingNode.java#1 $$Change: 651448 $";
}
