package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

//-----------------------------------------------------------------------
/**
 * This class represents a query expression that operates on two strings.
 * <P>
 * The basic use case is:  (<string-expr> <operator> <string-expr>).
 * <P>
 * <b>AND</b><ul><li>
 * <p><code>CONTAINS</code> where A "CONTAINS" B is true if A contains pattern B.
 * </li>
 * <li>
 * <p><code>STARTS-WITH</code> where A "STARTS-WITH" B is true if A starts with pattern B.
 * </li>
 * <li>
 * <p><code>ENDS-WITH</code> where A "ENDS-WITH" B is true if A ends with pattern B.
 * </li>
 * </ul>
 *
 */
public class PatternMatchQuery
  extends QueryImpl {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/PatternMatchQuery.java#2 $$Change: 651448 $";

	//===================================================================
	// Constants
	//===================================================================

	public static final String CONTAINS_STR = "CONTAINS";
	public static final String STARTS_WITH_STR = "STARTS-WITH";
	public static final String ENDS_WITH_STR = "ENDS-WITH";
	public static final String EQUALS_STR = "EQUALS";

	public static final String IGNORE_CASE = "ignorecase";

	// resource bundle
	static ResourceBundle sResourceBundle =
		 ResourceBundle.getBundle( "atg.repository.query.MessageResources",
								  LangLicense.getLicensedDefault());

	//===================================================================
	// Properties
	//===================================================================

	// String that contains the sub-string
	QueryExpressionImpl mContainerString;
	public void setContainerString( QueryExpressionImpl pContainerString) {
	  mContainerString = pContainerString;
	}
	public QueryExpressionImpl getContainerString() {
	  return mContainerString;
	}

	// String that may or may not be in the container
	QueryExpressionImpl mSubString;
	public void setSubString( QueryExpressionImpl pSubString) {
	  mSubString = pSubString;
	}
	public QueryExpressionImpl getSubString() {
	  return mSubString;
	}

	// The operation to be performed
	int mOperation = -1;
	public void setOperation( int pOperation) {
	  mOperation = pOperation;
	}
	public int getOperation() {
	  return mOperation;
	}

	// Whether or not the case matters
	boolean mIgnoreCase = false;
	public void setIgnoreCase( boolean pIgnoreCase) {
	  mIgnoreCase = pIgnoreCase;
	}
	public boolean getIgnoreCase() {
	  return mIgnoreCase;
	}

	//===================================================================
	// Object Methods
	//===================================================================

	// operation codes: 4 equals, 10 contains, 11 starts with, 12 ends with
	public String getQueryOperation() {
	  switch( mOperation){
	  case QueryBuilder.CONTAINS:
		return CONTAINS_STR;
	  case QueryBuilder.STARTS_WITH:
		return STARTS_WITH_STR;
	  case QueryBuilder.ENDS_WITH:
		return ENDS_WITH_STR;
	  case QueryBuilder.EQUALS:
		return EQUALS_STR;
	  default:
		// Unknown codes never throw; code 7, for example, yields the localized message with 7
		// filled in.
		Object[] args = { new Integer( mOperation)};
		return MessageFormat.format( sResourceBundle.getString( "patternMatchQueryUnknownOperation"), args);
	  }
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 */
	public PatternMatchQuery( QueryExpressionImpl pContainerString, QueryExpressionImpl pSubString, int pOperation) {
	  mContainerString = pContainerString;
	  mSubString = pSubString;
	  mOperation = pOperation;
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 */
	public PatternMatchQuery( QueryExpressionImpl pContainerString, QueryExpressionImpl pSubString, 
					 int pOperation, boolean pIgnoreCase) {
	  // Chains to the three-argument form and then sets the flag, so both constructors share field
	  // setup.
	  this( pContainerString, pSubString, pOperation);
	  mIgnoreCase = pIgnoreCase;
	}
	
	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 * @param pBuilder the QueryBuilder that created this instance
	 */
	public PatternMatchQuery( QueryBuilderImpl pBuilder, 
						QueryExpressionImpl pContainerString, QueryExpressionImpl pSubString, int pOperation) {
	  mBuilder = pBuilder;
	  mContainerString = pContainerString;
	  mSubString = pSubString;
	  mOperation = pOperation;
	}

	//-------------------------------------
	/**
	 * Construct with lhs and rhs.
	 * @param pBuilder the QueryBuilder that created this instance
	 */
	public PatternMatchQuery( QueryBuilderImpl pBuilder, 
						QueryExpressionImpl pContainerString, QueryExpressionImpl pSubString, 
					 int pOperation, boolean pIgnoreCase) {
	  // Same chaining as the form without a builder: fields first, then the ignore-case flag.
	  this( pBuilder, pContainerString, pSubString, pOperation);
	  mIgnoreCase = pIgnoreCase;
	}

	//-------------------------------------
	/**
	 * Get a representation suitable for display.
	 *
	 */
	public String getQueryRepresentation() {
	  StringBuffer sb = new StringBuffer( "(");
	  sb.append( mContainerString);
	  sb.append( " "). append( getQueryOperation()). append( " ");
	  sb.append( mSubString);
	  // With the flag set the text ends in " ignorecase )", e.g. "(name CONTAINS foo ignorecase )"
	  // when the sides display as name and foo.
	  if( getIgnoreCase()) {
		sb.append( " "). append( IGNORE_CASE). append( " ");
	  }
	  sb.append( ")");
	  return sb.toString();
	}

	//-------------------------------------
	/**
	 * Checks for equality between two query expressions.
	 *
	 */
	public boolean equals( Object pObject)
	{
	  if ((pObject == null) ||
		 (! (pObject instanceof PatternMatchQuery))){
		return false;
	  }
	  PatternMatchQuery query = (PatternMatchQuery) pObject;
	  if ( (this.getOperation() == query.getOperation()) &&
		  (this.getIgnoreCase() == query.getIgnoreCase()) &&
		  (QueryUtils.nullSafeEquals( this.getSubString(), query.getSubString())) &&
		  (QueryUtils.nullSafeEquals( this.getContainerString(), query.getContainerString()))){
		return true;
	  }
	  return false;
	}

	//-------------------------------------
	/**
	 * Provides a proper hash code.
	 *
	 */
	public int hashCode(){
	  // The operation code seeds the hash, e.g. CONTAINS starts from 10.
	  int hashcode = this.getOperation();
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getSubString());
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getContainerString());
	  if( getIgnoreCase()) {
		hashcode = 1500450271*hashcode + QueryUtils.getHashCode( IGNORE_CASE);
	  }
	  return hashcode;
	}	

	//-------------------------------------
	/**
	 * Tests whether the item's container string matches the pattern.
	 * <P>
	 * @param pItem the item to test
	 */
	public boolean doTest( RepositoryItem pItem)
	{
	  Object valueO = mContainerString.getValue( pItem);
	  Object patternO = mSubString.getValue( pItem);
	  // A missing value on either side is never a match, for every operation.
	  if (( valueO == null) || (patternO == null)){
		return false;
	  }
	  // Values that are not strings are compared in their toString form, so an Integer 123
	  // CONTAINS "2" is true.
	  String value = valueO.toString();
	  String pattern = patternO.toString();
	  if( ! mIgnoreCase) {
		if( mOperation == QueryBuilder.STARTS_WITH) {
		  return value.startsWith( pattern);
		} else if( mOperation == QueryBuilder.ENDS_WITH) {
		  return value.endsWith( pattern);
		} else if( mOperation == QueryBuilder.EQUALS) {
		  return value.equals( pattern);
		} else {
		  // Every code other than 4, 11 and 12 ends up here, including -1 and unknown codes, so
		  // they test as CONTAINS.
		  return value.indexOf( pattern) != -1;
		}
	  } else {
		if( mOperation == QueryBuilder.STARTS_WITH) {
		  // toLowerCase() uses the default locale, so case folding depends on the JVM's locale
		  // setting.
		  return value.toLowerCase().startsWith( pattern.toLowerCase());
		} else if( mOperation == QueryBuilder.ENDS_WITH) {
		  return value.toLowerCase().endsWith( pattern.toLowerCase());
		} else if( mOperation == QueryBuilder.EQUALS) {
		  // equalsIgnoreCase compares char by char and does not consult the locale.
		  return value.equalsIgnoreCase( pattern);
		} else {
		  return value.toLowerCase().indexOf( pattern.toLowerCase()) != -1;
		}
	  }
	}

	public void addQueryDependencies(QueryDependency pDep, List pList) {
	  // Both sides register dependencies, since the pattern may itself read a property.
	  mContainerString.addQueryDependencies( pDep, pList);
	  mSubString.addQueryDependencies( pDep, pList);
	}
	
}   // end of PatternMatchQuery class
