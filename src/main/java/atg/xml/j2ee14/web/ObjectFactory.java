/*
 * Registry JAXB reads to learn the classes of the web.xml binding. Each create method returns a
 * fresh empty object. Distributable, ContextParam and ServletMapping are created as members nested
 * in WebAppType, while the remaining creators build the top-level string and URL-pattern types.
 */
package atg.xml.j2ee14.web;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the objects of a web.xml (Servlet 2.4 schema).
 */
@XmlRegistry
public class ObjectFactory
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/j2ee14/web/ObjectFactory.java#2 $$Change: 651448 $";

  public WebApp createWebApp() throws JAXBException { return new WebApp(); }
  public WebAppType.Distributable createWebAppTypeDistributable() throws JAXBException { return new WebAppType.Distributable(); }
  public WebAppType.ContextParam createWebAppTypeContextParam() throws JAXBException { return new WebAppType.ContextParam(); }
  public WebAppType.ServletMapping createWebAppTypeServletMapping() throws JAXBException { return new WebAppType.ServletMapping(); }
  /**
   * Creates this package's String class, which shadows java.lang.String here, rather than a
   * standard Java string.
   */
  public String createString() throws JAXBException { return new String(); }
  public XsdStringType createXsdStringType() throws JAXBException { return new XsdStringType(); }
  public UrlPatternType createUrlPatternType() throws JAXBException { return new UrlPatternType(); }
}
