/*
 * Binds a servlet-mapping: the servlet-name as this package's String and one url-pattern as a
 * UrlPatternType, written in that order. Its @XmlRootElement lets WebAppType reference it by type,
 * so each servlet-mapping in web-app content arrives in the content list as a ServletMappingType,
 * not wrapped in a JAXBElement.
 */
package atg.xml.javaee5.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A servlet-mapping: a servlet name and the URL pattern it serves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servlet-mappingType", propOrder = { "servletName", "urlPattern" })
@XmlRootElement(name = "servlet-mapping")
public class ServletMappingType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/web/ServletMappingType.java#2 $$Change: 651448 $";

  @XmlElement(name = "servlet-name", required = true)
  protected String servletName;
  // Only a single pattern fits this field.
  @XmlElement(name = "url-pattern", required = true)
  protected UrlPatternType urlPattern;
  @XmlAttribute
  protected java.lang.String id;

  public String getServletName() { return servletName; }
  public void setServletName(String pValue) { servletName = pValue; }

  public UrlPatternType getUrlPattern() { return urlPattern; }
  public void setUrlPattern(UrlPatternType pValue) { urlPattern = pValue; }
}
