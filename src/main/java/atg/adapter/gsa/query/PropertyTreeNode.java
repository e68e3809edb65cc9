package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;

/**
 * A node of the property path of a property expression: the property and the alias of its table
 * in the main query. The root node (the queried items) has neither.
 */
public class PropertyTreeNode
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/PropertyTreeNode.java#2 $$Change: 651448 $";

  PropertyExpression mExpression;

  /** the node of an expression; null for the root */
  PropertyTreeNode(PropertyExpression pExpression) {
    mExpression = pExpression;
  }

  /** the node of the parent expression, the root node for a property of the queried items */
  public PropertyTreeNode getParent() {
    if (mExpression == null)
      return null;
    return new PropertyTreeNode(mExpression.getParent());
  }

  public GSAPropertyDescriptor getPropertyDescriptor() {
    return (mExpression == null) ? null : mExpression.getPropertyDescriptor();
  }

  public String getTableAlias() {
    return (mExpression == null) ? null : mExpression.getTableAlias();
  }
}
