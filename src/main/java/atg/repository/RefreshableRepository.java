package atg.repository;

/**
  * A repository that provides a method to refresh its caches.
  *
  */

public interface RefreshableRepository
{
  /**
   * Interface fields are implicitly final; implementors inherit this constant.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RefreshableRepository.java#2 $$Change: 651448 $";

  /**
   * Tells a repository to take measures necessary to ensure
   * its caches are syncronized with the repository implementation.
   */
  public void refresh() ;
}
