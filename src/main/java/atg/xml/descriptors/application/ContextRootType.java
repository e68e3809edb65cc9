/*
 * Holds the text of the context-root element, which WebType writes after web-uri, along with an
 * optional id attribute. Because access is by field, JAXB fills both fields directly.
 */
package atg.xml.descriptors.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The context-root of a web module.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContextRootType")
public class ContextRootType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/application/ContextRootType.java#2 $$Change: 651448 $";

  /**
   * The element's text, stored as given with no trimming or checking.
   */
  @XmlValue
  protected java.lang.String value;

  /**
   * The attribute name defaults to the field name, id, and a null value leaves the attribute out
   * of the output.
   */
  @XmlAttribute
  protected java.lang.String id;

  public java.lang.String getValue() { return value; }
  public void setValue(java.lang.String pValue) { value = pValue; }

  public java.lang.String getId() { return id; }
  public void setId(java.lang.String pId) { id = pId; }
}
