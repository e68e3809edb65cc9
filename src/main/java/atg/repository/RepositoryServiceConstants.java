package atg.repository;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Shared constants of the repository services: their resource bundle.
 */
public interface RepositoryServiceConstants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryServiceConstants.java#2 $$Change: 651448 $";

  /** name of the resource bundle */
  public static final String RESOURCE_BUNDLE_NAME = "atg.repository.RepositoryServiceResources";

  /** the messages of the repository services */
  public static final ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());
}
