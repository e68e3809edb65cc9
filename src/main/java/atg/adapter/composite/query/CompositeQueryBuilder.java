/*
 * Translates each query built on a composite view into a query on one of the composite item
 * descriptor's underlying views. Each property-based factory method gets a view index from the
 * top-level properties its operands name, rebuilds the operands on that view's query builder, and
 * stores the view, the rebuilt execution query and an index-0 flag in the composite query it
 * returns. Unconstrained and id-matching queries always run in view 0. A not query takes its
 * element's execution view and negates the element's execution query, so its element must be a
 * CompositeQuery.
 */
package atg.adapter.composite.query;

import atg.adapter.composite.CompositeItemDescriptor;
import atg.adapter.composite.CompositePropertyDescriptor;
import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryExpressionImpl;
import atg.repository.query.QueryImpl;

/**
 * Builds queries over a composite view. Each query is translated into a
 * query (its execution query) on the one underlying view that holds the
 * properties it names (its execution view). And/or trees are combined by
 * the composite view.
 */
public class CompositeQueryBuilder extends QueryBuilderImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeQueryBuilder.java#2 $$Change: 651448 $";

  public CompositeQueryBuilder(CompositeView pView) {
    super(pView);
  }

  public CompositeView getCompositeView() {
    return (CompositeView) getRepositoryView();
  }

  public CompositeRepository getCompositeRepository() {
    return (CompositeRepository) getCompositeView().getRepository();
  }

  //-------------------------------------
  /**
   * Returns the index of the underlying view that the composite properties
   * named in pExpressions belong to (the primary view if none is named).
   * @exception RepositoryException if they belong to different views
   */
  int getViewIndex(QueryExpression[] pExpressions) throws RepositoryException {
    // -1 means no property seen yet; expressions that are not property expressions, such as
    // constants, are skipped. Example: a property in view 2 compared with a constant gives 2,
    // while properties in views 1 and 2 throw.
    int index = -1;
    for (int i = 0; i < pExpressions.length; i++) {
      if (!(pExpressions[i] instanceof PropertyQueryExpression)) continue;
      CompositePropertyDescriptor cpd = getTopProperty((PropertyQueryExpression) pExpressions[i]);
      if (index >= 0 && cpd.getViewIndex() != index)
        throw new RepositoryException("query compares properties of different views of " +
                                      getCompositeView().getViewName());
      index = cpd.getViewIndex();
    }
    // With no property expression at all, for example only constants, view 0 is used.
    return index < 0 ? 0 : index;
  }

  CompositePropertyDescriptor getTopProperty(PropertyQueryExpression pExpression)
    throws RepositoryException {
    // Walks up the parent chain to the outermost property, e.g. from "a.b.c" to "a", since only
    // top-level properties are looked up in the composite descriptor and carry a view index.
    PropertyQueryExpression top = pExpression;
    while (top.getParentProperty() != null) top = top.getParentProperty();
    RepositoryPropertyDescriptor pd = getCompositeView().getCompositeItemDescriptor()
      .getRepositoryPropertyDescriptor(top.getPropertyName());
    // A name that is not a composite property raises here instead of returning null to the
    // callers.
    if (!(pd instanceof CompositePropertyDescriptor))
      throw new RepositoryException("no property " + top.getPropertyName() + " in " +
                                    getCompositeView().getViewName());
    return (CompositePropertyDescriptor) pd;
  }

  /** Rebuilds pExpression on pBuilder of the underlying view, renaming composite properties */
  QueryExpression wrap(QueryExpression pExpression, QueryBuilder pBuilder)
    throws RepositoryException {
    if (pExpression instanceof PropertyQueryExpression) {
      PropertyQueryExpression pqe = (PropertyQueryExpression) pExpression;
      // A top-level property is renamed to its wrapped name; a nested one keeps its own name and
      // rebuilds its parent recursively, so "a.b" becomes the wrapped name of a, then ".b".
      if (pqe.getParentProperty() == null)
        return pBuilder.createPropertyQueryExpression(getTopProperty(pqe).getWrappedPropertyName());
      return pBuilder.createPropertyQueryExpression(wrap(pqe.getParentProperty(), pBuilder),
                                                    pqe.getPropertyName());
    }
    // Any other expression must be a QueryExpressionImpl, or the cast throws ClassCastException;
    // it is rebuilt on the target builder.
    return ((QueryExpressionImpl) pExpression).rebuild(pBuilder);
  }

  RepositoryView getView(int pIndex) {
    // pIndex comes from getViewIndex or is 0.
    return getCompositeView().getCompositeItemDescriptor().getViews()[pIndex];
  }

  //-------------------------------------
  // Query creation
  //-------------------------------------

  @Override
  public Query createComparisonQuery(QueryExpression pExpression1, QueryExpression pExpression2,
                                     int pComparisonRelation) throws RepositoryException {
    // Both operands must name properties of the same view; otherwise the exception is thrown
    // before any query is built.
    int index = getViewIndex(new QueryExpression[] {pExpression1, pExpression2});
    RepositoryView view = getView(index);
    QueryBuilder b = view.getQueryBuilder();
    CompositeComparisonQuery q = new CompositeComparisonQuery(this,
      (QueryExpressionImpl) pExpression1, (QueryExpressionImpl) pExpression2, pComparisonRelation);
    q.setExecutionView(view);
    // Operands are wrapped on the same builder b as the query itself, so the whole execution query
    // belongs to the execution view.
    q.setExecutionQuery(b.createComparisonQuery(wrap(pExpression1, b), wrap(pExpression2, b),
                                                pComparisonRelation));
    // The flag is true only when the execution view is view 0.
    q.setAllItemsFromPrimaryDescriptor(index == 0);
    return q;
  }

  @Override
  public Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException {
    // Same steps as the comparison query, with one operand.
    int index = getViewIndex(new QueryExpression[] {pProperty});
    RepositoryView view = getView(index);
    QueryBuilder b = view.getQueryBuilder();
    CompositeIsNullQuery q = new CompositeIsNullQuery(this, (QueryExpressionImpl) pProperty);
    q.setExecutionView(view);
    q.setExecutionQuery(b.createIsNullQuery(wrap(pProperty, b)));
    q.setAllItemsFromPrimaryDescriptor(index == 0);
    return q;
  }

  @Override
  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pItem)
    throws RepositoryException {
    // The collection and the item must belong to the same view.
    int index = getViewIndex(new QueryExpression[] {pCollection, pItem});
    RepositoryView view = getView(index);
    QueryBuilder b = view.getQueryBuilder();
    CompositeIncludesQuery q = new CompositeIncludesQuery(this,
      (QueryExpressionImpl) pCollection, (QueryExpressionImpl) pItem);
    q.setExecutionView(view);
    q.setExecutionQuery(b.createIncludesQuery(wrap(pCollection, b), wrap(pItem, b)));
    q.setAllItemsFromPrimaryDescriptor(index == 0);
    return q;
  }

  @Override
  public Query createIncludesAnyQuery(QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException {
    // Both collections must belong to the same view.
    int index = getViewIndex(new QueryExpression[] {pCollection1, pCollection2});
    RepositoryView view = getView(index);
    QueryBuilder b = view.getQueryBuilder();
    CompositeIncludesAnyQuery q = new CompositeIncludesAnyQuery(this,
      (QueryExpressionImpl) pCollection1, (QueryExpressionImpl) pCollection2);
    q.setExecutionView(view);
    q.setExecutionQuery(b.createIncludesAnyQuery(wrap(pCollection1, b), wrap(pCollection2, b)));
    q.setAllItemsFromPrimaryDescriptor(index == 0);
    return q;
  }

  @Override
  public Query createUnconstrainedQuery() throws RepositoryException {
    // No properties are named, so view 0 is used; the index-0 flag is not set here.
    CompositeUnconstrainedQuery q = new CompositeUnconstrainedQuery(this);
    RepositoryView view = getView(0);
    q.setExecutionView(view);
    q.setExecutionQuery(view.getQueryBuilder().createUnconstrainedQuery());
    return q;
  }

  @Override
  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
    // The same ids go to the composite query and to view 0's id-matching query.
    CompositeMatchIdQuery q = new CompositeMatchIdQuery(this, pIds);
    RepositoryView view = getView(0);
    q.setExecutionView(view);
    q.setExecutionQuery(view.getQueryBuilder().createIdMatchingQuery(pIds));
    return q;
  }

  /**
   * A not query over a query that runs in one view negates its execution
   * query in that view.
   */
  @Override
  public Query createNotQuery(Query pQueryElement) throws RepositoryException {
    // Only a composite query has an execution view and execution query that can be negated.
    if (!(pQueryElement instanceof CompositeQuery))
      throw new RepositoryException("cannot negate query " + pQueryElement);
    CompositeQuery element = (CompositeQuery) pQueryElement;
    CompositeNotQuery q = new CompositeNotQuery(this, (QueryImpl) pQueryElement);
    // The element's view is used as it is; setExecutionView is not called on the not query, whose
    // execution view follows from its element.
    RepositoryView view = element.getExecutionView();
    q.setExecutionQuery(view.getQueryBuilder().createNotQuery(element.getExecutionQuery()));
    return q;
  }
}
