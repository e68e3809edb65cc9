package atg.servlet.sessiontracking;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.HttpSessionRequest;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Implementors of this interface can decide whether or not to allow
 * creation of a new session.
 *
 **/
public interface SessionFilter {
    /**
     * Returning false refuses the new session. The filter sees the request, the response, the
     * session request and the manager that is deciding.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionFilter.java#2 $$Change: 651448 $";

    /**
     * Returns whether or not to allow creation of a new session.
     *
     * @param pRequest The request that caused the session to be created.
     *
     * @param pResponse The response associated with <code>pRequest</code>
     *
     **/
    public boolean allowCreateSession (DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse,
                                       HttpSessionRequest pSessionRequest,
                                       SessionManager pSessionManager)
        throws IOException, ServletException;
}
