/*
 * Maps one context-param of a web.xml, writing its param-name, param-value and description
 * children in that order, plus an optional id. The root-element name lets WebApp's element
 * references pick it out of web-app's content. WebApp.getContextParam adds new ones before the
 * first filter or later-ranked element.
 */
package atg.xml.descriptors.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A context-param of a web application: name, value and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "paramName", "paramValue", "description" })
@XmlRootElement(name = "context-param")
public class ContextParamType
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/web/ContextParamType.java#2 $$Change: 651448 $";

  // Wraps the name text together with its own optional id.
  @XmlElement(name = "param-name")
  protected ParamNameType paramName;
  @XmlElement(name = "param-value")
  protected ParamValueType paramValue;
  // This is the web package's DescriptionType, not the application package's class of the same
  // simple name.
  protected DescriptionType description;
  // An optional id attribute, written only when non-null.
  @XmlAttribute
  protected String id;

  public ParamNameType getParamName() { return paramName; }
  public void setParamName(ParamNameType pValue) { paramName = pValue; }

  public ParamValueType getParamValue() { return paramValue; }
  public void setParamValue(ParamValueType pValue) { paramValue = pValue; }

  public DescriptionType getDescription() { return description; }
  public void setDescription(DescriptionType pValue) { description = pValue; }
}
