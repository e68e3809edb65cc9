/*
 * Maps the empty distributable element, where only its presence and an optional id carry meaning.
 * Its root-element name lets WebApp recognise it in content, and WebApp.setDistributable clears
 * any existing one before adding a new one.
 */
package atg.xml.descriptors.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The distributable marker of a web application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "distributable")
public class DistributableType
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/web/DistributableType.java#2 $$Change: 651448 $";

  @XmlAttribute
  protected String id;
}
