package atg.repository.loader;

import atg.core.exception.ContainableException;
import atg.core.exception.ContainerException;

//-------------------------------------------------------------------------

/**
 * Exception class that is thrown when there is an error specific
 * to the operation of the Loader.
 *
 */
public class LoaderException extends ContainerException {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderException.java#2 $$Change: 651448 $";

  /**
   * create an exception that has no message and contains no other
   * containable exceptions.
   */
  public LoaderException() {
    super();
  }

  /**
   * create an exception that has a specific error message.
   */
  public LoaderException (String pStr) {
    super (pStr);
  }

  /**
   * create an exception that wraps another exception (allows chaining).
   */
  public LoaderException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * create an exception that has a specific error message and wraps
   * another exception.
   */
  public LoaderException (String pStr, Throwable pSourceException) {
    super (pStr, pSourceException);
  }

  /**
   * override the public getMessage() method provided by Throwable. If
   * this exception has no message of its own, we walk the list of
   * chained exceptions to find the first available message.
   */
  @Override
  public String getMessage() {
    String msg = super.getMessage();

    // Only a missing message triggers the search. An empty message is returned as it is.
    if (msg == null) { // search down the exception chain until we find one that has a message
                       // populated or until we hit a non-containable throwable.
      Throwable t = getSourceException();
      while (t != null) {
        msg = t.getMessage();
        // The walk goes deeper only while messages are null and the current cause is a
        // ContainableException. For the chain outer(null) to A(null) to B("x"), the result is "x".
        if ((msg == null) && (t instanceof ContainableException)) {
          t = ((ContainableException) t).getSourceException();
        }
        else
          t = null;
      }
    }
    // This is null if no exception in the walk had a message.
    return msg;
  }

}
