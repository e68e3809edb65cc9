/*
 * Builds a java.beans PropertyDescriptor whose flags and attributes come straight from the
 * arguments and whose display name and short description come from a resource bundle when one can
 * be used. The constructor lets the superclass resolve the property, copies the flags and
 * attribute pairs, then loads the bundle once and looks up both strings in it. Any missing bundle
 * or key is reported by printing a DataModelException stack trace, and the literal default is used
 * so construction still succeeds.
 */
package atg.repository.tojava.runtime;

import atg.datamodel.DataModelException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 ** This class extends PropertyDescriptor to add resource bundle-aware behavior.
 **/
public class PropertyDescriptorImpl
  extends PropertyDescriptor
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/PropertyDescriptorImpl.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  /**
   *  Constructs one of these bad boys.
   **/
  public PropertyDescriptorImpl
    (String    pPropertyName,
     Class     pBeanClass,
     String    pResourceBundleName,
     String    pDisplayName,
     String    pDisplayNameResource,
     String    pShortDescription,
     String    pShortDescriptionResource,
     boolean   pExpert,
     boolean   pHidden,
     boolean   pPreferred,
     Class     pPropertyEditorClass,
     boolean   pBound,
     boolean   pConstrained,
     Object [] pAttributeKeyValuePairs)
    throws IntrospectionException
  {
    // The superclass locates the property's accessor methods on pBeanClass by name and throws
    // IntrospectionException if it cannot.
    super (pPropertyName, pBeanClass);

    setExpert               (pExpert);
    setHidden               (pHidden);
    setPreferred            (pPreferred);
    setPropertyEditorClass  (pPropertyEditorClass);
    setBound                (pBound);
    setConstrained          (pConstrained);

    // Attributes arrive flattened as key, value, key, value; for example {"a", x, "b", y} sets
    // attribute a to x and b to y. Keys at even indices must be Strings.
    for (int i = 0; i < pAttributeKeyValuePairs.length; i += 2)
    {
      setValue ((String) pAttributeKeyValuePairs [i],
                pAttributeKeyValuePairs [i+1]);
    }

    // Loaded once and shared by both lookups below; null when no bundle name is given or loading
    // fails, which makes both lookups return their defaults.
    ResourceBundle rb =
      getResourceBundle (pResourceBundleName, pBeanClass, pPropertyName);

    // Display name is the bundle value under pDisplayNameResource, or pDisplayName when there is
    // no bundle or no such key.
    setDisplayName (getResourceValue (rb,
                                      pBeanClass,
                                      pPropertyName,
                                      pResourceBundleName,
                                      pDisplayNameResource,
                                      pDisplayName));

    setShortDescription (getResourceValue (rb,
                                           pBeanClass,
                                           pPropertyName,
                                           pResourceBundleName,
                                           pShortDescriptionResource,
                                           pShortDescription));
  }

  //------------------------------------------------------------------------------
  /**
   *  Loads the appropriate resource bundle, creating the appropriate warning
   *  if something goes wrong.
   **/
  ResourceBundle getResourceBundle (String pResourceBundleName,
                                    Class  pBeanClass,
                                    String pPropertyName)
  {
    // No bundle name means no localization rather than an error.
    if (pResourceBundleName == null)
      return null;

    try
    {
      return ResourceBundle.getBundle (pResourceBundleName);
    }
    catch (MissingResourceException exc)
    {
      DataModelException dme =
        new DataModelException (Constants.NO_SUCH_RESOURCE_BUNDLE_FOR_PROPERTY,
                                exc,
                                pResourceBundleName,
                                pPropertyName,
                                pBeanClass.getName ());
      // The failure is only printed; returning null lets the constructor continue with default
      // strings.
      dme.printStackTrace ();
      return null;
    }
  }

  //------------------------------------------------------------------------------
  /**
   *  Retrieve the appropriate resource value from the pBundle ResourceBundle,
   *  using pResourceName.  Generate a meaningful warning if anything goes wrong.
   **/
  String getResourceValue (ResourceBundle pBundle,
                           Class          pBeanClass,
                           String         pPropertyName,
                           String         pResourceBundleName,
                           String         pResourceName,
                           String         pDefaultValue)
  {
    // Without a bundle the literal default is used unchanged.
    if (pBundle == null)
      return pDefaultValue;

    try
    {
      String val = pBundle.getString (pResourceName);

      // A null lookup result also falls back to the default.
      if (val != null)
        return val;
      else
        return pDefaultValue;
    }
    catch (MissingResourceException exc)
    {
      // A missing key is reported with the resource name, bundle name, property and bean class,
      // then the default is returned so one absent entry does not stop construction.
      DataModelException dme =
        new DataModelException (Constants.NO_SUCH_RESOURCE_FOR_PROPERTY,
                                exc,
                                pResourceName,
                                pResourceBundleName,
                                pPropertyName,
                                pBeanClass.getName ());
      dme.printStackTrace ();
      return pDefaultValue;
    }
  }
}
