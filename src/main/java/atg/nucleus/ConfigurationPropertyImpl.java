/*
 * Base class for the configuration property kinds. It derives the stored text, equality and
 * hashing from each subclass's toString. It also supplies localized error messages and a
 * filtered-component check that subclasses use while resolving.
 */
package atg.nucleus;

import atg.naming.NameResolver;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

public abstract class ConfigurationPropertyImpl
  implements ConfigurationProperty
{
  static final long serialVersionUID = -1340114929600824654L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationPropertyImpl.java#2 $$Change: 651448 $";

  static ResourceBundle sResourceBundle = null;

  /**
   * Loads the bundle on first use and, when arguments are given, formats the message with
   * MessageFormat; e.g. a pattern containing {0} with args {"/x/Y"} puts the name in place of {0}.
   */
  static String getResource(String pResource, Object pArgs[])
  {
    if (sResourceBundle == null)
      sResourceBundle =
        ResourceBundle.getBundle("atg.nucleus.NucleusResources",
                                 LangLicense.getLicensedDefault());
    if (sResourceBundle != null) {
      if (pArgs == null)
	return sResourceBundle.getString(pResource);
      else
	return MessageFormat.format(sResourceBundle.getString(pResource),
                                    pArgs);
    }
    else
      return pResource;
  }

  public void addToProperties(Properties pProperties, String pPropertyName)
  {
    pProperties.put(pPropertyName, toString());
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    // Comparing exact classes keeps two different subclasses that print the same text from being
    // equal.
    if (obj.getClass() != getClass())
      return false;
    return (toString().equals(obj.toString()));
  }

  public int hashCode ()
  {
    return toString().hashCode();
  }

  /**
   * Only a NucleusNameResolver can report filtered components; with any other resolver nothing
   * counts as filtered.
   */
  public boolean isFilteredComponent(String pComponentName, NameResolver pResolver) {
    if (pResolver instanceof NucleusNameResolver) {
      return ((NucleusNameResolver) pResolver).isFilteredComponent(pComponentName);
    }
    return false;
  }

}
