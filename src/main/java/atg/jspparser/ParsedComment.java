package atg.jspparser;

public class ParsedComment
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedComment.java#1 $$Change: 651448 $";
}
