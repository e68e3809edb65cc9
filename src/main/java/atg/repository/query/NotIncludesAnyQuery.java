package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class NotIncludesAnyQuery extends IncludesAnyQuery {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/NotIncludesAnyQuery.java#2 $$Change: 651448 $";

	public static final String NOT_STR = "NOT-";

	//-------------------------------------
	/**
	 * Returns the operation for this expression.
	 *
	 */
	public String getQueryOperation() {
	  // The inherited operation name gets "NOT-" in front, so the display differs from the
	  // positive form.
	  return NOT_STR + super.getQueryOperation();
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 *
	 */
	public NotIncludesAnyQuery( QueryExpression pCollection1, QueryExpression pCollection2) {
	  super( pCollection1, pCollection2);
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 *
	 */
	public NotIncludesAnyQuery( QueryBuilderImpl pBuilder, 
					   QueryExpressionImpl pCollection1, 
					   QueryExpressionImpl pCollection2) {
	  super( pBuilder, pCollection1, pCollection2);
	}

	//-------------------------------------
	/**
	 * Queries repository for matches.
	 * <P>
	 * @param pItem the item to test
	 */
	public boolean doTest( RepositoryItem pItem)
	{
	  // Plain negation of the inherited test: every item the parent rejects, for whatever reason,
	  // is accepted here.
	  return ! super.doTest( pItem);
	}

}   // end of NotIncludesAnyQuery class
