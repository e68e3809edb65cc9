package atg.repository.query;

/**
 * A count above zero and a true presence flag describe the same condition, one as a number and one
 * as yes or no.
 */
public interface ParameterQuery {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ParameterQuery.java#2 $$Change: 651448 $";

	/** Returns the number of QueryParameterExpressions
	    contained in this query. Multiple references to the same
	    parameter will be counted multiple times.
	*/
	public int getParameterQueryExpressionCount();

	/** Returns true if one or more of the expressions in
	  this query is a QueryParameterExpression.
	*/
	public boolean containsParameterExpressions();


} // end of ParameterQuery interface
