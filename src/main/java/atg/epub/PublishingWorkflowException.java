/*
 * Exception type declared by the PublishingWorkflowSession methods; its four constructors pass a
 * message, a cause, both or neither straight to ContainerException without adding any state of
 * their own.
 */
package atg.epub;

import atg.core.exception.ContainerException;

public class PublishingWorkflowException
  extends ContainerException
{
 public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/epub/PublishingWorkflowException.java#2 $$Change: 651448 $";

  public PublishingWorkflowException()
  {
    super();
  }

  public PublishingWorkflowException(String pExceptionMessage)
  {
    super(pExceptionMessage);
  }

  public PublishingWorkflowException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  public PublishingWorkflowException(String pExceptionMessage, Throwable pSourceException)
  {
    super(pExceptionMessage, pSourceException);
  }
}
