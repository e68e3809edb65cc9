package atg.repository.loader;

/**
 * generic loader exception.
 */
public class JobException extends LoaderException 
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobException.java#2 $$Change: 651448 $";

  /** Creates a new <code>JobException</code>. */
  public JobException () 
  {
    // All four constructors forward unchanged to LoaderException, the same as in
    // HtmlMetaParserException.
    super();
  }

  /** Creates a new <code>JobException</code> given a message. */
  public JobException (String pStr) 
  {
    super(pStr);
  }

  /** Creates a new <code>JobException</code> given a Throwable. */
  public JobException (Throwable pSourceException) 
  {
    super(pSourceException);
  }

  /** Creates a new <code>JobException</code> given a message and a Throwable. */
  public JobException (String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
