package atg.xml.descriptors.web;

/**
 * Java content interface for the form-login-config element (the login page and the error page of form based login).
 */
public interface FormLoginConfigType {

    /**
     * Gets the value of the <code>id</code> property.
     */
    String getId();

    /**
     * Sets the value of the <code>id</code> property.
     */
    void setId(String value);

    FormErrorPageType getFormErrorPage();

    void setFormErrorPage(FormErrorPageType value);

    FormLoginPageType getFormLoginPage();

    void setFormLoginPage(FormLoginPageType value);
}
