package atg.adapter.ldap;

import java.beans.PropertyEditor;
import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Vector;

/**
 * A property that can contain only one of a finite list of values. An example
 * is a property like favoriteColor, that contains a string, but whose only
 * allowed values are "blue", "red", and "green".
 * <p>
 * The 'datatype' attribute of an enum property descriptor must be 'enumerated'.
 * <pre>
 *           &lt;property name="favoriteColor" 
 *             datatype="enumerated" queryable="false">
 *             &lt;attribute&gt;atgFavoriteColor</attribute>
 *             &lt;attribute&gt;atgTeamColor</attribute>
 *             &lt;attribute&gt;atgWeeklyColor</attribute>
 *             &lt;attribute&gt;atgMonthlyColor</attribute>
 *             &lt;options&gt;
 *               &lt;option&gt;blue</option>
 *               &lt;option&gt;red</option>
 *               &lt;option&gt;green</option>
 *             </options>
 *           </property>
 *
 * </pre>
 *
 */

public class LDAPEnumeratedPropertyDescriptor
extends LDAPPropertyDescriptor
{
  static final long serialVersionUID = -5528756587277429665L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPEnumeratedPropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * The list of legal values.
   */
  Vector mOptions = new Vector();


  /**
   * String array version of mOptions
   */
  String[] mOptionsArray = null;

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Adds the specified option to the list of legal values.
   */
  public synchronized void addOption (String pOption)
  {
    // Duplicates are ignored. Any change resets the cached array so getOptions rebuilds it.
    if (!mOptions.contains(pOption)) {
      mOptions.addElement(pOption);
      mOptionsArray = null;
    }
  }


  /**
   * Removes the specified values from the list of legal values.
   */
  public synchronized void removeOption (String pOption)
  {
    if (mOptions.removeElement(pOption)) {
      mOptionsArray = null;
    }
  }


  /**
   * Return the array of Options defined for this property.
   */
  public String[] getOptions ()
  {
    synchronized (this) {
      int size;

      if (mOptionsArray == null) {
        // With no options the array stays null, so getOptions returns null, not an empty array.
        if ((size = mOptions.size()) > 0) {
          mOptionsArray = new String[size];
          mOptions.copyInto(mOptionsArray);
        }
      }
    }

    // The same array instance goes to every caller until the options next change.
    return mOptionsArray;

  } //-- LDAPEnumeratedPropertyDescriptor.getOptions()


  /**
   * Returns true if the specified option is valid for this enumeration.
   */
  public boolean isValidOption (String pOption)
  {
    return mOptions.contains(pOption);
  }


  //-------------------------------------
  // PropertyDescriptor methods
  //-------------------------------------

  /**
   * Verifies the if the given object is legal value for this property.
   *
   * @param pPropertyValue - the object to verify,
   * @return true if the value is legal, false otherwise
   */
  public boolean isValidValue (Object pPropertyValue)
  {
    // Null is never valid, whatever the options.
    if (pPropertyValue == null)
      return false;

    if (!super.isValidValue(pPropertyValue))
      return false;

    // A single value must be a String or the cast throws ClassCastException. A multi-valued value
    // is read as an array: each element must be a non-null listed option, and an empty array is
    // valid.
    if (!isMultiValued())
      return isValidOption((String) pPropertyValue);

    int length = Array.getLength(pPropertyValue);

    for (int i = 0; i < length; i++) {
      Object element = Array.get(pPropertyValue, i);

      if (element == null)
        return false;

      if (!isValidOption((String) element))
        return false;
    }

    return true;

  } //-- LDAPEnumeratedPropertyDesscription.isValidValue()

  //-------------------------------------
  /**
   * Return the PropertyEditor for this property
   * @return PropertyEditor or null if none
   */
  public PropertyEditor createPropertyEditor ()
  {
    // The editor receives the options array as it is now; later addOption or removeOption calls
    // build a new array, so an editor made earlier keeps the old list.
    return new LDAPEnumeratedPropertyEditor(getOptions());
  }


  //-------------------------------------
  /**
   * Return the PropertyEditor for the given locale
   * @return PropertyEditor or null if none
   */
  public PropertyEditor createLocalePropertyEditor (Locale pLocale)
  {
    // XXX: need to implement locale-dependent property editor
    return createPropertyEditor();
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  public LDAPEnumeratedPropertyDescriptor 
    (String pPropertyName, Datatype pDatatype, boolean pMultiValued)
  {
      super(pPropertyName, pDatatype, pMultiValued);
  }

} //-- LDAPEnumeratedPropertyDescriptor
