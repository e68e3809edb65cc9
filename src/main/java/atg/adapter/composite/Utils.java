package atg.adapter.composite;

import atg.repository.QueryOptions;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Helpers of the composite queries: query options for an underlying view
 * and the sort of composite results.
 */
public class Utils {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/Utils.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Fills the {0}, {1}... places of pMessage with pArgs */
  public static String fillInArgs(String pMessage, Object[] pArgs) {
    return MessageFormat.format(pMessage, pArgs);
  }

  //-------------------------------------
  /**
   * Returns query options for pView from the options given on the composite
   * view: sort directives on composite properties of pView are renamed to
   * the underlying property names, those of other views are dropped (they
   * are sorted on the composite items afterwards). Ranges are applied on
   * the composite result, so the wrapped options carry none.
   */
  public static QueryOptions getWrappedQueryOptions(QueryOptions pQueryOptions,
                                                    CompositeView pCompositeView,
                                                    RepositoryView pView) {
    if (pQueryOptions == null) return null;
    QueryOptions wrapped = (QueryOptions) pQueryOptions.clone();
    wrapped.setStartingIndex(0);
    wrapped.setEndingIndex(-1);
    wrapped.setSortDirectives(null);
    SortDirectives sorts = pQueryOptions.getSortDirectives();
    if (sorts == null) return wrapped;
    CompositeItemDescriptor desc = pCompositeView.getCompositeItemDescriptor();
    int viewIndex = desc.getViewIndex(pView);
    SortDirectives wrappedSorts = new SortDirectives();
    SortDirective[] dirs = sorts.getDirectives();
    for (int i = 0; i < dirs.length; i++) {
      RepositoryPropertyDescriptor pd =
        desc.getRepositoryPropertyDescriptor(dirs[i].getSortProperty());
      if (!(pd instanceof CompositePropertyDescriptor)) return wrapped;
      CompositePropertyDescriptor cpd = (CompositePropertyDescriptor) pd;
      if (cpd.getViewIndex() != viewIndex) return wrapped;
      wrappedSorts.addDirective(new SortDirective(cpd.getWrappedPropertyName(),
                                                  dirs[i].getSortDirection(),
                                                  dirs[i].isSortCaseSensitive()));
    }
    wrapped.setSortDirectives(wrappedSorts);
    return wrapped;
  }

  //-------------------------------------
  /**
   * Sorts the composite items pItems by the sort directives of
   * pQueryOptions (unless the underlying view sorted them already, as
   * pWrappedQueryOptions tells) and applies the range of pQueryOptions.
   */
  public static RepositoryItem[] sortItems(QueryOptions pQueryOptions,
                                           QueryOptions pWrappedQueryOptions,
                                           RepositoryItem[] pItems) {
    if (pItems == null || pQueryOptions == null) return pItems;
    final SortDirectives sorts = pQueryOptions.getSortDirectives();
    boolean sortedBelow = pWrappedQueryOptions != null &&
      pWrappedQueryOptions.getSortDirectives() != null;
    RepositoryItem[] ret = pItems;
    if (sorts != null && sorts.getNumDirectives() > 0 && !sortedBelow) {
      ret = pItems.clone();
      Arrays.sort(ret, (a, b) -> sorts.order(a, b));
    }
    int start = Math.max(0, pQueryOptions.getStartingIndex());
    int end = pQueryOptions.getEndingIndex();
    if (end < 0 || end > ret.length) end = ret.length;
    if (start == 0 && end == ret.length) return ret;
    if (start >= end) return null;
    return Arrays.copyOfRange(ret, start, end);
  }
}
