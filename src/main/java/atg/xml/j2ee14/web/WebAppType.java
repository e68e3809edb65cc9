package atg.xml.j2ee14.web;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of a web-app element (Servlet 2.4 schema): its elements in
 * document order; context-param, servlet-mapping and distributable as
 * objects, the others as DOM elements. The schema lets them come in any
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-appType")
public class WebAppType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/j2ee14/web/WebAppType.java#2 $$Change: 651448 $";

  @XmlElementRefs({
    @XmlElementRef(type = WebAppType.ContextParam.class),
    @XmlElementRef(type = WebAppType.ServletMapping.class),
    @XmlElementRef(type = WebAppType.Distributable.class)
  })
  @XmlAnyElement(lax = true)
  protected List<Object> descriptionAndDisplayNameAndIcon;

  @XmlAttribute(required = true)
  protected java.lang.String version;
  @XmlAttribute
  protected java.lang.String id;

  /** All the elements of the web application, in order (live list) */
  public List getDescriptionAndDisplayNameAndIcon()
  {
    if (descriptionAndDisplayNameAndIcon == null)
      descriptionAndDisplayNameAndIcon = new ArrayList<Object>();
    return descriptionAndDisplayNameAndIcon;
  }

  public java.lang.String getVersion() { return version; }
  public void setVersion(java.lang.String pValue) { version = pValue; }

  //-------------------------------------
  /** A context-param: name, value and descriptions */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "description", "paramName", "paramValue" })
  @XmlRootElement(name = "context-param")
  public static class ContextParam
  {
    @XmlAnyElement
    protected List<Object> description;
    @XmlElement(name = "param-name", required = true)
    protected String paramName;
    @XmlElement(name = "param-value", required = true)
    protected XsdStringType paramValue;
    @XmlAttribute
    protected java.lang.String id;

    public String getParamName() { return paramName; }
    public void setParamName(String pValue) { paramName = pValue; }

    public XsdStringType getParamValue() { return paramValue; }
    public void setParamValue(XsdStringType pValue) { paramValue = pValue; }
  }

  /** A servlet-mapping of the web application */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  @XmlRootElement(name = "servlet-mapping")
  public static class ServletMapping extends ServletMappingType
  {
  }

  /** The distributable marker */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  @XmlRootElement(name = "distributable")
  public static class Distributable
  {
    @XmlAttribute
    protected java.lang.String id;
  }
}
