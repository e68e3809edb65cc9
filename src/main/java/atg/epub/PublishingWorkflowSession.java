/*
 * Declares operations on a workflow session: starting one by workflow name returns a
 * PublishingSession, which the bind, abandon and end methods then take as their argument; each may
 * throw PublishingWorkflowException.
 */
package atg.epub;

public interface PublishingWorkflowSession
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/epub/PublishingWorkflowSession.java#2 $$Change: 651448 $";

  public PublishingSession startWorkflowSession(String workflowName)
          throws PublishingWorkflowException;

  public void bindThreadToWorkflowSession(PublishingSession session)
          throws PublishingWorkflowException;

  public void abandonWorkflowSession(PublishingSession session)
          throws PublishingWorkflowException;

  public void endWorkflowSession(PublishingSession session)
          throws PublishingWorkflowException;
}
