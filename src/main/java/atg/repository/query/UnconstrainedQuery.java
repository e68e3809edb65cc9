package atg.repository.query;

import atg.repository.RepositoryItem;

/**
 * This query class represents a query which has no constraints - always true.
 * 
 */
public class UnconstrainedQuery 
        extends QueryImpl
{
    /** Class version identification string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/UnconstrainedQuery.java#2 $$Change: 651448 $";

    /**
     * Construct an unconstrained query with the specified query builder.
     */
    public UnconstrainedQuery(QueryBuilderImpl pBuilder)
    {
        mBuilder = pBuilder;
    }
    
    /**
     * Construct an unconstrained query.
     */
    public UnconstrainedQuery()
    {
    }
    
    /**
     * @return the ALL-ITEMS query operation as a string
     */
    public String getQueryOperation()
    {
        // This constant serves as the representation and is the only input to equals and hashCode.
        return "ALL-ITEMS";
    }
    
    /**
     * @return a string representation of the query. Useful for debugging.
     */
    public String getQueryRepresentation()
    {
        return getQueryOperation();
    }

    /**
     * Compare this query with another query to decide if they represent the
     * same query.
     */
    public boolean equals(Object pObject)
    {
        if ((pObject == null) ||
            !(pObject instanceof UnconstrainedQuery))
            return false;
        
        UnconstrainedQuery query = (UnconstrainedQuery)pObject;
        
        // The operation is constant, so any two UnconstrainedQuery instances are equal, whatever
        // their builder.
        return(QueryUtils.nullSafeEquals(getQueryOperation(),
                                         query.getQueryOperation()));
    }

    /**
     * Return the hashcode for this object.
     */
    public int hashCode()
    {
        int hashcode = QueryUtils.getHashCode(getQueryOperation());

        return hashcode;
    }
    
    /**
     * Determine whether the specified item matches the selection criteria.
     * 
     * @param item the item to test.
     * @return boolean value which indicates whether the item satisfies the
     *         query.
     */
    public boolean doTest(RepositoryItem item)
    {
        // Matches every item, including null, unlike ReferencedByQuery, which rejects a null item.
        return true;
    }

}
