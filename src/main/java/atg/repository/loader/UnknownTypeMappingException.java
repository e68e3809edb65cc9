package atg.repository.loader;

import atg.core.exception.ContainerException;

/**
 * Thrown when no mapping available for data file.
 */

public class UnknownTypeMappingException extends ContainerException
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/UnknownTypeMappingException.java#2 $$Change: 651448 $";

  /**
   * Stays null when the message-only constructor is used; the two-argument constructor also passes
   * the cause to the superclass.
   */
  Throwable mSourceException;

  //-------------------------------------

  public UnknownTypeMappingException(String pMsg) {
    super(pMsg);
  }

  public UnknownTypeMappingException(String pMsg, Throwable t) {
    super(pMsg,t);
    mSourceException = t;
  }

  /**
   * Get the underlying source of the error.
   */
  public Throwable getSourceException() {
    return mSourceException;
  }
  
}
