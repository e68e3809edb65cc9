package atg.repository;

import atg.core.util.SortOrder;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered list of sort keys of a query. It is a query cache key, so it
 * compares by value. As a SortOrder it orders repository items by its
 * directives, through RepositorySorter.compare.
 */
public class SortDirectives implements SortOrder, Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SortDirectives.java#2 $$Change: 651448 $";

  List<SortDirective> mDirectives = new ArrayList<SortDirective>();
  transient Collator mCollator;

  //-------------------------------------
  public SortDirectives() {
  }

  //-------------------------------------
  /** adds a sort key after the ones already present */
  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  public SortDirective getDirective(int pIndex) { return mDirectives.get(pIndex); }

  public int getNumDirectives() { return mDirectives.size(); }

  public SortDirective[] getDirectives() {
    return mDirectives.toArray(new SortDirective[mDirectives.size()]);
  }

  /** the collator used to compare strings, or null for plain comparison */
  public Collator getCollator() { return mCollator; }
  public void setCollator(Collator pCollator) { mCollator = pCollator; }

  //-------------------------------------
  /**
   * Orders two repository items by the directives in turn.
   */
  public int order(Object pFirst, Object pSecond) {
    for (SortDirective d : mDirectives) {
      Object v1 = pFirst instanceof RepositoryItem ?
        ((RepositoryItem) pFirst).getPropertyValue(d.getSortProperty()) : pFirst;
      Object v2 = pSecond instanceof RepositoryItem ?
        ((RepositoryItem) pSecond).getPropertyValue(d.getSortProperty()) : pSecond;
      int r;
      if (mCollator != null && v1 instanceof String && v2 instanceof String) {
        r = mCollator.compare(v1, v2);
        if (d.getSortDirection() == SortDirective.DIR_DESCENDING)
          r = -r;
      }
      else
        r = RepositorySorter.compare(v1, v2, d.getSortDirection(), d.isSortCaseSensitive());
      if (r != 0)
        return r;
    }
    return 0;
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    return pOther instanceof SortDirectives && mDirectives.equals(((SortDirectives) pOther).mDirectives);
  }

  public int hashCode() { return mDirectives.hashCode(); }

  public String toString() { return mDirectives.toString(); }
}
