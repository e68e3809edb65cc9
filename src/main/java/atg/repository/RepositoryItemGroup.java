package atg.repository;

/**
 * This interface describes a group of repository items whose
 * contents are defined by a query.
 *
 * @see  Repository
 * @see  RepositoryPropertyDescriptor
 **/

public interface RepositoryItemGroup
{
    
  //-------------------------------------
  // Class version string

  static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemGroup.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Interface
  //-------------------------------------

  public String getGroupName();

  public boolean isGroupMember(RepositoryItem pItem);
  public RepositoryItem[] getGroupMembers();

  /**
  * Returns the query that defines the contents of this group.
  *
  * @return the query that defines the group contents
  **/
  public Query getGroupQuery() 
    throws RepositoryException;

  /**
   * This is declared to throw RepositoryException, while isGroupMember and getGroupMembers are
   * not, so those two cannot report repository failures as checked exceptions.
   */
  public int getGroupCount() 
    throws RepositoryException;

  public String getRepositoryViewName();
}
