package atg.repository.dp;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;

import java.io.Serializable;

/**
 * One expression of a derivation: something that evaluates against an
 * item (or bean) and, where it names a property, can take a value.
 */
public abstract class Expression implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/Expression.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates the expression a string denotes: a property path such as
   * "address.city", relative to the item descriptor.
   */
  public static Expression createExpression(RepositoryItemDescriptor pItemDescriptor,
                                            String pExpressionString) {
    return new PropertyExpression(pItemDescriptor, pExpressionString.trim());
  }

  //-------------------------------------
  /** Evaluates the expression against an item or bean. */
  public abstract Object evaluate(Object pBean) throws RepositoryException;

  /** Sets the value the expression stands for on an item. */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    setPropertyValue((Object) pItem, pValue);
  }

  /** Sets the value the expression stands for on an item or bean. */
  public abstract void setPropertyValue(Object pBean, Object pValue);
}
