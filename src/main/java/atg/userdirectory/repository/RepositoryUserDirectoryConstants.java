/*
 * Each message is read from the bundle once, when this class is first initialized, in the locale
 * that was the JVM default at that moment; later locale changes do not alter the constants.
 */
package atg.userdirectory.repository;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the repository user directory, from the resource bundle
 * atg.userdirectory.repository.RepositoryUserDirectoryResources. Those with
 * arguments are MessageFormat patterns.
 */
public class RepositoryUserDirectoryConstants {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryUserDirectoryConstants.java#2 $$Change: 651448 $";

  /** The name of the resource bundle */
  public static final String RESOURCE_BUNDLE_NAME =
    "atg.userdirectory.repository.RepositoryUserDirectoryResources";

  /**
   * This field must stay above the constants below, since static initializers run in textual order
   * and a later declaration would leave it null when they read it.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());

  /**
   * A missing key makes getString throw, which fails class initialization, so no constant here can
   * be used.
   */
  public static final String PROPERTY_NOT_SET = sResourceBundle.getString("propertyNotSet");
  public static final String NO_SUCH_VIEW = sResourceBundle.getString("noSuchView");
  /**
   * Thrown as is by getMutableRepository when the directory's repository is not a
   * MutableRepository.
   */
  public static final String REPOSITORY_NOT_MUTABLE = sResourceBundle.getString("repositoryNotMutable");
  public static final String GROUP_FOLDER_NOT_MUTABLE = sResourceBundle.getString("groupFolderNotMutable");
  /**
   * changeRole formats this pattern with the name of the calling method, assignRole or removeRole.
   */
  public static final String GROUP_ROLE_NOT_MUTABLE = sResourceBundle.getString("groupRoleNotMutable");
  public static final String ROLE_IN_MULTIPLE_FOLDERS = sResourceBundle.getString("roleInMultipleFolders");
  public static final String ROOT_ORG_KEY_CHANGE = sResourceBundle.getString("rootOrgKeyChange");
  public static final String ENTITY_NOT_DETACHED_FROM_PARENT = sResourceBundle.getString("entityNotDetachedFromParent");
  public static final String NO_ORGANIZATION = sResourceBundle.getString("noOrganization");
  public static final String NO_USER = sResourceBundle.getString("noUser");
  public static final String NO_ROLE_RELATIVE_ROLES = sResourceBundle.getString("noRoleRelativeRoles");
  public static final String USER_NO_RELATIVE_ROLES = sResourceBundle.getString("userNoRelativeRoles");
  public static final String ORGANIZATION_NOT_ORGANIZATION_IMPL = sResourceBundle.getString("organizationNotOrganizationImpl");
  public static final String USER_NOT_USER_IMPL = sResourceBundle.getString("userNotUserImpl");
}
