package atg.userdirectory.repository;

import atg.repository.Repository;
import atg.userdirectory.UserDirectory;

/**
 * A user directory whose users, organizations, roles and role folders are
 * items of a repository.
 */
public interface RepositoryUserDirectory
  extends UserDirectory
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryUserDirectory.java#2 $$Change: 651448 $";

  /**
   * Returns the repository holding the directory's items.
   */
  public Repository getRepository();
}
