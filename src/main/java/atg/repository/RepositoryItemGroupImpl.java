package atg.repository;

import atg.nucleus.GenericService;
import atg.repository.rql.RqlStatement;

/**
 * A group of repository items defined by an RQL query on a view of a
 * repository. As a component below the group container
 * (<code>/atg/registry/RepositoryGroups/&lt;repository name&gt;/&lt;group name&gt;</code>)
 * it is named by its component name and registered with the repository's
 * groups.
 */
public class RepositoryItemGroupImpl extends GenericService implements RepositoryItemGroup
{

  Repository mRepository;
  /** the repository holding the members */
  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  String mRepositoryViewName;
  /** the view (item type) of the members */
  public String getRepositoryViewName() { return mRepositoryViewName; }
  public void setRepositoryViewName(String pRepositoryViewName) { mRepositoryViewName = pRepositoryViewName; }

  String mRqlQuery;
  /** the RQL query the members match */
  public String getRqlQuery() { return mRqlQuery; }
  public void setRqlQuery(String pRqlQuery) { mRqlQuery = pRqlQuery; }

  //-------------------------------------
  public String getGroupName() { return getName(); }

  RepositoryView view() throws RepositoryException {
    return mRepository.getView(mRepositoryViewName);
  }

  public Query getGroupQuery() throws RepositoryException {
    RepositoryView view = view();
    return RqlStatement.parseRqlStatement(mRqlQuery).getQuery().createQuery(view.getQueryBuilder(), view, null);
  }

  public RepositoryItem[] getGroupMembers() {
    try {
      RepositoryItem[] members = view().executeQuery(getGroupQuery());
      return members == null ? new RepositoryItem[0] : members;
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      return new RepositoryItem[0];
    }
  }

  public int getGroupCount() throws RepositoryException {
    return view().executeCountQuery(getGroupQuery());
  }

  public boolean isGroupMember(RepositoryItem pItem) {
    for (RepositoryItem member : getGroupMembers())
      if (member.getRepositoryId().equals(pItem.getRepositoryId()))
        return true;
    return false;
  }
}
