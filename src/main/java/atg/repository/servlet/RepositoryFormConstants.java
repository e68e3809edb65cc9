package atg.repository.servlet;

/**
 * This interface contains the constants for the Repository Servlet.
 *
 */
public interface RepositoryFormConstants {
  
  //-------------------------------------
  /** The class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormConstants.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public Constants
  //-------------------------------------
  
  /** The name of the repository error ResourceBundle */
  public static final String RESOURCE_BUNDLE_NAME =
    "atg.repository.servlet.RepositoryServletResources";

  /** This is the string used to mark an item as having
   * no value for a particular map key.
   */
  public static final String NULL_SENTINEL = "null";

  /** This is the property name in the hashtable sent by a
   * form that contains the id for a repository item being
   * referenced by the form.
   */
  public static final String REPOSITORY_ID_PROPERTY_NAME =
    "REPOSITORYID";

  /**
   * This String can be added to a property's name on
   * a RepositoryForm to specify that the specified property should
   * replace the old values of the property.
   */
  public static final String UPDATE_REPLACE = "replace";

  /**
   * This is one of the update-mode words, like UPDATE_REPLACE, that can be added to a property's
   * name on a RepositoryForm. The values are lowercase words.
   */
  public static final String UPDATE_REMOVE = "remove";

  public static final String UPDATE_APPEND = "append";

  public static final String UPDATE_PREPEND = "prepend";

}
