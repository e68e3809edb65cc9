package atg.repository.nucleus;

import java.util.List;

/**
 * A list of repository groups. This interface represents a grouping of
 * <code>RepositoryItem</code> objects generated from repository groups.
 *
 */
public interface RepositoryGroupList {
  //-------------------------------------
  // CLASS VARIABLES
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupList.java#2 $$Change: 651448 $";

  //-------------------------------------
  // PROPERTIES

  //-------------------------------------
  /**
   * Gets the group list identifier. Identifiers uniquely identify this list.
   *
   *@return
   * The group list identifier or null if not specified.
   */
  public abstract Object getId();

  //-------------------------------------
  /**
   * Gets the group list display name. The display name is used to visually
   * represent the group list. Null may be returned if no display name is
   * defined.
   *
   *@return
   * The group list display name or null if not displayName is specified.
   */
  public abstract String getDisplayName();

  //-------------------------------------
  /**
   * Gets the group list description, may be null.
   *
   *@return
   * The group list description or null if not description is specified.
   */
  public abstract String getDescription();

  //-------------------------------------
  /**
   * Gets the list of groups, expressed as a <code>List</code> of
   * <code>RepositoryItemGroup</code> objects.
   *
   *@return
   * The list of groups.
   */
  public abstract List getGroups();
}
