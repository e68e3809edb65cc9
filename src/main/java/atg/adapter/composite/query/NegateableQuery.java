/*
 * Package-private contract for queries whose condition can be inverted in place.
 */
package atg.adapter.composite.query;

interface NegateableQuery {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/NegateableQuery.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  void negate();
}
