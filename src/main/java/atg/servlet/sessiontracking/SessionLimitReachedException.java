package atg.servlet.sessiontracking;

import javax.servlet.ServletException;

/**
 * Thrown when application has reached the limit of active sessions.
 */
public class SessionLimitReachedException extends ServletException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionLimitReachedException.java#2 $$Change: 651448 $";

    /**
     * Checked form of SessionLimitReachedRuntimeException; pStr becomes the message.
     */
    public SessionLimitReachedException(String pStr) {
        super(pStr);
    }
}
