package atg.xml.descriptors.web;

/**
 * Java content interface for the form-login-page element (the location of the login page).
 */
public interface FormLoginPageType {

    /**
     * Gets the value of the <code>id</code> property.
     */
    String getId();

    /**
     * Sets the value of the <code>id</code> property.
     */
    void setId(String value);

    /**
     * Gets the value of the <code>value</code> property: the page location.
     */
    String getValue();

    void setValue(String value);
}
