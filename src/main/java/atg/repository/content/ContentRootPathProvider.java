package atg.repository.content;

/**
 * This interface is used internally by repositories to provide
 * a root item, which defines the root of a content repository.
 *
 */
public interface ContentRootPathProvider {

  /**
   * Implementations are only stored and returned by ContentRepositoryService. The root path is
   * read through this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRootPathProvider.java#2 $$Change: 651448 $";

  /**
   * Returns the path of the root folder of a repository.
   */
  public String getContentRootPath();
}
