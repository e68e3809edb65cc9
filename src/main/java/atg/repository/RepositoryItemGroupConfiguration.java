package atg.repository;

import atg.core.util.StringUtils;
import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationRef;
import atg.nucleus.ConfigurationState;
import atg.nucleus.SimpleConfigurationState;

import java.beans.IntrospectionException;
import java.io.Serializable;

/**
 *
 * This class creates a configuration state for a repository item group
 * class from its description, repository path and view name.
 */
public class RepositoryItemGroupConfiguration
  implements Serializable 
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemGroupConfiguration.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Constants
  //-------------------------------------

  public static final String PROP_REPOSITORY = "repository";
  /**
   * These are the keys passed to setProperty in configureState. The repository path is stored
   * under PROP_REPOSITORY as a component reference, and the view name under
   * PROP_REPOSITORY_VIEW_NAME as a constant.
   */
  public static final String PROP_REPOSITORY_VIEW_NAME = "repositoryViewName";
 
  //-------------------------------------
  // member variables
  //-------------------------------------

  // property: repositoryGroupDescription
  String mRepositoryGroupDescription;

  // property:repositoryPath
  String mRepositoryPath;

  // property: repositoryViewName
  String mRepositoryViewName;

  //property: repositoryGroupClass
  Class mRepositoryGroupClass;

  //-------------------------------------
  // properties
  //-------------------------------------
  /**
   * Set the repositoryGroupDescription property.  
   * @param pRepositoryGroupDescription The new description value..
   **/
   public void setRepositoryGroupDescription(String pRepositoryGroupDescription) {
     mRepositoryGroupDescription = pRepositoryGroupDescription;
   }

   /**
    * Get the repositoryGroupDescription property.  
    * @return The current repositoryGroupDescription value..
    **/
   public String getRepositoryGroupDescription() {
     return mRepositoryGroupDescription;
   }

   /**
    * Set the repositoryPath property.  
    * @param pRepositoryPath The new repositoryPath value..
    **/
   public void setRepositoryPath(String pRepositoryPath) {
     mRepositoryPath = pRepositoryPath;
   }

   /**
    * Get the repositoryPath property.  
    * @return The current repositoryPath value..
    **/
   public String getRepositoryPath() {
     return mRepositoryPath;
   }

   /**
    * Set the repositoryViewName property.  
    * @param pRepositoryViewName The new repositoryViewName value..
    **/
   public void setRepositoryViewName(String pRepositoryViewName) {
     mRepositoryViewName = pRepositoryViewName;
   }

   /**
    * Get the repositoryViewName property.  
    * @return The current repositoryViewName value..
    **/
   public String getRepositoryViewName() {
     return mRepositoryViewName;
   }

   /**
    * Set the repositoryGroupClass property.  
    * @param pRepositoryGroupClass The new repositoryGroupClass value..
    **/
   public void setRepositoryGroupClass( Class pRepositoryGroupClass) {
     mRepositoryGroupClass = pRepositoryGroupClass;
   }

   /**
    * Get the repositoryGroupClass property.  
    * @return The current repositoryGroupClass value..
    **/
   public Class getRepositoryGroupClass() {
     return mRepositoryGroupClass;
   }

  //-------------------------------------
  // Interface
  //-------------------------------------
 
  /**
   * Create and configure a configuration state object for the configured RepositoryGroup class
   * @return The current configurationState object.
   **/
  public synchronized ConfigurationState getConfigurationState()  throws IntrospectionException {
    // A new state is built on every call; nothing is cached. Returns null when no group class is
    // set.
    return configureState();
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------
    
  /**
   * Constructs an instance of a RepositoryItemGroupConfiguration.
   **/
  public RepositoryItemGroupConfiguration()  {
  }

  /**
   * Constructs an instance of a RepositoryItemGroupConfiguration with propVals.
   **/
  public RepositoryItemGroupConfiguration(String pRepositoryGroupDescription,
                                          String pRepositoryPath,
                                          String pRepositoryViewName,
                                          Class pRepositoryGroupClass) {
     // Fields are assigned directly, so setters overridden by a subclass are not called during
     // construction.
     mRepositoryGroupDescription = pRepositoryGroupDescription;
     mRepositoryPath = pRepositoryPath;
     mRepositoryViewName= pRepositoryViewName;
     mRepositoryGroupClass= pRepositoryGroupClass;
  }

  //--------------------------------------
  // private methods
  //--------------------------------------

  /**
   * Creates and configures an instance of the configuration state
   * class defined for this Nucleus class.
   **/
  private synchronized ConfigurationState configureState()  
    throws IntrospectionException
  {
    ConfigurationState state = createGroupConfiguration();
    // Without a group class there is no state to configure, so no properties are applied.
    if (state == null) {
      return null;
    }

    // This calls the protected one-argument overload, which subclasses may override to add their
    // own properties.
    configureState(state);
    return state;
  }

  /**
   * Configures properties on the given configuration already created for 
   * the configured Nucleus class.
   **/
  protected void configureState(ConfigurationState pState) 
  {
    String descr = getRepositoryGroupDescription();
    // Values that StringUtils.isEmpty treats as empty are skipped, so the corresponding property
    // is left unset on the state rather than set to an empty value.
    if (!StringUtils.isEmpty(descr)) {
        pState.setDescription(descr);
    }

    String repositoryPath = getRepositoryPath();
    if (!StringUtils.isEmpty(repositoryPath)) {
      // The path is stored as a ConfigurationRef, a reference to the component at that path,
      // whereas the view name below is stored as a literal ConfigurationConstant.
      setPropertyReference(pState, PROP_REPOSITORY, repositoryPath);
    }

    // set the repositoryViewName property if appropriate.
    String repositoryViewName = getRepositoryViewName();
    if (!StringUtils.isEmpty(repositoryViewName)) {
      setPropertyConstant(pState, PROP_REPOSITORY_VIEW_NAME, repositoryViewName);
    }
  }

  /********
   * Sets the given property to be a reference to the given component.
   **/
  protected void setPropertyReference(ConfigurationState pState, String pPropertyName, 
                                       String pReferencedComponent) 
  {
    ConfigurationRef reference = new ConfigurationRef(pReferencedComponent);
    pState.setProperty(pPropertyName, reference);  
  }
  
  /**********
   * Sets the given property to be a constant with the given value.
   **/
  protected void setPropertyConstant(
    ConfigurationState pState,
    String pPropertyName,
    Object pPropertyValue
  ) {
      ConfigurationConstant constant = new ConfigurationConstant(pPropertyValue);
      pState.setProperty(pPropertyName, constant);  
  }

  /**********
   * Creates the  configuration
   **/
  public ConfigurationState createGroupConfiguration() throws IntrospectionException
  {
    Class groupClass = getRepositoryGroupClass();
    if (groupClass == null) {
      return null;
    }
 
    // Each call returns a fresh SimpleConfigurationState for the group class, so properties set on
    // one state do not carry over to the next.
    return new SimpleConfigurationState(groupClass);
  }

}
