package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAView;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;

/**
 * The view of a versioned item descriptor: a query runs over the versions in the wrapped
 * repository, limited to those current in the development line of the thread, and gives the
 * items that stand for them in that line.
 */
public class VersionView
  extends GSAView
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionView.java#2 $$Change: 651448 $";

  VersionQueryBuilder mVersionBuilder;

  public VersionView(VersionItemDescriptor pItemDescriptor) {
    super(pItemDescriptor);
  }

  /** the version repository of this view */
  public VersionRepository getVersionRepository() {
    return (VersionRepository)getRepository();
  }

  VersionItemDescriptor descriptor() {
    return (VersionItemDescriptor)getItemDescriptor();
  }

  /** the view of the versions */
  GSAView wrappedView() {
    return (GSAView)descriptor().getWrappedDescriptor().getRepositoryView();
  }

  public synchronized QueryBuilder getQueryBuilder() {
    if (mVersionBuilder == null)
      mVersionBuilder = new VersionQueryBuilder(descriptor());
    return mVersionBuilder;
  }

  /** the query limited to the current line */
  Query inLine(Query pQuery, DevelopmentLine pLine) throws RepositoryException {
    boolean filterDeleted = ((Boolean)VersionRepository.sFilterDeleted.get()).booleanValue();
    return ((VersionQueryBuilder)getQueryBuilder()).createLineQuery(pQuery, pLine, filterDeleted);
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return wrappedView().executeCountQuery(inLine(pQuery, getVersionRepository().getCurrentDevelopmentLine()));
  }

  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pQueryOptions, Object[] pParameterValues)
    throws RepositoryException
  {
    DevelopmentLine line = getVersionRepository().getCurrentDevelopmentLine();
    RepositoryItem[] versions = wrappedView().executeUncachedQuery(inLine(pQuery, line), pQueryOptions, pParameterValues);
    if (versions == null)
      return null;
    VersionItemDescriptor desc = descriptor();
    RepositoryItem[] items = new RepositoryItem[versions.length];
    for (int i = 0; i < versions.length; i++) {
      GSAItem version = (GSAItem)versions[i];
      atg.adapter.gsa.GSAId historyId = desc.stringToRawId(VersionUtils.convertVersionIdToHistoryId(desc, version.getRawRepositoryId()));
      items[i] = (line instanceof Snapshot) ? desc.getOrCreateCurrentVersionItem(historyId, version, null, (Snapshot)line)
        : desc.getOrCreateCurrentVersionItem(historyId, version, line, null);
    }
    return items;
  }
}
