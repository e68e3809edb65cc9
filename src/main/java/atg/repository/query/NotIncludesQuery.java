package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class NotIncludesQuery extends IncludesQuery {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/NotIncludesQuery.java#2 $$Change: 651448 $";

	public static final String NOT_STR = "NOT-";

	//-------------------------------------
	/**
	 * Returns the operation for this expression.
	 *
	 */
	public String getQueryOperation() {
	  // The operation name is the inherited one with "NOT-" in front, keeping it distinct from the
	  // positive form in display.
	  return NOT_STR + super.getQueryOperation();
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 *
	 */
	public NotIncludesQuery( QueryExpression pCollection, QueryExpression pItem) {
	  super( pCollection, pItem);
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 *
	 */
	public NotIncludesQuery( QueryBuilderImpl pBuilder, 
					   QueryExpressionImpl pCollection, 
					   QueryExpressionImpl pItem) {
	  super( pBuilder, pCollection, pItem);
	}

	//-------------------------------------
	/**
	 * Queries repository for matches.
	 * <P>
	 * @param pItem the item to test
	 */
	public boolean doTest( RepositoryItem pItem)
	{
	  // Inverts the inherited test exactly; whatever makes the parent answer false makes this
	  // answer true.
	  return ! super.doTest( pItem);
	}

}   // end of NotIncludesQuery class
