package atg.xml.javaee5.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The application element of a Java EE 5 application.xml: descriptions,
 * display names, modules; the other elements (icon, security-role,
 * library-directory) are kept as they are.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = { "description", "displayName", "module", "any" })

public class ApplicationType
{
  public static final java.lang.String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/javaee5/application/ApplicationType.java#2 $$Change: 651448 $";

  protected List<DescriptionType> description;
  @XmlElement(name = "display-name")
  protected List<DisplayNameType> displayName;
  @XmlElement(required = true)
  protected List<ModuleType> module;
  @XmlAnyElement
  protected List<Object> any;
  @XmlAttribute(required = true)
  protected java.lang.String version;
  @XmlAttribute
  protected java.lang.String id;

  /** The descriptions (live list) */
  public List getDescription()
  {
    if (description == null) description = new ArrayList<DescriptionType>();
    return description;
  }

  /** The display names (live list) */
  public List getDisplayName()
  {
    if (displayName == null) displayName = new ArrayList<DisplayNameType>();
    return displayName;
  }

  /** The modules (live list) */
  public List getModule()
  {
    if (module == null) module = new ArrayList<ModuleType>();
    return module;
  }

  public java.lang.String getVersion() { return version; }
  public void setVersion(java.lang.String pValue) { version = pValue; }
}
