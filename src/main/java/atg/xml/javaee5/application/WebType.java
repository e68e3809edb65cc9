/*
 * Binds the web element of a module. Web-uri is the module's path as a PathType and context-root
 * is this package's String type. Both are required and are written in propOrder; id is the
 * optional attribute.
 */
package atg.xml.javaee5.application;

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
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/application/WebType.java#2 $$Change: 651448 $";

  @XmlElement(name = "web-uri", required = true)
  protected PathType webUri;
  // String is this package's token type, so getContextRoot().getValue() gives the root as text.
  @XmlElement(name = "context-root", required = true)
  protected String contextRoot;
  @XmlAttribute
  protected java.lang.String id;

  public PathType getWebUri() { return webUri; }
  public void setWebUri(PathType pValue) { webUri = pValue; }

  public String getContextRoot() { return contextRoot; }
  public void setContextRoot(String pValue) { contextRoot = pValue; }
}
