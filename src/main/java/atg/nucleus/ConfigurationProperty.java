/*
 * Contract for a configured property value that is produced on demand through a name resolver, and
 * that can write its own text form into a Properties table under a given property name.
 */
package atg.nucleus;

import atg.naming.NameResolver;

import java.io.Serializable;
import java.util.Properties;

public interface ConfigurationProperty
  extends Serializable
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationProperty.java#2 $$Change: 651448 $";

  public Object getValue(NameResolver pResolver) throws ConfigurationException;
  public void addToProperties(Properties pProperties, String pPropertyName);
}
