package atg.servlet.minimal;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSessionBindingEvent;

import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.MimeTyper;
import atg.servlet.pagecompile.taglib.TaglibManager;
import atg.servlet.sessiontracking.SessionData;

/**
 * A web application as the built-in (minimal) servlet container runs it:
 * it dispatches requests and error pages, has a servlet context, a MIME
 * typer, a log and tag libraries, and hears of its sessions' life cycle.
 */
public interface WebApplicationInterface
{
  /** Session event: created */
  public static final short SESSION_CREATED = 0;
  /** Session event: destroyed */
  public static final short SESSION_DESTROYED = 1;

  /** Hands a request to the web application's servlets */
  public void dispatchRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  /** Shows the web application's error page for the status code */
  public void dispatchError(int pCode, String pMessage, DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  public ServletContext getServletContext();

  public MimeTyper getMimeTyper();

  public ApplicationLogging getLog();

  /** The tag library of the given URI, or null */
  public TaglibManager getTaglibManager(String pURI);

  /** Whether JSP pages are compiled strictly to the specification */
  public boolean isStrictJSPMode();

  /** A session was created (0) or destroyed (1) */
  public void handleHttpSessionLifecycleEvent(SessionData pSession, short pEvent);

  /** An attribute was added (0), replaced (1) or removed (2) */
  public void handleHttpSessionAttributeEvent(HttpSessionBindingEvent pEvent, short pType);
}
