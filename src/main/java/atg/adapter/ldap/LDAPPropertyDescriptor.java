package atg.adapter.ldap;

import atg.core.util.StringUtils;

import java.lang.reflect.Array;

/**
 * An LDAPPropertyDescriptor contains all the information
 * about a property value that is represented in a LDAPItemDescriptor.
 * Each LDAPRepositoryItem reads and writes values based on this information.
 * See the documentation for the atg.repository package for more
 * details on property descriptors.
 *
 **/

// Note: This class is serializable.  Any version changes
// should maintain backwards serialization compatibility.

public class LDAPPropertyDescriptor
  extends atg.repository.RepositoryPropertyDescriptor
  implements Cloneable {

  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPPropertyDescriptor.java#2 $$Change: 651448 $";


//-------------------------------------
// Properties
//-------------------------------------

  //-------------------------------------
  //  Datatype - datatype, value is in Datatype object
  //-------------------------------------

  /** datatype */
  Datatype mDatatype;

  /** Accessor */
  public Datatype getDatatype ()
    { return mDatatype; }
  /** Modifier */
  public synchronized void setDatatype (Datatype pDatatype)
  {
    // Changing the datatype recomputes the property type, so isValidValue checks against the new
    // class.
    mDatatype = pDatatype;
    updatePropertyType();
  }


  //-------------------------------------
  //  Attribute Name - name of the LDAP attribute, e.g. "samAccountName"
  //-------------------------------------

  /** attribute name */
  String mAttributeName;

  /** Accessor */
  public String getAttributeName ()
    { return mAttributeName; }
  /** Modifier */
  public void setAttributeName (String pAttributeName)
  { mAttributeName = pAttributeName; }


  //-------------------------------------
  //  Multi-Valued - true if the property stores multiple objects
  //  This value is set to false by default.
  //-------------------------------------

  /** multi-valued */
  boolean mMultiValued = false;

  /** Modifier */
  public synchronized void setMultiValued (boolean pMultiValued)
  {
    // Toggling this switches the property type between the element class and its array class.
    mMultiValued = pMultiValued;
    updatePropertyType();
  }


  //-------------------------------------
  //  Default Value String - where the String format of the default
  //  value is stored.
  //-------------------------------------

  /** default value string */
  String mDefaultValueString;

  /** Accessor */
  public String getDefaultValueString ()
    { return mDefaultValueString; }
  /** Modifier */
  public void setDefaultValueString (String pDefaultValueString)
       throws IllegalArgumentException
  {
    // a null string clears the default value
    if (pDefaultValueString == null) 
      updateDefaultValue(null, null);
    else {
      // The string is converted with this descriptor's own type, and then the typed value and its
      // String form are stored together. A null string clears both.
      Object defaultValue = LDAPItemDescriptor.CONVERTER.convertValue(this, pDefaultValueString);
      updateDefaultValue(defaultValue, pDefaultValueString);
    }
  }

  /**
   * Stores the default value together with its String form.
   */
  synchronized void updateDefaultValue(Object pDefaultValue,
                                       String pDefaultValueString)
  {
    // This calls super.setDefaultValue directly, so it skips this class's override, which would
    // validate and convert back to a string again.
    super.setDefaultValue(pDefaultValue);
    mDefaultValueString = pDefaultValueString;    
  }


  //-------------------------------------
  // Validator
  //-------------------------------------

  public boolean isValidValue(Object pPropertyValue)
  {
    // Null is valid
    if (pPropertyValue == null) return true;
    // The check uses the runtime class. For a multi-valued String property, a String[] passes but
    // a single String fails.
    return getPropertyType().isAssignableFrom(pPropertyValue.getClass());
  }


//-------------------------------------
// Methods
//-------------------------------------



  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Creates a new LDAPPropertyDescriptor
   * @param pPropertyName the property name
   * @param pDatatype the Datatype for this property; the
   *   PropertyType of this LDAPPropertyDescriptor is set based
   *   on the class of this Datatype
   * @param pMultiValued true if there is an array of objects;
   *   false otherwise
   **/

  public LDAPPropertyDescriptor(String pPropertyName, Datatype pDatatype,
                                boolean pMultiValued) {
    // Fields are set directly, and the property type is computed once from both of them.
    super(pPropertyName);
    mDatatype = pDatatype;
    mMultiValued = pMultiValued;
    updatePropertyType();
  }


  //-------------------------------------
  // Utilities
  //-------------------------------------

  /**
   * Updates the property type to be in-line with
   * the datatype and multi-valued properties.
   **/

  synchronized void updatePropertyType() {
    // With no datatype, the property type is cleared.
    if (mDatatype == null) {
      setPropertyType(null);
      return;
    }
    Class type = mDatatype.getJavaClass();
    // This gives the array class of the element type, for example String becomes String[].
    if (mMultiValued) type = Array.newInstance(type, 0).getClass();
    setPropertyType(type);
  }



  //-------------------------------------
  // RepositoryPropertyDescriptor Methods
  //-------------------------------------

  public boolean isMultiValued() {
    return mMultiValued;
  }

  //-------------------------------------
  // DynamicPropertyDescriptor Methods
  //-------------------------------------

  // Let's re-use the string converter (LDAPItemDescriptor.CONVERTER)
  // via LDAPItemDescriptor
  public void setDefaultValue (Object pDefaultValue)
       throws IllegalArgumentException
  {
    // Invalid values are rejected before anything is stored, so the typed default and its string
    // form never disagree.
    if (!isValidValue(pDefaultValue))
        throw new IllegalArgumentException
          (Utils.formatResourceString
           ("invalidDefaultValue",
            pDefaultValue == null ?
            "null" :
            pDefaultValue.toString(),
            getName()));
    if (pDefaultValue == null) {
      updateDefaultValue(null, null);
      return;
    }
    // The String form is produced by the shared converter, so getDefaultValueString stays in step
    // with the typed default.
    String defaultValueString = (String)
      LDAPItemDescriptor.CONVERTER.convertValue
      (LDAPItemDescriptor.STRING_PROPERTY_DESCRIPTOR, pDefaultValue);
    updateDefaultValue(pDefaultValue, defaultValueString);
  }


  //-------------------------------------
  /**
   * Sets the name; this lowercases the string
   * before storing it.
   *
   **/

  public void setName(String pName)
  {
    // Names are stored lowercased to match the lowercased lookups in LDAPMutableItem.
    super.setName(StringUtils.toLowerCase(pName));
  }

  //-------------------------------------
  /**
   * Returns a clone of this LDAPPropertyDescriptor
   *
   **/

  public Object clone()
  {
    // Null is returned only if the superclass refuses to clone.
    try { return super.clone(); } catch (CloneNotSupportedException e) {}
    return null;
  }

  //-------------------------------------
  // Serialization
  //-------------------------------------

  static final long serialVersionUID = 4876527214258598748L;

}
