package atg.repository.loader;

/**
 * map between item RepositoryIds and their content root aligned path
 */
public interface IdPathMapper {

  /**
   * The setter accepts any Object as the path, while the getter returns a String.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/IdPathMapper.java#2 $$Change: 651448 $";

  /**
   * @param pId - item Id
   * @param pPath - content root aligned item path that the id maps to
   */
  void setPathForId(String pId, Object pPath);

  /**
   * @param pId - item Id
   * @return the path for the passed in item id
   */
  String getPathForId(String pId);

}
