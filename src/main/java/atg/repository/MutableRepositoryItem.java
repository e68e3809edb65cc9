package atg.repository;

/**
 * Describes a repository item which can be updated.
 * This interface is used for RepositoryItems which
 * reside in a writable Repository.
 * See Repository.getView, RepositoryItem
 */
public interface MutableRepositoryItem extends RepositoryItem
{
  /**
   * This interface adds only setPropertyValue to RepositoryItem.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MutableRepositoryItem.java#2 $$Change: 651448 $";

  /**
   * Set the named property to the given value.
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue);

}
