package atg.repository.nucleus;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * A manager for repository group lists. Repository group list managers maintain
 * lists of repository group lists.
 *
 */
public abstract class RepositoryGroupListManager extends GenericService{

  //-------------------------------------
  // CLASS VARIABLES

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupListManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  // ABSTRACT METHODS

  //-------------------------------------
  /**
   *  Gets the <code>RepositoryGroupList</code> that has the specified
   *  identifier.
   *
   *@param pId
   *  The identifier that uniquely identifies the
   *  <code>RepositoryGroupList</code>.
   *
   *@return
   *  The <code>RepositoryGroupList</code> which maps to <code>pId</code>.
   */
  public abstract RepositoryGroupList getList(Object pId);

  //-------------------------------------
  /**
   * Return the complete list of <code>RepositoryGroupList</code> objects.
   *
   *@return
   * A list of <code>RepositoryGroupList</code> objects.
   */
  public abstract List getAllLists();

  //-------------------------------------
  /**
   * Gets the full list of groups which are associated with the specified
   * <code>RepositoryGroupList</code>.
   *
   * @param pList
   * A RepositoryGroupList.
   *
   *@return
   * A list of <code>RepositoryItemGroup</code> objects.
   */
  public abstract List getGroupsInList(RepositoryGroupList pList);

  //-------------------------------------
  /**
   * Gets the list of groups, associated with the specified
   * <code>RepositoryGroupList</code>, with which the specified
   * <code>RepositoryItem</code> has a repository item-group
   * association.
   *
   * @param pList
   * A repository group list.
   *
   * @param pRepositoryItem
   * A repository item which may or may not have a repository-item-group
   * association with any of the groups in <code>pList</code>.
   *
   * @return
   * A list of {@link RepositoryItemGroup} objects, each of which are
   * associated with <code>pRepositoryItem</code>.
   */
  public abstract List
    getGroupsInListWithMember ( RepositoryGroupList pList,
                                RepositoryItem      pRepositoryItem );

  //-------------------------------------
  /**
   * Gets the list of groups, associated with the specified
   * <code>RepositoryGroupList</code> objects, with which the specified
   * <code>RepositoryItem</code> has a repository item-group
   * association.
   *
   * @param pLists
   * A list where each element is a repository group list.
   *
   * @param pRepositoryItem
   * A repository item which may or may not have a repository-item-group
   * association with any of the groups in <code>pLists</code>.
   *
   * @return
   * A list of {@link RepositoryItemGroup} objects, each of which are
   * associated with <code>pRepositoryItem</code>.
   */
  public abstract List
    getGroupsInListsWithMember ( List           pLists,
                                 RepositoryItem pRepositoryItem );

  //-------------------------------------
  /**
   * Return the repository which the this
   * <code>RepositoryGroupListManager</code> manages.
   *
   *@return
   * A repository object.
   */
  public abstract Repository getManagedRepository();

  //-------------------------------------
  // PROPERTIES

  //-------------------------------------
  String mGroupsDelimiter = ",";

  //-------------------------------------
  /**
   * Specifies the string to use to delimit multi-group items.
   * It is the string which has been specified by the user to separate
   * group names in multi-group configuration properties.
   *
   * @param pGroupsDelimiter
   * A delimiter string which separates group names in
   * multi-group configuration properties.
   *
   * @beaninfo
   *     attribute: defaultValue ","
   *  description: This string delimits individual group names in
   *               multi-group configuration properties.
   */
  public void setGroupsDelimiter(String pGroupsDelimiter) { mGroupsDelimiter = pGroupsDelimiter; }
    public String getGroupsDelimiter() { return mGroupsDelimiter; }


  //-------------------------------------
  String mRepositoryNameGroupSeparator = ":";

  //-------------------------------------
  /**
   * <i>RepositoryGroupListManager</i> uses a
   * repository-name-group-separator to separate
   * the repository name from each item group's name
   * in multi-group property values.
   * This is done because item groups from different
   * repositories can have the same name.
   *
   * @param pSeparator
   * A string delimiter to separate a repository name from a specific
   * item group name.
   *
   * @beaninfo
   *     attribute: defaultValue ":"
   *  description: This string separates a repository name from a
   *               specific item group's name.
   */
  public void setRepositoryNameGroupSeparator(String pSeparator) { mRepositoryNameGroupSeparator = pSeparator; }
    public String getRepositoryNameGroupSeparator() { return mRepositoryNameGroupSeparator; }

  //-------------------------------------
  /**
   * Return a group string for the given list of groups
   * and a repository item.
   */
  public String
  generateGroupsString ( List           pGroupLists,
                         RepositoryItem pItem )
  {
    // A null item gives an empty string. A null result from getGroupsInListsWithMember gives one
    // as well.
    if(pItem == null) {
      return "";
    }

    StringBuffer groupList = new StringBuffer();
    // Every entry carries the item's own repository name as its prefix. The item must return a
    // repository here.
    String repositoryName = pItem.getRepository().getRepositoryName();
    List groups = getGroupsInListsWithMember(pGroupLists, pItem);
    if(groups != null)
    {
      boolean isFirst = true;
      // The delimiter goes only between entries, never before the first or after the last. For
      // example, repository "R1" with groups a and b gives "R1:a,R1:b" with the default separator
      // and delimiter.
      for(Iterator it = groups.iterator(); it.hasNext();) {
        if(isFirst) {
          // Each group is appended through string concatenation, so its toString() form is what
          // appears after the separator.
          groupList.append(repositoryName + getRepositoryNameGroupSeparator() + it.next());
          isFirst = false;
        }
        else {
          groupList.append(getGroupsDelimiter());
          groupList.append(repositoryName + getRepositoryNameGroupSeparator() + it.next());
        }
      }
    }

    if(isLoggingDebug()) { logDebug("Groups: " + groupList); }
    return groupList.toString();
  }
}
