package atg.jspparser;

public class XmlParsedTag
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlParsedTag.java#1 $$Change: 651448 $";
}
