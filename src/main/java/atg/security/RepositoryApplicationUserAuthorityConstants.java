package atg.security;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of RepositoryApplicationUserAuthority and
 * RepositoryApplicationPersona, from the resource bundle
 * atg.security.RepositoryApplicationUserAuthorityResources. Each is a
 * MessageFormat pattern.
 */
public class RepositoryApplicationUserAuthorityConstants {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryApplicationUserAuthorityConstants.java#2 $$Change: 651448 $";

  /** The name of the resource bundle */
  public static final String RESOURCE_BUNDLE_NAME =
    "atg.security.RepositoryApplicationUserAuthorityResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());

  /** No repository is set */
  public static final String NO_REPOSITORY_SPECIFIED = sResourceBundle.getString("noRepositorySpecified");
  /** No user view is set */
  public static final String NO_USER_VIEW_SPECIFIED = sResourceBundle.getString("noUserViewSpecified");
  /** No login property of the user view is set */
  public static final String NO_USER_VIEW_LOGIN_PROPERTY_SPECIFIED =
    sResourceBundle.getString("noUserViewLoginPropertySpecified");
  /** {0}: the user view that the repository does not have */
  public static final String USER_VIEW_NOT_FOUND = sResourceBundle.getString("userViewNotFound");
  /** Personae of this authority have no sub-personae */
  public static final String SUBPERSONAE_NOT_SUPPORTED = sResourceBundle.getString("subpersonaeNotSupported");
}
