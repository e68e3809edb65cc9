/*
 * Holds one module element of application.xml. JAXB fills the field of each child present among
 * connector, ejb, java and web, and leaves absent ones null. A caller tells the module's kind by
 * which of those fields is non-null. An optional alt-dd path and an id attribute ride along.
 */
package atg.xml.j2ee14.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A module of an application: one of connector, ejb, java or web, and an
 * optional alt-dd.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleType", propOrder = { "connector", "ejb", "java", "web", "altDd" })
public class ModuleType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/j2ee14/application/ModuleType.java#2 $$Change: 651448 $";

  // Connector, ejb and java modules are bare paths, while web needs its own type to carry both the
  // URI and the context root.
  protected PathType connector;
  protected PathType ejb;
  protected PathType java;
  protected WebType web;
  // The hyphenated XML name has to be given explicitly because it cannot be derived from the Java
  // field name.
  @XmlElement(name = "alt-dd")
  protected PathType altDd;
  @XmlAttribute
  protected java.lang.String id;

  public PathType getConnector() { return connector; }
  public void setConnector(PathType pValue) { connector = pValue; }

  public PathType getEjb() { return ejb; }
  public void setEjb(PathType pValue) { ejb = pValue; }

  public PathType getJava() { return java; }
  public void setJava(PathType pValue) { java = pValue; }

  public WebType getWeb() { return web; }
  public void setWeb(WebType pValue) { web = pValue; }

  public PathType getAltDd() { return altDd; }
  public void setAltDd(PathType pValue) { altDd = pValue; }
}
