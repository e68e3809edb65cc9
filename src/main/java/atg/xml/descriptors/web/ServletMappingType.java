/*
 * Maps a servlet-mapping, writing servlet-name and then url-pattern, plus an optional id. The
 * root-element name lets WebApp pick it out of web-app's content, and getServletMapping exposes it
 * there as a live view that adds before session-config and later elements.
 */
package atg.xml.descriptors.web;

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
@XmlType(name = "", propOrder = { "servletName", "urlPattern" })
@XmlRootElement(name = "servlet-mapping")
public class ServletMappingType
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/web/ServletMappingType.java#2 $$Change: 651448 $";

  // A plain string, so the servlet-name element carries no id attribute here, unlike url-pattern.
  @XmlElement(name = "servlet-name")
  protected String servletName;
  // Wraps the pattern text together with its own optional id.
  @XmlElement(name = "url-pattern")
  protected UrlPatternType urlPattern;
  @XmlAttribute
  protected String id;

  public String getServletName() { return servletName; }
  public void setServletName(String pValue) { servletName = pValue; }

  public UrlPatternType getUrlPattern() { return urlPattern; }
  public void setUrlPattern(UrlPatternType pValue) { urlPattern = pValue; }
}
