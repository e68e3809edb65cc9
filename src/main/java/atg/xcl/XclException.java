package atg.xcl;

/**
 * An error while reading a template or building a context. It is
 * unchecked, so actions and builders can throw it from anywhere; the
 * exception that caused it, if any, is kept.
 */
public class XclException
  extends RuntimeException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclException.java#2 $$Change: 651448 $";

  Throwable mException;

  public XclException(String pMessage)
  {
    super(pMessage);
  }

  public XclException(String pMessage, Throwable pException)
  {
    super(pMessage, pException);
    mException = pException;
  }

  public XclException(Throwable pException)
  {
    super(String.valueOf(pException), pException);
    mException = pException;
  }

  /** The exception that caused this one, or null */
  public Throwable getException() { return mException; }
}
