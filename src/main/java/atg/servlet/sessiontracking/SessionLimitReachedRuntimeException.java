/*
 * Unchecked exception for the session limit; besides its message it carries HTML text and an error
 * URL, both stored as given (possibly null) and returned unchanged by the getters.
 */
package atg.servlet.sessiontracking;

/**
 * Thrown when application has reached the limit of active sessions.
 */
public class SessionLimitReachedRuntimeException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionLimitReachedRuntimeException.java#2 $$Change: 651448 $";
    
    public SessionLimitReachedRuntimeException(String pStr, String pHTML, String pErrorURL) {
        super(pStr);
        mHtmlText = pHTML;
        mErrorURL = pErrorURL;
    }

    public String getHtmlText() {
        return mHtmlText;
    }

    public String getErrorURL() {
        return mErrorURL;
    }

    private String mHtmlText;
    private String mErrorURL;
}
