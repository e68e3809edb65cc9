/*
 * Describes one entry of Application's module list. JAXB fills whichever of connector, ejb, java
 * or web appears, plus alt-dd, working through the fields directly. Nothing here checks that only
 * one kind is set, and on output each non-null field is written in propOrder order.
 */
package atg.xml.descriptors.application;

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
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/application/ModuleType.java#2 $$Change: 651448 $";

  protected ConnectorType connector;
  protected EjbType ejb;
  // A plain string, so the java element carries no id attribute, unlike the connector, ejb and web
  // wrappers; it maps to the element named java.
  protected String java;
  protected WebType web;
  // Maps the alt-dd element; null means the element is absent.
  @XmlElement(name = "alt-dd")
  protected String altDd;
  // Reached by JAXB only through the field itself.
  @XmlAttribute
  protected String id;

  public ConnectorType getConnector() { return connector; }
  public void setConnector(ConnectorType pValue) { connector = pValue; }

  public EjbType getEjb() { return ejb; }
  public void setEjb(EjbType pValue) { ejb = pValue; }

  public String getJava() { return java; }
  public void setJava(String pValue) { java = pValue; }

  public WebType getWeb() { return web; }
  public void setWeb(WebType pValue) { web = pValue; }

  public String getAltDd() { return altDd; }
  public void setAltDd(String pValue) { altDd = pValue; }
}
