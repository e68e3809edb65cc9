package atg.repository.xml;

import atg.core.exception.ContainerException;

/**
 * This exception represents an error when adding a RepositoryItem via a
 * ModifyService.
 */

public class AddException extends ContainerException
{
  /** Class Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/AddException.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Construct an empty exception.
  //-------------------------------------
  
  public AddException() {}

  /**
    * Construct a new exception with an error message.
    * @param pStr the exception message.
    */

  public AddException(String pStr)
  { super(pStr); }

  /**
   * Construct a new exception with a Throwable.
   * @param pSourceException the source Throwable.
   */

  public AddException(Throwable pSourceException)
  { super(pSourceException); } 

}
