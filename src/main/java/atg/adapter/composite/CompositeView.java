/*
 * Serves queries on a composite item descriptor. Queries from its CompositeQueryBuilder are
 * evaluated by the query object itself. Plain AND and OR queries are split, each element is run
 * recursively, and the results are merged by repository id before the caller's sort and range are
 * applied.
 */
package atg.adapter.composite;

import atg.adapter.composite.query.CompositeQuery;
import atg.adapter.composite.query.CompositeQueryBuilder;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.repository.query.AndQuery;
import atg.repository.query.OrQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The view of a composite item descriptor. Composite queries run in their
 * execution view; and/or trees are combined here by item id.
 */
public class CompositeView extends RepositoryViewImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/CompositeView.java#2 $$Change: 651448 $";

  CompositeQueryBuilder mQueryBuilder;

  public CompositeView(CompositeItemDescriptor pDescriptor) {
    setRepository(pDescriptor.getRepository());
    setItemDescriptor(pDescriptor);
    setViewName(pDescriptor.getItemDescriptorName());
    // The builder is bound to this view, so the queries it creates refer back to it.
    mQueryBuilder = new CompositeQueryBuilder(this);
  }

  public CompositeItemDescriptor getCompositeItemDescriptor() {
    return (CompositeItemDescriptor) getItemDescriptor();
  }

  public QueryBuilder getQueryBuilder() {
    return mQueryBuilder;
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    // Counts by running the full query without options, so no range trims the count; no result
    // counts as 0.
    RepositoryItem[] items = executeUncachedQuery(pQuery, null);
    return items == null ? 0 : items.length;
  }

  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException {
    if (pQuery instanceof CompositeQuery) {
      CompositeQuery q = (CompositeQuery) pQuery;
      // A degenerate query matches nothing and returns null without being evaluated.
      if (q.isDegenerate()) return null;
      return q.evaluate(pQueryOptions);
    }
    boolean and = pQuery instanceof AndQuery;
    if (!and && !(pQuery instanceof OrQuery))
      throw new RepositoryException("unsupported query on composite view " + getViewName() +
                                    ": " + pQuery);
    Query[] elements = and ? ((AndQuery) pQuery).getElements() : ((OrQuery) pQuery).getElements();
    Map<String, RepositoryItem> result = null;
    for (int i = 0; i < elements.length; i++) {
      // Elements run without options, so sort and range apply only to the merged result.
      RepositoryItem[] items = executeUncachedQuery(elements[i], null);
      Map<String, RepositoryItem> found = new LinkedHashMap<>();
      if (items != null)
        for (RepositoryItem item : items) found.put(item.getRepositoryId(), item);
      // AND keeps the ids every element found, in the first element's order; e.g. {a,b,c} AND
      // {c,a} gives a, c. OR adds new ids and keeps the first item seen for each.
      if (result == null) result = found;
      else if (and) result.keySet().retainAll(found.keySet());
      else for (Map.Entry<String, RepositoryItem> e : found.entrySet())
        result.putIfAbsent(e.getKey(), e.getValue());
    }
    // An empty merge returns null, the same as a plain query with no match.
    if (result == null || result.isEmpty()) return null;
    List<RepositoryItem> list = new ArrayList<>(result.values());
    // No wrapped options are passed, so the caller's sort directives are applied here, then its
    // range.
    return Utils.sortItems(pQueryOptions, null, list.toArray(new RepositoryItem[list.size()]));
  }
}
