/*
 * Extends a component reference with a chain of property names. After resolving the component it
 * reads each property in turn from the previous result, so "/a/B" with names {"x","y"} yields
 * B.x.y. Its text form joins these with dots, and it is written to Properties under the property
 * name with a '^' suffix.
 */
package atg.nucleus;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.naming.NameResolver;

import java.util.Properties;

public class ConfigurationRefProperty
  extends ConfigurationRef
{
  static final long serialVersionUID = 2240104372799610931L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationRefProperty.java#2 $$Change: 651448 $";

  private String mPropertyNames[];

  public ConfigurationRefProperty(String pRefName, String pPropertyNames[])
  {
    super(pRefName);
    mPropertyNames = pPropertyNames;
  }

  public Object getValue(NameResolver pResolver)
    throws ConfigurationException
  {
    Object value = super.getValue(pResolver);
    // super.getValue returns null only for a filtered component; in that case the chain is skipped
    // and null is returned.
    if (value != null) {
      for (int i = 0; i < mPropertyNames.length; i++) {
        try {
          value = DynamicBeans.getPropertyValue(value, mPropertyNames[i]);
        }
        catch (PropertyNotFoundException exc) {
          // The reported path runs up to and including the failing property, e.g. failing on "y"
          // reports "/a/B.x.y" together with the class of the object that lacked it.
          String s = mRefName;
          for (int j = 0; j <= i; j++)
            s = s + '.' + mPropertyNames[j];
          Object args[] = new Object[] { s, value.getClass().getName() };
          throw new ConfigurationException
            (getResource("cantFindReadableProperty", args));
        }
      }
    }
    return value;
  }

  public String[] getPropertyNames()
  {
    return mPropertyNames;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder(mRefName);
    for (int i = 0; i < mPropertyNames.length; i++) {
      sb.append('.');
      sb.append(mPropertyNames[i]);
    }
    return sb.toString();
  }

  public void addToProperties(Properties pProperties, String pPropertyName)
  {
    pProperties.put(pPropertyName + '^', toString());
  }
}
