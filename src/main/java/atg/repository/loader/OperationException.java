package atg.repository.loader;

//-------------------------------------------------------------------------

/**
 * Exception used to encapsulate a reference to an ErrorList instance
 * that holds multiple errors and warnings from a repository operation.
 */
public class OperationException extends Exception {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/OperationException.java#2 $$Change: 651448 $";

  /**
   * reference to an error list instance that describes the errors that
   * occured during the processing of this job.
   */
   ErrorList mErrorList;

  /**
   * create an OperationException without a message or an error list.
   */
  public OperationException() {
    // With this constructor and the next one, getErrorList returns null.
    super();
  }

  /**
   * create an OperationException with an explaination message and without
   * a list of errors to go with it.
   */
  public OperationException (String pMessage) {
    super (pMessage);
  }

  /**
   * create an OperationException with a message and an associated
   * error list that explains the cause of the error.
   */
  public OperationException (String pMessage, ErrorList pErrorList) {
    super (pMessage);
    // The reference is stored as given, so later changes to the list show through getErrorList.
    mErrorList = pErrorList;
  }

  /**
   * return the error list that is associated with this exception. This
   * method will return null if no error list was given.
   */
  public ErrorList getErrorList() {
    return mErrorList;
  }
}
