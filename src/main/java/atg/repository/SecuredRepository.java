package atg.repository;

import atg.security.SecurityConfiguration;
import atg.security.SecurityPolicy;

/**
 * The SecuredRepository interface adds the functionality to a
 * Repository to provide data-level security.  It adds a Security
 * Policy and a SecurityConfiguration for the Repository.
 *
 *
 * @see atg.repository.SecuredRepositoryItem
 *
 */

public interface SecuredRepository extends Repository {
/**
 * This interface only exposes the policy and configuration. The access checks themselves are
 * declared on the secured item and descriptor interfaces.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredRepository.java#2 $$Change: 651448 $";

  /** 
   * Get the SecurityPolicy for this SecuredRepository.
   **/
  public SecurityPolicy getSecurityPolicy();

  /**
   * Get the SecurityConfiguration for this SecuredRepository.
   **/
  public SecurityConfiguration getSecurityConfiguration();

}
