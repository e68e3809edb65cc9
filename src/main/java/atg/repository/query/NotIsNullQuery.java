package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class NotIsNullQuery extends IsNullQuery {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/NotIsNullQuery.java#2 $$Change: 651448 $";

	public static final String NOT_STR = "NOT-";

	//-------------------------------------
	/**
	 * Returns the operation for this expression.
	 *
	 */
	public String getQueryOperation() {
	  // The display name is the inherited operation name with "NOT-" in front.
	  return NOT_STR + super.getQueryOperation();
	}

	//-------------------------------------
	/**
	 * Construct with the property to check.
	 *
	 */
	public NotIsNullQuery( QueryExpression pProperty) {
	  super( pProperty);
	}

	//-------------------------------------
	/**
	 * Construct with the property to check.
	 *
	 */
	public NotIsNullQuery( QueryBuilderImpl pBuilder, 
					   QueryExpressionImpl pProperty) {
	  super( pBuilder, pProperty);
	}

	//-------------------------------------
	/**
	 * Queries repository for matches.
	 * <P>
	 * @param pItem the item to test
	 */
	public boolean doTest( RepositoryItem pItem)
	{
	  // True exactly when the inherited null test is false; reading the value is left entirely to
	  // the parent.
	  return ! super.doTest( pItem);
	}

}   // end of NotIsNullQuery class
