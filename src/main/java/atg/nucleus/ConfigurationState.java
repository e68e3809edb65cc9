/*
 * Configuration state of a component beyond its plain properties. It holds event listeners by
 * event name, a description and a scope, and declares the step that applies the configuration to a
 * bean through a name resolver.
 */
package atg.nucleus;

import atg.naming.NameResolver;

public interface ConfigurationState
  extends ComponentState
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationState.java#2 $$Change: 651448 $";

  public static final String DESCRIPTION_PROPERTY = "$description";
  public static final String SCOPE_PROPERTY = "$scope";
  public static final String LISTENER_PROPERTY_SUFFIX = "Listener";

  public ConfigurationProperty getEventListeners (String pEventName);
  public void setEventListeners (String pEventName,
                                 ConfigurationProperty pListeners);

  public String getDescription();
  public void setDescription (String pDescription);
  public String getScope();
  public void setScope(String pScope);

  public void configureBean (Object pBean, NameResolver pResolverContext)
    throws ConfigurationException;
}
