/*
 * Maps the web element inside a module, and propOrder writes web-uri before context-root. Each
 * child type wraps its text together with an optional id attribute.
 */
package atg.xml.descriptors.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A web module: its web-uri in the EAR and its context-root.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webType", propOrder = { "webUri", "contextRoot" })
public class WebType
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/application/WebType.java#2 $$Change: 651448 $";

  // Null until it is set or until a web-uri element is read.
  @XmlElement(name = "web-uri")
  protected WebUriType webUri;
  // Null until it is set or until a context-root element is read.
  @XmlElement(name = "context-root")
  protected ContextRootType contextRoot;
  // An optional id attribute that JAXB reaches only through the field.
  @XmlAttribute
  protected String id;

  public WebUriType getWebUri() { return webUri; }
  public void setWebUri(WebUriType pValue) { webUri = pValue; }

  public ContextRootType getContextRoot() { return contextRoot; }
  public void setContextRoot(ContextRootType pValue) { contextRoot = pValue; }
}
