package atg.servlet;

import javax.servlet.http.HttpSession;

import atg.servlet.minimal.WebApplicationInterface;

/**
 * The session part of a request under the code's own session tracking: a
 * HttpSessionRequest that can also give the session of one web
 * application within the parent session.
 */
public interface DynamoHttpSessionRequest extends HttpSessionRequest
{
  /** The session of the given web application, created if pCreate */
  public HttpSession getChildSession(WebApplicationInterface pWebApp, boolean pCreate);
}
