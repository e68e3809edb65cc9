/*
 * A registry that JAXB consults to learn the application.xml classes. Each create method calls a
 * constructor and returns an empty object whose fields are unset until filled.
 */
package atg.xml.descriptors.application;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the objects of a J2EE 1.3 application.xml.
 */
@XmlRegistry
public class ObjectFactory
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/application/ObjectFactory.java#2 $$Change: 651448 $";

  /**
   * A new Application starts with null lists, which getModule and getAny create on their first
   * call.
   */
  public Application createApplication() throws JAXBException { return new Application(); }
  public DisplayNameType createDisplayNameType() throws JAXBException { return new DisplayNameType(); }
  public DescriptionType createDescriptionType() throws JAXBException { return new DescriptionType(); }
  /**
   * A new ModuleType has none of connector, ejb, java or web set.
   */
  public ModuleType createModuleType() throws JAXBException { return new ModuleType(); }
  /**
   * A new WebType has null web-uri and context-root until they are set or read.
   */
  public WebType createWebType() throws JAXBException { return new WebType(); }
  public EjbType createEjbType() throws JAXBException { return new EjbType(); }
  public ConnectorType createConnectorType() throws JAXBException { return new ConnectorType(); }
  public ContextRootType createContextRootType() throws JAXBException { return new ContextRootType(); }
  public WebUriType createWebUriType() throws JAXBException { return new WebUriType(); }
}
