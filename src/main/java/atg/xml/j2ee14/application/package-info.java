/**
 * Deployment descriptor classes (JAXB) for the namespace http://java.sun.com/xml/ns/j2ee.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/j2ee", elementFormDefault = XmlNsForm.QUALIFIED)
package atg.xml.j2ee14.application;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
