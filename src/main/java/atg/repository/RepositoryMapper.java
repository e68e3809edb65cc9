package atg.repository;

/**
 * Maps the Nucleus path of a repository to the path of another
 * repository, and back.
 */
public interface RepositoryMapper
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryMapper.java#2 $$Change: 651448 $";

  /** the path the given repository path maps to, or null if none */
  public String getMappedRepositoryPath(String pRepositoryPath);

  /** the repository path that maps to the given path, or null if none */
  public String getReverseMappedRepositoryPath(String pMappedRepositoryPath);
}
