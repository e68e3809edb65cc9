package atg.nucleus.servlet;

import atg.nucleus.Nucleus;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Attaches the session name context to the container session, sets the parent session id request
 * attribute, and can raise the session timeout.
 */
public class SessionNameContextServlet extends HttpServlet
{
  //-------------------------------------
  // Class version string
  //-----------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/SessionNameContextServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  boolean mDebug=false;
  public static final String CHILD_SESSION_TIMEOUT_ATTRIBUTE_NAME = 
    "atg.nucleus.servlet.childSessionTimeout";
  /**
   * The GenericSessionManager, resolved on first use.
   */
  public GenericSessionManager mSessionManager = null;
  //-------------------------------------

  //-------------------------------------
  // Service method
  //-------------------------------------

  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
       throws IOException, ServletException
  {
    /**
     * If we have not already initialized the sessionManager, do so
     **/
    if (mSessionManager == null) {
      // Resolved once from the global Nucleus and reused for every later request.
      mSessionManager = (GenericSessionManager)(Nucleus.getGlobalNucleus().resolveName(ServletUtil.GENERIC_SESSION_MANAGER_PATH));
    }

    //First, see if this request is set to preserve sessions.
    //If it is, try to set the session context parent id.
    if(mSessionManager.isUseSessionTrackingCookie())
      {
    	// Runs before the name context lookup, so in cookie mode the parent id is already on the
    	// session by then.
    	handleSessionSharingByCookie(pRequest);
      }

    ServletUtil.getSessionNameContext(null, pRequest.getSession(), 
                                           Nucleus.getGlobalNucleus());

    //
    // Raise the session timeout to the child session timeout requested
    // in the request attribute, if it is longer.
    //

    Integer timeout = (Integer)pRequest.getAttribute(CHILD_SESSION_TIMEOUT_ATTRIBUTE_NAME);
    // Only raises the timeout, never lowers it. With a current value of 1800 and an attribute of
    // 3600 the result is 3600. An attribute of 600 leaves it at 1800.
    if(timeout != null && 
       timeout.intValue() > pRequest.getSession().getMaxInactiveInterval())
    {
        pRequest.getSession().setMaxInactiveInterval(timeout.intValue());
    }
    // In cookie mode the parent id attribute was already set above. Without cookies the session is
    // its own parent.
    if(!mSessionManager.isUseSessionTrackingCookie())
      {
	ServletUtil.
	  setParentSessionIdRequestAttribute(pRequest, 
					     pRequest.getSession().getId());
      }
  }

  /**
   * Handles parent/child session sharing via the session tracking cookie
   */
  protected void handleSessionSharingByCookie(HttpServletRequest pRequest)
  {
    // A cookie id makes this session a child of that parent. Without one the session becomes a
    // parent, and SET_ATG_COOKIE asks for the cookie to be issued.
    String id =  NameContextManager.getSessionNameContextIdFromCookie(pRequest);
    if(id != null)
    {
      // Since we got back an id from the cookie, this is
      // a child session of that parent.
      ServletUtil.setParentSessionIdAttribute(pRequest.getSession(), id);
    }
    else{
      id = pRequest.getSession().getId();
      pRequest.setAttribute("SET_ATG_COOKIE", "true");
    }
    // Set on both paths, so later code always finds a parent session id on the request.
    ServletUtil.setParentSessionIdRequestAttribute(pRequest, id);
  }

  //-------------------------------------
  // Debug function
  //-------------------------------------
  private void debug(String pLabel, Object pValue){
    if(mDebug){
      System.out.println("**** "+new Date().toString()+" " +
                         "SessionNameContextServlet: "+pLabel+"="+pValue);
    }
  }
}
