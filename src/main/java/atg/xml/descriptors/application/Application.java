package atg.xml.descriptors.application;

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
 * The application element of a J2EE 1.3 application.xml: display name,
 * description, modules; the other elements (icon, security-role) are
 * kept as they are.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "displayName", "description", "module", "any" })
@XmlRootElement(name = "application")
public class Application
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/application/Application.java#2 $$Change: 651448 $";

  @XmlElement(name = "display-name")
  protected DisplayNameType displayName;

  protected DescriptionType description;

  protected List<ModuleType> module;

  @XmlAnyElement
  protected List<Object> any;

  @XmlAttribute
  protected String id;

  public DisplayNameType getDisplayName() { return displayName; }
  public void setDisplayName(DisplayNameType pValue) { displayName = pValue; }

  public DescriptionType getDescription() { return description; }
  public void setDescription(DescriptionType pValue) { description = pValue; }

  /** The modules (live list) */
  public List getModule()
  {
    if (module == null) module = new ArrayList<ModuleType>();
    return module;
  }

  /** The other elements, as DOM elements (live list) */
  public List getAny()
  {
    if (any == null) any = new ArrayList<Object>();
    return any;
  }
}
