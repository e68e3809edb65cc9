package atg.nucleus;

/**
 * An instance factory is a helper class used by Nucleus to
 * create the instance of a component.  A typical instance factory
 * would parse a bean file and create an instance of the class
 * specified inside.
 *
 **/

public interface InstanceFactory {
  /**
   * This constant is used for tracking revisions.
   *  Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InstanceFactory.java#2 $$Change: 651448 $
   * </code>
   */

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InstanceFactory.java#2 $$Change: 651448 $";

  /**
   * The name of the property given to each instance factory that
   * specifies the location of the instance factory in invocation
   * order.  The instance factories are sorted by this name.
   */

  public static String INSTANCE_FACTORY_CONFIG_KEY = "$instanceFactory";

  /**
   * Create an instance of a component.  The instance factory uses
   * configuration state attributes of the configuration to obtain
   * initial values for the instance.  The description attribute
   * is set on the configuration as well.
   *
   * The configuration contains attribute values that were present
   * in the actual resource file.  The instance factory is free
   * to attach attributes to the configuration instance to communicate
   * the outcome of the instance creation.  This is deleted
   * before the final configuration is attached.
   */

  public Object createInstance(Nucleus pNucleus,
			       PropertyConfiguration pConfig,
			       SubClasser pSubClasser,
			       Object pOldComponent)
    throws InstanceFactoryException;

  /**
   * Copy the state from an existing instance of a component to a new instance.
   * @return true if the state was copied.
   */
   
  public boolean copyState (Nucleus pNucleus, PropertyConfiguration pConfig, Object pNew, Object pOld)
    throws InstanceFactoryException;
  
  /**
   * @return true if the instances that this factory creates are reloadable.
   * This may be true for so-called dynamic configuration resources.  This value
   * only determines if the Nucleus should try to reload instances that
   * were created by this factory and does not imply that properties are
   * reloaded when the instance is reloaded.  This is controlled through
   * writable properties and the setProperty() method.
   */

  public boolean isReloadable();
 
 /**
 * @param scope The scope of the service in question (window, session, global, request, current)
 * @return true if the instances that this factory creates in the given scope are reloadable.
  */
  public boolean isReloadable(String scope);
  
}
