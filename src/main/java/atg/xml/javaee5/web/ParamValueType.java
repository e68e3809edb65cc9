/*
 * Binds a parameter element such as context-param. Leading child elements are kept in description
 * as raw elements, then param-name is held as this package's String and param-value as an
 * XsdStringType. JAXB writes them in that order per propOrder, and ObjectFactory wraps the whole
 * as a context-param of a web-app.
 */
package atg.xml.javaee5.web;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameter (context-param, init-param): name, value and descriptions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param-valueType", propOrder = { "description", "paramName", "paramValue" })
public class ParamValueType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/web/ParamValueType.java#2 $$Change: 651448 $";

  // Without lax, JAXB keeps each of these children as a DOM Element rather than a bound object.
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
