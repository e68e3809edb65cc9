package atg.servlet.sessiontracking;

import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This pipeline servlet lets the SessionManager process the session
 * information of the current HTTP request, then passes the request
 * returned by the SessionManager on through the rest of the pipeline.
 *
 **/
public class SessionFinderServlet
    extends PipelineableServletImpl
{
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionFinderServlet.java#2 $$Change: 651448 $";

    //--------------------------------------------------
    // member variables
    //--------------------------------------------------
    /** SessionManager for setting information found in the request **/
    SessionManager mSessionManager;


    //--------------------------------------------------
    // properties
    //--------------------------------------------------

    //----------------------------------------
    //   property: SessionManager
    //----------------------------------------
    /**
      * Retrieves the SessionManager to use to set session information.
      **/
    public SessionManager getSessionManager() {
        return mSessionManager;
    }
    /**
      * Sets the SessionManager to use to get session information.
      * @param pSessionManager The new SessionManager for retrieving sessions.
      **/
    public void setSessionManager( SessionManager pSessionManager ) {
        mSessionManager = pSessionManager;
    }


    //--------------------------------------------------
    // methods
    //--------------------------------------------------

    //----------------------------------------
    //   method: service( ServletRequest,
    //                    ServletResponse )
    //----------------------------------------
    /**
      * If the request and the response are HttpServletRequest and HttpServletResponse instances,
      * respectively, the serviceSessionRequest() method is called before passing
      * the request through the rest of the servlet pipeline.
      *
      * @param pRequest The servlet request that is being processed
      * @param pResponse The servlet response that is being processed
      * @exception IOException If an IOException occurs.
      * @exception ServletException If a ServletException occurs.
      */
    public void service( ServletRequest pRequest, ServletResponse pResponse ) throws IOException, ServletException {
        // The start time is taken before dispatch, and finally reports the request as handled even
        // when an exception escapes.
        long startTime = getRequestStartTime();
        try {
            // A request that is not HTTP passes on unchanged without any session lookup.
            if ((pRequest instanceof HttpServletRequest) && (pResponse instanceof HttpServletResponse))
                service((HttpServletRequest)pRequest, (HttpServletResponse)pResponse);
            else
                passRequest(pRequest, pResponse);
        } finally {
            notifyHandledRequest(startTime);
        }
    }

    //----------------------------------------
    //   method: service( HttpServletRequest, HttpServletResponse )
    //----------------------------------------
    /**
      * The serviceSessionRequest() method is called before passing
      * the request through the rest of the servlet pipeline.
      *
      * @param pRequest The http servlet request that is being processed
      * @param pResponse The http servlet response that is being processed
      * @exception IOException If an IOException occurs.
      * @exception ServletException If a ServletException occurs.
      */
    public void service( HttpServletRequest pRequest,
                         HttpServletResponse pResponse ) throws IOException, ServletException {
        // With no manager set, the request passes on unchanged and no session processing happens.
        if( mSessionManager == null ) {
            passRequest(pRequest, pResponse);  // in case we are not yet initialized
        } else {
            // Later servlets see the request returned by the manager, not the original one.
            HttpServletRequest req = mSessionManager.serviceSessionRequest(pRequest, pResponse, true);
            passRequest(req, pResponse);
        }
    }

}
