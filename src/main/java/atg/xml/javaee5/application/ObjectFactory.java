/*
 * Registry from which JAXB learns how to build the application.xml types. Each create method
 * returns a new empty object. createApplication wraps an ApplicationType in a JAXBElement named
 * application, since ApplicationType has no @XmlRootElement of its own.
 */
package atg.xml.javaee5.application;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Makes the objects of a Java EE 5 application.xml; its document element
 * is a JAXBElement holding an ApplicationType.
 */
@XmlRegistry
public class ObjectFactory
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/application/ObjectFactory.java#2 $$Change: 651448 $";

  public static final java.lang.String NAMESPACE = "http://java.sun.com/xml/ns/javaee";

  static final QName _Application_QNAME = new QName(NAMESPACE, "application");

  public ApplicationType createApplicationType() { return new ApplicationType(); }
  public DisplayNameType createDisplayNameType() { return new DisplayNameType(); }
  public DescriptionType createDescriptionType() { return new DescriptionType(); }
  public ModuleType createModuleType() { return new ModuleType(); }
  public WebType createWebType() { return new WebType(); }
  public PathType createPathType() { return new PathType(); }
  /**
   * Returns this package's String type, not java.lang.String.
   */
  public String createString() { return new String(); }

  /** The application document element */
  @XmlElementDecl(namespace = NAMESPACE, name = "application")
  public JAXBElement<ApplicationType> createApplication(ApplicationType pValue)
  {
    // The null scope makes application a global element rather than one local to another type.
    return new JAXBElement<ApplicationType>(_Application_QNAME, ApplicationType.class, null, pValue);
  }
}
