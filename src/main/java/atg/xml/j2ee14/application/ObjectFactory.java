/*
 * Registry JAXB reads to learn the classes of this package. Each create method returns a new empty
 * instance whose fields start null and whose lists are made only on first access.
 */
package atg.xml.j2ee14.application;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the objects of a J2EE 1.4 application.xml.
 */
@XmlRegistry
public class ObjectFactory
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/j2ee14/application/ObjectFactory.java#2 $$Change: 651448 $";

  public Application createApplication() throws JAXBException { return new Application(); }
  public DisplayNameType createDisplayNameType() throws JAXBException { return new DisplayNameType(); }
  public DescriptionType createDescriptionType() throws JAXBException { return new DescriptionType(); }
  public ModuleType createModuleType() throws JAXBException { return new ModuleType(); }
  public WebType createWebType() throws JAXBException { return new WebType(); }
  public PathType createPathType() throws JAXBException { return new PathType(); }
  /**
   * Returns this package's own String content class, not java.lang.String, because the package
   * class shadows the standard one here.
   */
  public String createString() throws JAXBException { return new String(); }
}
