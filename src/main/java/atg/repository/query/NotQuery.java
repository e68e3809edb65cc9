/*
 * Wraps one query and inverts it: doTest returns the negation of the wrapped query's result, and
 * dependency collection is passed unchanged to that query. The display string nests the wrapped
 * query's own string inside "(NOT ...)", and equality and hashing combine the operation name with
 * the wrapped element, so negations of equal queries compare equal and hash alike.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

public class NotQuery extends QueryImpl {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/NotQuery.java#2 $$Change: 651448 $";

	QueryImpl mElement;

	public Query getElement() {
	  return mElement;
	}

	public String getQueryOperation() {
	  return "NOT";
	}

	public NotQuery( Query pElement) {
	  // The cast throws ClassCastException for a non-null argument that is not a QueryImpl,
	  // because doTest and addQueryDependencies need QueryImpl methods.
	  mElement = (QueryImpl) pElement;
	}
	public NotQuery( QueryBuilderImpl pBuilder, QueryImpl pElement) {
	  mBuilder = pBuilder;
	  mElement = pElement;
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
	  sb.append( getQueryOperation()).append( " ");
	  sb.append( mElement).append( ")");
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
		 (! (pObject instanceof NotQuery))){
		return false;
	  }
	  NotQuery query = (NotQuery) pObject;
	  if ( (QueryUtils.nullSafeEquals( this.getQueryOperation(), query.getQueryOperation())) &&
		  (QueryUtils.nullSafeEquals( this.getElement(), query.getElement()))){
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
	  int hashcode = QueryUtils.getHashCode( this.getQueryOperation());
	  // Multiplying the first part by the constant before adding the second makes the result
	  // depend on the order in which operation and element are combined.
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getElement());
	  return hashcode;
	}

	public boolean doTest( RepositoryItem pItem)
	{
	  return ! mElement.doTest( pItem);
	}

	public void addQueryDependencies(QueryDependency pDep, List pList) {
	  mElement.addQueryDependencies(pDep, pList);
	}

}   // end of NotQuery class
