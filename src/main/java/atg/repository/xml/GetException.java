package atg.repository.xml;

import atg.core.exception.ContainerException;

/**
 * A GetException is thrown when an exception occurs during a get operation.
 */

public class GetException
  extends ContainerException {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/GetException.java#2 $$Change: 651448 $";
  /** Default Constructor */
  public GetException() {
    // Each constructor only passes its arguments on to ContainerException.
    super();
  }

  /**
  ** Constructor with additional message.
  **     @param pStr The additional message
  */
  public GetException(String pStr) {
    super(pStr);
  }

  /**
  ** Constructor with source exception
  **     @param pSourceException The source exception
  */
  public GetException(Throwable pSourceException) {
    // Passing the underlying failure here lets it be handed to ContainerException with the get
    // failure.
    super(pSourceException);
  }

  /**
  ** Constructor with additional message and source exception.
  **     @param pStr The additional message
  **     @param pSourceException The source exception
  */
  public GetException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
}
