package atg.jspparser;

public class ParseContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParseContext.java#1 $$Change: 651448 $";
}
