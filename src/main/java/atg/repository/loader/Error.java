package atg.repository.loader;

/**
 * Error models a non-success condition associated with a 
 * specific element managed by a Job.
 *
 * @beta
 */
public interface Error extends BatchElement
{
  /**
   * getSourcePath and getOperationType can return null. BaseJob builds post-batch errors with
   * neither, and non-loader errors without an operation type.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Error.java#2 $$Change: 651448 $";

  /**
   * Gets the error message associated with this Error object.
   *
   * @return the error message.
   */
  public String getMessage();
  
  /**
   * Gets the exception associated with this Error.
   *
   * @return the exception
   */
  public Exception getException();

  /**
   * Gets the source path for an element in a file that caused this error to occur.
   *
   * @return the file path for the element that caused this error to occur.
   */
  public String getSourcePath();

  /**
   * Gets the type of operation during which this error occured. Can
   * be one of ADD, UPDATE, REMOVE.
   */
  public OperationType getOperationType();
}
