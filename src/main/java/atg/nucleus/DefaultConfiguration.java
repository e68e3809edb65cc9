/*
 * Fixed configuration for a named service. It always creates a new GenericContext2 with no scope,
 * a localized description and no configuration sources. configureState copies the description and
 * scope into a ConfigurationState, and required property names are only stored and returned.
 */
package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

public class DefaultConfiguration
  implements Configuration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DefaultConfiguration.java#2 $$Change: 651448 $";

  /**
   * The bundle loads when the class is initialized, using the licensed default locale.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.nucleus.NucleusResources",
                             LangLicense.getLicensedDefault());

  String mServiceName;
  String mRequiredPropertyNames[];

  public DefaultConfiguration (String pServiceName)
  {
    mServiceName = pServiceName;
  }

  public String getServiceName()
  {
    return mServiceName;
  }

  public String getScope()
  {
    return null;
  }

  public Class getServiceClass()
  {
    return GenericContext2.class;
  }

  public String getDescription()
  {
    return sResourceBundle.getString("defaultConfigurationDescription");
  }

  public Object createNewInstance(ApplicationLogging pLog)
  {
    return new GenericContext2();
  }

  /**
   * Applies nothing, so the new context stays as created.
   */
  public void configureService(Object pService,
                               NameResolver pResolver, ApplicationLogging pLog)
  {
  }

  public void configureState(ConfigurationState pState)
  {
    pState.setDescription(getDescription());
    pState.setScope(getScope());
  }

  /**
   * Returns an empty array rather than null, so callers can loop over it;
   * ConfigurationSource.baseSource gives null for it.
   */
  public ConfigurationSource[] getSources()
  {
    return new ConfigurationSource[0];
  }

  public void setRequiredPropertyNames(String pRequiredPropertyNames[])
  {
    mRequiredPropertyNames = pRequiredPropertyNames;
  }

  public String[] getRequiredPropertyNames()
  {
    return mRequiredPropertyNames;
  }
}
