package atg.jspparser;

public class ParsedAttribute
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedAttribute.java#1 $$Change: 651448 $";
}
