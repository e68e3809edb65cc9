/*
 * Binds the whole web-app document of the j2ee namespace. It adds no fields to WebAppType, and
 * @XmlRootElement lets JAXB take it as a document element on its own.
 */
package atg.xml.j2ee14.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The web-app document element of a web.xml (Servlet 2.4 schema).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "web-app")
public class WebApp extends WebAppType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/j2ee14/web/WebApp.java#2 $$Change: 651448 $";
}
