package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This interface describes how a configuration object is defined.
 * 
 */
public interface Configuration
{

  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Configuration.java#2 $$Change: 651448 $";

  /**
   * Returns the service name of the component.
   */
  public String getServiceName();

  /**
   * Returns the scoping of the component.
   */
  public String getScope();
  /**
   * Returns the class of the service that will be created.
   */
  public Class getServiceClass();

  /**
   * Returns the description of the component.
   */
  public String getDescription();

  /**
   * These are the different factory steps that will create the component bean.
   * @param pLogging a place for the service to log messages as its instantiated.
   */
  public Object createNewInstance( ApplicationLogging pLogging );

  /**
   * These are the different factory steps that will set up the component
   * execept for the properties.
   * @param pService the service that needs to be configured.
   * @param pResolver an object that will resolve name expressions.
   * @param pLogging a place for the service to log messages.
   */
  public void configureService( Object pService, NameResolver pResolver, ApplicationLogging pLogging );

  /**
   * These are the different factory steps that will set up the component's
   * security.
   * @param pState a ConfigurationState object which describes the configuration of the component.
   */
  public void configureState( ConfigurationState pState );

  /**
   * Get the image of this component on its constituent sources.
   */
  public ConfigurationSource[] getSources();

  /**
   * Set the required properties on a configuration.
   * @param pRequiredProps array of required property name strings.
   */
  public void setRequiredPropertyNames( String[] pRequiredProps );

  /** get the required property names for this component */
  public String[] getRequiredPropertyNames();
}
