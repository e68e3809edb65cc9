package atg.repository;

/**
 *
 * A RepositoryChangedItem allows access to old property values.
 */
public interface RepositoryChangedItem extends MutableRepositoryItem
{
  //----------------------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryChangedItem.java#2 $$Change: 651448 $";

  //----------------------------------------------------
  /**
   *  Get the old property value
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDescriptor);
}
