package atg.adapter.gsa.query;


/**
 * A clause that holds a sub-query over another item descriptor.
 */
public interface SubQueryContainer
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/SubQueryContainer.java#2 $$Change: 651448 $";

  /** the sub-query */
  public Clause getSubClause();

  /** the property the sub-query's items are reached through */
  public PropertyExpression getPropertyExpression();

  /** true if the referenced ids take more than one column */
  public boolean isComposite();
}
