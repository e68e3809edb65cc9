package atg.repository.query;

import atg.repository.RepositoryItem;

public class NotPatternMatchQuery extends PatternMatchQuery {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/NotPatternMatchQuery.java#2 $$Change: 651448 $";

	public static final String NOT_STR = "NOT-";

	//-------------------------------------
	/**
	 * Returns the operation for this expression.
	 *
	 */
	public String getQueryOperation() {
	  // The prefix goes before whatever the parent returns, including its unknown-operation
	  // message.
	  return NOT_STR + super.getQueryOperation();
	}

	//-------------------------------------
	/**
	 * Construct with Container-String, Sub-String, and operation as described
	 * in QueryExpression.
	 *
	 */
	public NotPatternMatchQuery( QueryExpressionImpl pContainerString, 
						QueryExpressionImpl pSubString,
						int pOperation) {
	  super( pContainerString, pSubString, pOperation);
	}

	//-------------------------------------
	/**
	 * Construct with Container-String, Sub-String, and operation as described
	 * in QueryExpression.
	 *
	 */
	public NotPatternMatchQuery( QueryBuilderImpl pBuilder,
						QueryExpressionImpl pContainerString, 
						QueryExpressionImpl pSubString,
						int pOperation) {
	  super( pBuilder, pContainerString, pSubString, pOperation);
	}

	//-------------------------------------
	/**
	 * Queries repository for matches.
	 * <P>
	 * @param pItem the item to test
	 */
	public boolean doTest( RepositoryItem pItem)
	{
	  // Inverts the parent, whose test returns false when either string is null, so a null
	  // container or pattern counts as a match here.
	  return ! super.doTest( pItem);
	}

}   // end of NotPatternMatchQuery class
