/*
 * Supplies a repository view whose query operations do no work: the count query returns 0, both
 * uncached query overloads and the query builder getter return null, and the item descriptor
 * getter builds a new ItemDescriptorImpl named "blah".
 */
package atg.repository.query;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryViewImpl;

public class MyRepositoryView extends RepositoryViewImpl {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/MyRepositoryView.java#2 $$Change: 651448 $";

	public int executeCountQuery(Query q){
		return 0;
	}
	public RepositoryItem[] executeUncachedQuery(Query q, QueryOptions o){
		return null;
	}
	public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions, Object[] pParameterValues)
	  throws RepositoryException {
		return null;
	}
	public QueryBuilder getQueryBuilder(){
		return null;
	}
	public RepositoryItemDescriptor getItemDescriptor()
	{
		// A new descriptor is created on every call, so two calls never return the same instance.
		ItemDescriptorImpl desc = new ItemDescriptorImpl();
		desc.setItemDescriptorName("blah");
		return desc;
	}
}
