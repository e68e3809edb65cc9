/*
 * Holds the state of one publishing session: a string id plus user, process and workspace
 * references typed only as Object. Each is set and read through plain accessors with no checks, so
 * any of them may be null. toString summarises the session as text and reports only whether each
 * object reference is present, not its contents.
 */
package atg.epub;

public class PublishingSession
{
	public static String CLASS_VERSION =
		"$Id: //product/DAS/version/10.0.3/Java/atg/epub/PublishingSession.java#2 $$Change: 651448 $";

  private String mSessionId;
  /**
   * The user, process and workspace fields are typed as Object, so callers must cast back to
   * whatever type they stored; nothing here checks it.
   */
  private Object mUser;
  private Object mProcess;
  private Object mWorkspace;

  public PublishingSession() {
  } // constructor

  public void setSessionId(String pSessionId) {
    mSessionId = pSessionId;
  } // setSessionId

  public String getSessionId() {
    return mSessionId;
  } // getSessionId

  public void setUser(Object pUser) {
    mUser = pUser;
  } // setUser

  public Object getUser() {
    return mUser;
  } // getUser

  public void setProcess(Object pProcess) {
    mProcess = pProcess;
  } // setProcess

  public Object getProcess() {
    return mProcess;
  } // getProcess

  public void setWorkspace(Object pWorkspace) {
    mWorkspace = pWorkspace;
  } // setWorkspace

  public Object getWorkspace() {
    return mWorkspace;
  } // getWorkspace

  public String toString()
  {
    // For id 42 with only a user set, this builds "PublishingSession[session id:42; user: is set;
    // process: is null; workspace: is null; ]"; a null id appears as "null", since
    // StringBuffer.append writes that.
    StringBuffer sb = new StringBuffer("PublishingSession[");

    String sessionId = getSessionId();
    sb.append("session id:").append(sessionId).append("; ");

    Object user = getUser();
    if (user != null)
      sb.append("user:").append(" is set").append("; ");
    else
      sb.append("user:").append(" is null").append("; ");

    Object process = getProcess();
    if (process != null)
      sb.append("process:").append(" is set").append("; ");
    else
      sb.append("process:").append(" is null").append("; ");

    Object workspace = getWorkspace();
    if (workspace != null)
      sb.append("workspace:").append(" is set").append("; ");
    else
      sb.append("workspace:").append(" is null").append("; ");

    sb.append("]");

    return sb.toString();
  } // toString

} // PublishingSession
