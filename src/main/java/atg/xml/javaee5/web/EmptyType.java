/*
 * Binds an element with no content, such as distributable. Only its optional id attribute is kept,
 * and with no accessors that attribute is reached only through JAXB's field access.
 */
package atg.xml.javaee5.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An element with no content (such as distributable).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "emptyType")
public class EmptyType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/web/EmptyType.java#2 $$Change: 651448 $";

  @XmlAttribute
  protected java.lang.String id;
}
