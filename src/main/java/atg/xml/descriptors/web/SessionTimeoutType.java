package atg.xml.descriptors.web;

/**
 * Java content interface for the session-timeout element (the default session timeout, in whole minutes).
 */
public interface SessionTimeoutType {

    /**
     * Gets the value of the <code>id</code> property.
     */
    String getId();

    /**
     * Sets the value of the <code>id</code> property.
     */
    void setId(String value);

    /**
     * Gets the value of the <code>value</code> property: the timeout in minutes.
     */
    java.math.BigInteger getValue();

    void setValue(java.math.BigInteger value);
}
