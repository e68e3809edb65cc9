package atg.servlet.sessiontracking;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEventSource;
import atg.nucleus.Nucleus;
import atg.servlet.SessionNameContext;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

/**
 * Interface for finding and managing Sessions.
 */
public interface DynamoSessionManager extends NameContext, NameContextBindingEventSource
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/DynamoSessionManager.java#2 $$Change: 651448 $";

  /**
   * Get valid (non-expired) sessions.
   * @return Enumeration the sessions
   */
  public Enumeration listValidSessions();

  /**
   * Get a session of this manager's context.
   */
  public HttpSession getSession (String pName);

  /**
   * Static interface for getting a SessionNameContext given a nucleus
   */
  public static interface SessionNameContextFactory extends DynamoSessionManager
  {
    /**
     * Builds a SessionNameContext for the given nucleus. The factory is itself a session manager,
     * so it also lists and looks up sessions.
     */
    public SessionNameContext createSessionNameContext(Nucleus nucleus);
  }
}
