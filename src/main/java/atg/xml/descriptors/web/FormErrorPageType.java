package atg.xml.descriptors.web;

/**
 * Java content interface for the form-error-page element (the location of the page shown when login fails).
 */
public interface FormErrorPageType {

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
