/*
 * Combines an array of queries with logical OR: doTest walks the elements in order and returns
 * true at the first match, false when none match, and dependency collection visits every element.
 * The display string joins the elements' strings with " OR " inside parentheses, and equality and
 * hashing combine the element array with the operation name.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

public class OrQuery extends QueryImpl {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/OrQuery.java#2 $$Change: 651448 $";

	Query[] mElements;

	public Query[] getElements() {
	  return mElements;
	}

	public String getQueryOperation() {
	  return "OR";
	}

	public OrQuery( Query[] pElements) {
	  mElements = pElements;
	}

	public OrQuery( QueryBuilderImpl pBuilder, Query[] pElements) {
	  mBuilder = pBuilder;
	  mElements = pElements;
	}

	//-------------------------------------
	/**
	 * Get a representation suitable for display.
	 *
	 */
	public String toString() {
	  return getQueryRepresentation();
	}

	//-------------------------------------
	/**
	 * Get a representation suitable for display.
	 *
	 */
	public String getQueryRepresentation() {
	  StringBuffer sb = new StringBuffer( "(");
	  int len = 0;
	  // When the array is null, len stays 0 and the display string is "()".
	  if( mElements != null) len = mElements.length;
	  for( int c = 0; c < len; c++){
		sb.append( mElements[ c]);
		// The separator goes only between elements: three elements a, b and c give "(a OR b OR
		// c)", and a single element gives "(a)".
		if( c < len - 1){
		  sb.append( " ").append( getQueryOperation()).append( " ");
		}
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
		 (! (pObject instanceof OrQuery))){
		return false;
	  }
	  OrQuery query = (OrQuery) pObject;
	  if ( (QueryUtils.nullSafeEquals( this.getQueryOperation(), query.getQueryOperation())) &&
		  (QueryUtils.equalArrays( this.getElements(), query.getElements()))){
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
	  int hashcode = QueryUtils.getHashCodeForArray(this.getElements());
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getQueryOperation());
	  return hashcode;
	}

	public boolean doTest( RepositoryItem pItem)
	{
	  for( int i = 0; i < mElements.length; i++){
		// Each element is cast to QueryImpl to reach doTest. Evaluation stops at the first match,
		// so later elements are not tested. An empty array returns false.
		if( ((QueryImpl)mElements[ i]).doTest( pItem)){
		  return true;
		}
	  }
	  return false;
	}

	public void addQueryDependencies(QueryDependency pDep, List pList) {
	  for( int i = 0; i < mElements.length; i++){
		((QueryImpl) mElements[ i]).addQueryDependencies( pDep, pList);
	  }
	}
}   // end of OrQuery class
