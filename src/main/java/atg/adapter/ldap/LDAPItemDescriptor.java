package atg.adapter.ldap;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.repository.RepositoryException;

import java.lang.reflect.Array;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

/**
 * The item descriptor of an LDAPRepository: maps the properties of an
 * item type to the attributes of its directory entries, names the
 * object classes its entries carry, and says where new entries are
 * created (parent DN and RDN property).
 * <P>
 * Repository ids are the DNs of the entries. The id property is
 * written to the directory only if it has an LDAP attribute
 * (<code>in-ldap="true"</code> in the template).
 *
 */

public class LDAPItemDescriptor
extends atg.repository.ItemDescriptorImpl
{
  static final long serialVersionUID = 3301437812466907155L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPItemDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------

  /** The converter between attribute strings and property values */
  public static final DynamicPropertyConverter CONVERTER =
    DynamicPropertyConverterImpl.CONVERTER;

  /** A descriptor of type String, for converting values to strings */
  public static final DynamicPropertyDescriptor STRING_PROPERTY_DESCRIPTOR =
    new DynamicPropertyDescriptor();

  /** A descriptor of type Boolean, for converting values to booleans */
  public static final DynamicPropertyDescriptor BOOLEAN_PROPERTY_DESCRIPTOR =
    new DynamicPropertyDescriptor();

  static {
    STRING_PROPERTY_DESCRIPTOR.setPropertyType(String.class);
    BOOLEAN_PROPERTY_DESCRIPTOR.setPropertyType(Boolean.class);
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /** name of the id property */
  String mIdPropertyName = "id";

  public String getIdPropertyName () { return mIdPropertyName; }
  public void setIdPropertyName (String pIdPropertyName)
  { mIdPropertyName = StringUtils.toLowerCase(pIdPropertyName); }

  /** true if the id is also kept in an attribute of the entry */
  boolean mIdAttribute = false;

  public boolean hasIdAttribute () { return mIdAttribute; }
  public void setIdAttribute (boolean pIdAttribute) { mIdAttribute = pIdAttribute; }

  /** the object classes of this item type's entries */
  String[] mObjectClasses;

  public String[] getObjectClasses () { return mObjectClasses; }
  public void setObjectClasses (String[] pObjectClasses) { mObjectClasses = pObjectClasses; }

  /** name of the property that holds the object classes */
  String mObjectClassesPropertyName = "objectclass";

  public String getObjectClassesPropertyName () { return mObjectClassesPropertyName; }
  public void setObjectClassesPropertyName (String pName)
  { mObjectClassesPropertyName = StringUtils.toLowerCase(pName); }

  /** DN under which new items are created */
  String mNewItemsParentDN;

  public String getNewItemsParentDN () { return mNewItemsParentDN; }
  public void setNewItemsParentDN (String pDN) { mNewItemsParentDN = pDN; }

  /** property whose value makes the RDN of new items */
  String mNewItemsRDNProperty;

  public String getNewItemsRDNProperty () { return mNewItemsRDNProperty; }
  public void setNewItemsRDNProperty (String pName)
  { mNewItemsRDNProperty = (pName == null) ? null : StringUtils.toLowerCase(pName); }

  //-------------------------------------
  /**
   * Returns the default values of the properties that have one, keyed
   * by property name.
   */
  public Hashtable getDefaultPropertyValues ()
  {
    Hashtable values = new Hashtable();
    DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (pds[i] instanceof LDAPPropertyDescriptor) {
        Object value = ((LDAPPropertyDescriptor) pds[i]).getDefaultValue();
        if (value != null)
          values.put(pds[i].getName(), value);
      }
    }
    return values;
  }

  //-------------------------------------
  /**
   * Looks a property up by its lowercased name, as property descriptors
   * store their names lowercased.
   */
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
  {
    return super.getPropertyDescriptor(StringUtils.toLowerCase(pPropertyName));
  }

  public boolean hasProperty (String pPropertyName)
  {
    return super.hasProperty(StringUtils.toLowerCase(pPropertyName));
  }

  //-------------------------------------
  /**
   * Returns the LDAP attribute name of a property: the configured
   * ldap-name, or the property name itself.
   */
  public String getAttributeName (String pPropertyName)
  {
    DynamicPropertyDescriptor pd = getPropertyDescriptor(pPropertyName);
    if (pd instanceof LDAPPropertyDescriptor) {
      String name = ((LDAPPropertyDescriptor) pd).getAttributeName();
      if (name != null)
        return name;
    }
    return pPropertyName;
  }

  //-------------------------------------
  /**
   * Converts a directory attribute to the value of the named property.
   * A missing attribute gives the property's default value.
   */
  public Object getPropertyValue (String pPropertyName, Attribute pAttribute)
    throws RepositoryException
  {
    DynamicPropertyDescriptor pd = getPropertyDescriptor(pPropertyName);
    if (!(pd instanceof LDAPPropertyDescriptor))
      throw new RepositoryException(Utils.formatResourceString("invalidLDAPPropertyName",
                                                               pPropertyName));
    LDAPPropertyDescriptor lpd = (LDAPPropertyDescriptor) pd;
    if (pAttribute == null || pAttribute.size() == 0)
      return lpd.getDefaultValue();

    Class type = (lpd.getDatatype() == null) ? String.class : lpd.getDatatype().getJavaClass();
    try {
      if (!lpd.isMultiValued())
        return toPropertyValue(type, pAttribute.get(0));
      Object array = Array.newInstance(type, pAttribute.size());
      for (int i = 0; i < pAttribute.size(); i++)
        Array.set(array, i, toPropertyValue(type, pAttribute.get(i)));
      return array;
    }
    catch (NamingException e) {
      throw new RepositoryException(Utils.formatResourceString("cantGetAttributeValue",
                                                               pPropertyName, getItemDescriptorName(),
                                                               e.toString()), e);
    }
    catch (IllegalArgumentException e) {
      throw new RepositoryException(Utils.formatResourceString("cantGetAttributeValue",
                                                               pPropertyName, getItemDescriptorName(),
                                                               e.toString()), e);
    }
  }

  /**
   * Converts one attribute value; dates are kept as milliseconds, and the
   * bytes JNDI returns for binary attributes (such as userPassword) are read
   * as UTF-8 text for a string property.
   */
  static Object toPropertyValue (Class pType, Object pValue)
  {
    if (pValue instanceof byte[] && pType == String.class)
      return new String((byte[]) pValue, java.nio.charset.StandardCharsets.UTF_8);
    if (pValue instanceof String && java.util.Date.class.isAssignableFrom(pType))
      pValue = Long.valueOf((String) pValue);
    return CONVERTER.convertValue(pType, pValue);
  }

  /** Converts one property value to the string (or bytes) stored in the directory. */
  static Object toAttributeValue (Object pValue)
  {
    if (pValue instanceof byte[])
      return pValue;
    if (pValue instanceof java.util.Date)
      return String.valueOf(((java.util.Date) pValue).getTime());
    return CONVERTER.convertValue(STRING_PROPERTY_DESCRIPTOR, pValue);
  }

  //-------------------------------------
  /**
   * Creates the directory attribute holding a property value; arrays
   * and collections give one attribute value per element.
   */
  public Attribute createAttribute (String pPropertyName, Object pValue)
  {
    Attribute attribute = new BasicAttribute(getAttributeName(pPropertyName));
    if (pValue instanceof java.util.Collection)
      pValue = ((java.util.Collection) pValue).toArray();
    if (pValue != null && pValue.getClass().isArray() && !(pValue instanceof byte[])) {
      for (int i = 0; i < Array.getLength(pValue); i++)
        attribute.add(toAttributeValue(Array.get(pValue, i)));
    }
    else if (pValue != null)
      attribute.add(toAttributeValue(pValue));
    return attribute;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a new item descriptor of the given repository.
   */
  public LDAPItemDescriptor (String pName, LDAPRepository pRepository)
  {
    super(pRepository);
    setItemDescriptorName(pName);
  }

  /**
   * Creates a new item descriptor that starts with the settings and
   * properties of pParent.
   */
  public LDAPItemDescriptor (String pName, LDAPRepository pRepository,
                             LDAPItemDescriptor pParent)
    throws RepositoryException
  {
    this(pName, pRepository);
    if (pParent == null)
      return;
    mIdPropertyName = pParent.mIdPropertyName;
    mIdAttribute = pParent.mIdAttribute;
    mObjectClasses = pParent.mObjectClasses;
    mObjectClassesPropertyName = pParent.mObjectClassesPropertyName;
    mNewItemsParentDN = pParent.mNewItemsParentDN;
    mNewItemsRDNProperty = pParent.mNewItemsRDNProperty;
    setItemDisplayNameProperty(pParent.getItemDisplayNameProperty());
    DynamicPropertyDescriptor[] pds = pParent.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (pds[i] instanceof LDAPPropertyDescriptor)
        addPropertyDescriptor((LDAPPropertyDescriptor)
                              ((LDAPPropertyDescriptor) pds[i]).clone());
    }
  }

} //-- LDAPItemDescriptor
