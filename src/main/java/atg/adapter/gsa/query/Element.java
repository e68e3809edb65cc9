package atg.adapter.gsa.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

import java.io.Serializable;
import java.util.List;

/**
 * The base of the GSA query tree. Every node knows the builder that made it. A query is turned
 * into SQL by generating its nodes in phases; phase 2 writes the condition of the WHERE clause.
 */
public abstract class Element
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Element.java#2 $$Change: 651448 $";

  /** the builder that made this node */
  protected Builder mBuilder;

  boolean mNoop;

  protected Element() {
  }

  protected Element(Builder pBuilder) {
    mBuilder = pBuilder;
  }

  public Builder getBuilder() {
    return mBuilder;
  }

  /** the builder a rebuilt node is made with */
  public QueryBuilder getBuilder(TranslationContext pContext) {
    return mBuilder;
  }

  public boolean isNoop() { return mNoop; }
  public void setNoop(boolean pNoop) { mNoop = pNoop; }

  public String getQueryOperation() {
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
  }

  public String getQueryRepresentation() {
    return computeStringValue();
  }

  /** the text of the node, as it is logged */
  public String computeStringValue() {
    return getQueryOperation();
  }

  public int computeHashCode() {
    return computeStringValue().hashCode();
  }

  /**
   * A copy of the node made by the context's builder; by default the node itself.
   */
  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return (QueryExpression)this;
  }

  /** adds the dependencies of a cached query on this node's properties */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
  }

  /** adds the property expressions under this node */
  void collectPropertyExpressions(List pList) {
  }

  /** adds the parameter expressions under this node */
  int countParameters() {
    return 0;
  }

  public String toString() {
    return computeStringValue();
  }
}
