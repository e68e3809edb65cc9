package atg.jspparser;

public class ParsedAction
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedAction.java#1 $$Change: 651448 $";
}
