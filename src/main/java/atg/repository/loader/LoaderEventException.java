/*
 * An unchecked exception for the loader: because it extends RuntimeException, methods may throw it
 * without declaring it, and each constructor passes its message and cause straight to the
 * superclass.
 */
package atg.repository.loader;

public class LoaderEventException extends RuntimeException
{
   //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderEventException.java#2 $$Change: 651448 $";

  /**
   * Fixed serialization id, so serialized instances keep matching this class.
   */
  private static final long serialVersionUID = 8320102301581153030L;

  public LoaderEventException()
  {
    super();
  }

  public LoaderEventException(String pMessage)
  {
    super(pMessage);
  }

  public LoaderEventException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }

  public LoaderEventException(Throwable pCause)
  {
    super(pCause);
  }

}
