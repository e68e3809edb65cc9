package atg.sgmlparser;

/**
 * A page that could not be parsed.
 */
public class ParseError extends Exception
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/ParseError.java#1 $$Change: 651448 $";

  int mLine;

  public ParseError(String pMessage) {
    super(pMessage);
  }

  public ParseError(String pMessage, int pLine) {
    super(pMessage);
    mLine = pLine;
  }

  /** The line of the error (1-based), or 0 */
  public int getLine() { return mLine; }
}
