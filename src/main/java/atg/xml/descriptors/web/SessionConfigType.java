package atg.xml.descriptors.web;

/**
 * Java content interface for the session-config element (the session parameters of the web application).
 */
public interface SessionConfigType {

    /**
     * Gets the value of the <code>id</code> property.
     */
    String getId();

    /**
     * Sets the value of the <code>id</code> property.
     */
    void setId(String value);

    SessionTimeoutType getSessionTimeout();

    void setSessionTimeout(SessionTimeoutType value);
}
