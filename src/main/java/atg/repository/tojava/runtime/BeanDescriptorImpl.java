package atg.repository.tojava.runtime;

import atg.datamodel.DataModelException;

import java.beans.BeanDescriptor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Descriptor class for Java beans which have been passed through javaprep.
 */

public class BeanDescriptorImpl extends BeanDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/BeanDescriptorImpl.java#2 $$Change: 651448 $";
  
  /**
   *  Constructor.  attributeKeyValuePairs is a
   *    flat array of alternating keys and values for the
   *    bean's attributes.
   */

  public BeanDescriptorImpl(Class pBeanClass,
                            String pResourceBundleName,
			    String pDisplayName,
			    String pDisplayNameResource,
			    String pShortDescription,
			    String pShortDescriptionResource,
			    boolean pExpert,
			    boolean pHidden,
			    boolean pPreferred,
			    Object[] pAttributeKeyValuePairs)
  {
    super(pBeanClass);

    setExpert(pExpert);
    setHidden(pHidden);
    setPreferred(pPreferred);

    // Keys sit at even indexes and each value at the index after its key, so the array length must
    // be even. Each key must be a String, or the cast throws ClassCastException.
    for (int i = 0; i < pAttributeKeyValuePairs.length; i += 2) {
      setValue((String)pAttributeKeyValuePairs[i], pAttributeKeyValuePairs[i + 1]);
    }

    // Get the ResourceBundle.

    ResourceBundle rb = getResourceBundle(pResourceBundleName, pBeanClass);

    // Determine display name and short description,
    // possibly by localized resource lookups.
    
    setDisplayName(getResourceValue(rb, pBeanClass, pResourceBundleName,
      pDisplayNameResource, pDisplayName));
    
    // Either text falls back to the plain argument when no bundle was found or the key is missing,
    // so a missing resource never stops construction.
    setShortDescription(getResourceValue(rb, pBeanClass, pResourceBundleName,
      pShortDescriptionResource, pShortDescription));
  }

  /**
   *  Gets the ResourceBundle specified by pResourceBundleName
   */

  ResourceBundle
  getResourceBundle(String pResourceBundleName, Class pBeanClass)
  {
    if (pResourceBundleName == null)
      return null;

    // A missing bundle is only printed, not thrown. The null result makes getResourceValue return
    // the plain defaults.
    try {
      return ResourceBundle.getBundle(pResourceBundleName);
    }
    catch (MissingResourceException exc) {
      new DataModelException(
        Constants.NO_SUCH_RESOURCE_BUNDLE,
	 exc,
	 pResourceBundleName,
	 pBeanClass.getName()).printStackTrace();
      return null;
    }
  }
  
  /**
   *  Gets a resource value from the given ResourceBundle with the
   *     given resource name.  If the resource is missing, prints a
   *     stack trace and returns the default value.
   */
  

  String getResourceValue(ResourceBundle pBundle,
                          Class pBeanClass,
                          String pResourceBundleName,
			  String pResourceName,
			  String pDefaultValue)
  {
    if (pBundle == null)
      return pDefaultValue;
    
    try {
      String val = pBundle.getString(pResourceName);
      if (val != null)
        return val;
      else
        return pDefaultValue;
    }
    catch (MissingResourceException exc) {
      // A missing key is reported with the resource, bundle and class names, and then the default
      // is used.
      new DataModelException(
        Constants.NO_SUCH_RESOURCE,
	 exc,
	 pResourceName,
	 pResourceBundleName,
	 pBeanClass.getName()).printStackTrace();
      return pDefaultValue;
    }
  }
}
