/*
 * Registry JAXB uses for the web.xml types of the javaee namespace. The create...Type methods
 * return new empty objects, and the other methods wrap values in JAXBElements. Context-param and
 * distributable are declared with WebAppType as scope, so they are recognised only inside web-app
 * content, where WebAppType's element references keep them as JAXBElement entries of its content
 * list.
 */
package atg.xml.javaee5.web;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Makes the objects of a web.xml (Servlet 2.5 schema); its document
 * element is a JAXBElement holding a WebAppType.
 */
@XmlRegistry
public class ObjectFactory
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/web/ObjectFactory.java#2 $$Change: 651448 $";

  public static final java.lang.String NAMESPACE = "http://java.sun.com/xml/ns/javaee";

  static final QName _WebApp_QNAME = new QName(NAMESPACE, "web-app");
  static final QName _ContextParam_QNAME = new QName(NAMESPACE, "context-param");
  static final QName _Distributable_QNAME = new QName(NAMESPACE, "distributable");

  public WebAppType createWebAppType() { return new WebAppType(); }
  public EmptyType createEmptyType() { return new EmptyType(); }
  public ParamValueType createParamValueType() { return new ParamValueType(); }
  public ServletMappingType createServletMappingType() { return new ServletMappingType(); }
  public String createString() { return new String(); }
  public XsdStringType createXsdStringType() { return new XsdStringType(); }
  public UrlPatternType createUrlPatternType() { return new UrlPatternType(); }

  /** The web-app document element */
  @XmlElementDecl(namespace = NAMESPACE, name = "web-app")
  public JAXBElement<WebAppType> createWebApp(WebAppType pValue)
  {
    // The null scope makes web-app global, so it can be the document element even though
    // WebAppType has no @XmlRootElement.
    return new JAXBElement<WebAppType>(_WebApp_QNAME, WebAppType.class, null, pValue);
  }

  /** A context-param of a web-app */
  @XmlElementDecl(namespace = NAMESPACE, name = "context-param", scope = WebAppType.class)
  public JAXBElement<ParamValueType> createWebAppTypeContextParam(ParamValueType pValue)
  {
    // WebAppType.class as scope ties this context-param to web-app content; the wrapped value is a
    // ParamValueType.
    return new JAXBElement<ParamValueType>(_ContextParam_QNAME, ParamValueType.class, WebAppType.class, pValue);
  }

  /** The distributable marker of a web-app */
  @XmlElementDecl(namespace = NAMESPACE, name = "distributable", scope = WebAppType.class)
  public JAXBElement<EmptyType> createWebAppTypeDistributable(EmptyType pValue)
  {
    return new JAXBElement<EmptyType>(_Distributable_QNAME, EmptyType.class, WebAppType.class, pValue);
  }
}
