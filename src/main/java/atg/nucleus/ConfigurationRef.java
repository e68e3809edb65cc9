/*
 * Refers to one component by name and resolves it through the given resolver. If the name can't be
 * resolved it fails with a localized message, unless the resolver reports that component as
 * filtered, in which case null is returned. The name alone serves as its text form, equality and
 * hash.
 */
package atg.nucleus;

import atg.naming.NameResolver;

public class ConfigurationRef
  extends ConfigurationPropertyImpl
{
  static final long serialVersionUID = -6385476004744352735L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationRef.java#2 $$Change: 651448 $";

  String mRefName;

  public ConfigurationRef(String pRefName)
  {
    mRefName = pRefName;
  }

  public Object getValue(NameResolver pResolver)
    throws ConfigurationException
  {
    Object value;
    value = null;
    if (mRefName !=null)
      value = pResolver.resolveName(mRefName);
    // A null name also arrives here, because the value stays null.
    if ((value == null) && !isFilteredComponent(mRefName, pResolver)) {
      Object args[] = new Object[] { toString() };
      throw new ConfigurationException(getResource("cantResolveComponent",
                                                   args));
    }
    else
      return value;
  }

  public String getRefName()
  {
    return mRefName;
  }

  /**
   * Uses instanceof, so from this side a subclass instance with the same name compares equal.
   */
  public boolean equals(Object obj)
  {
    if (! (obj instanceof ConfigurationRef))
      return false;
    ConfigurationRef prop = (ConfigurationRef) obj;
    return getRefName().equals(prop.getRefName());
  }

  public int hashCode()
  {
    return getRefName().hashCode();
  }

  public String toString()
  {
    return getRefName();
  }
}
