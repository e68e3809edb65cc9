package atg.sgmlparser;

public class ParseError extends Exception
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/ParseError.java#1 $$Change: 651448 $";
}
