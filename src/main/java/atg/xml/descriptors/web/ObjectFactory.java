/*
 * A registry that JAXB consults for the web.xml classes. Each create method calls a constructor
 * and returns an empty object.
 */
package atg.xml.descriptors.web;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the objects of a web.xml (Servlet 2.3 DTD).
 */
@XmlRegistry
public class ObjectFactory
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/web/ObjectFactory.java#2 $$Change: 651448 $";

  /**
   * A new WebApp has a null content list until getContent is first called, and getContextParam,
   * getServletMapping and the distributable accessors all work through that list.
   */
  public WebApp createWebApp() throws JAXBException { return new WebApp(); }
  /**
   * Its presence in WebApp's content is what marks the application distributable.
   */
  public DistributableType createDistributableType() throws JAXBException { return new DistributableType(); }
  public ContextParamType createContextParamType() throws JAXBException { return new ContextParamType(); }
  public DescriptionType createDescriptionType() throws JAXBException { return new DescriptionType(); }
  public ParamNameType createParamNameType() throws JAXBException { return new ParamNameType(); }
  public ParamValueType createParamValueType() throws JAXBException { return new ParamValueType(); }
  public ServletMappingType createServletMappingType() throws JAXBException { return new ServletMappingType(); }
  public UrlPatternType createUrlPatternType() throws JAXBException { return new UrlPatternType(); }
}
