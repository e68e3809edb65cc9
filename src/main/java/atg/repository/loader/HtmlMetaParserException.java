package atg.repository.loader;

/**
 * loader exception raised while parsing HTML meta tags.
 */
public class HtmlMetaParserException extends LoaderException 
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/HtmlMetaParserException.java#2 $$Change: 651448 $";

  /** Creates a new <code>HtmlMetaParserException</code>. */
  public HtmlMetaParserException () 
  {
    // Each constructor passes its arguments unchanged to LoaderException, so message and cause
    // handling is whatever LoaderException does with them.
    super();
  }

  /** Creates a new <code>HtmlMetaParserException</code> given a message. */
  public HtmlMetaParserException (String pStr) 
  {
    super(pStr);
  }

  /** Creates a new <code>HtmlMetaParserException</code> given a Throwable. */
  public HtmlMetaParserException (Throwable pSourceException) 
  {
    super(pSourceException);
  }

  /** Creates a new <code>HtmlMetaParserException</code> given a message and a Throwable. */
  public HtmlMetaParserException (String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
