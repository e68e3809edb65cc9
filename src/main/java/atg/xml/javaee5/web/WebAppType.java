package atg.xml.javaee5.web;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of a web-app element (Servlet 2.5 schema): its elements in
 * document order; context-param and distributable as JAXBElements,
 * servlet-mapping as ServletMappingType, the others as DOM elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-appType")
public class WebAppType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/web/WebAppType.java#2 $$Change: 651448 $";

  @XmlElementRefs({
    @XmlElementRef(name = "context-param", namespace = ObjectFactory.NAMESPACE, type = JAXBElement.class),
    @XmlElementRef(name = "distributable", namespace = ObjectFactory.NAMESPACE, type = JAXBElement.class),
    @XmlElementRef(type = ServletMappingType.class)
  })
  @XmlAnyElement(lax = true)
  protected List<Object> descriptionAndDisplayNameAndIcon;

  @XmlAttribute(required = true)
  protected java.lang.String version;
  @XmlAttribute(name = "metadata-complete")
  protected Boolean metadataComplete;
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
}
