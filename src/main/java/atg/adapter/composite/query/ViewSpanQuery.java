package atg.adapter.composite.query;

/**
 * Lets callers ask whether a query crosses views, as a join does.
 */
interface ViewSpanQuery
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/ViewSpanQuery.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * True if this query spans views in a cross view query like a Join.
   * 
   **/
  public boolean isSpansViews();
}
