package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * This servlet modifies the thread name to include information about the request.
 * This can be used to establish the name of the thread handling the transaction
 */
public class ThreadNamingPipelineServlet
  extends InsertableServletImpl
{
  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------

  /**
   * This version string contains the Source Control revision in a
   * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ThreadNamingPipelineServlet.java#2 $$Change: 651448 $
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ThreadNamingPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * This routine determines the new thread name information.
   * It appends to the builder, which already holds the thread's current
   * name, a suffix that identifies the particular request that is currently being worked on.
   * <P>This default implementation appends the remote address, the request URI
   * and, if there is one, the session id.
   * <P>In general, it is recommended that you provide a useful addition only when you expect it to be relatively static.
   * Thus as an example, you might want the JSP filename to be in the thread name, but not the querystring parameters.
   * @param pRequest the http request being serviced by this thread
   * @param pStringBuilder a mutable string builder instance to add information to
   */
  protected void formThreadNameAddition (DynamoHttpServletRequest pRequest,
                                         StringBuilder pStringBuilder)
  {
    pStringBuilder.append (":ipaddr=").append (pRequest.getRemoteAddr());
    pStringBuilder.append (";path=").append (pRequest.getRequestURI());
    // Passing false means no session is created just to name the thread. Requests without a
    // session get no session id part.
    HttpSession session = pRequest.getSession (false);
    if (session != null)
      pStringBuilder.append (";sessionid=").append (session.getId());
  }
  
  /** The main work method that this servlet implements.
   * Renames the current thread with the addition from
   * <CODE>formThreadNameAddition</CODE> while the request is passed on,
   * and restores the original name afterwards.
   * @param pRequest the http request
   * @param pResponse the http response
   */
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    Thread thread = Thread.currentThread ();
    String origName = thread.getName ();
    if (isLoggingDebug())
      logDebug ("Original Thread Name=" + origName);
    StringBuilder sb = new StringBuilder (origName);
    // This runs before the try block. If it throws, the thread name is unchanged and the request
    // is not passed on.
    formThreadNameAddition (pRequest, sb);
    try {
      thread.setName (sb.toString());
      if (isLoggingDebug())
        logDebug ("Thread Name during Request=" + thread.getName());
      passRequest (pRequest, pResponse);
    } finally {
      // Restored in finally so the thread does not keep this request's name after the request,
      // even on an exception.
      thread.setName (origName);
    }

    if (isLoggingDebug())
      logDebug ("Thread Name after Request=" + thread.getName());
  }
}
