/**
 * Deployment descriptor classes (JAXB) for the namespace http://java.sun.com/xml/ns/javaee.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/javaee", elementFormDefault = XmlNsForm.QUALIFIED)
package atg.xml.javaee5.web;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
