package atg.repository;

import java.util.Collection;

/**
 * An interface that allows access to the wrapped repository.
 *
 */

public interface RepositoryWrapper {
/**
 * getWrappedRepository names the single primary repository, while getWrappedRepositories covers
 * all of them.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryWrapper.java#2 $$Change: 651448 $";

  /**
   * Returns the primary Repository that this RepositoryWrapper wraps
   **/
  public Repository getWrappedRepository();

  /**
   * Returns the set of all repositories wrapped by this RepositoryWrapper
   **/
  public Collection getWrappedRepositories();
}
