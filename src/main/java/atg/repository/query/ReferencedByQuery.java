package atg.repository.query;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class represents a query which selects items that are referenced by
 * matching items.
 * 
 * @beaninfo description: Represents a query which retrieves items which
 *           contain a secondary reference to the item passed into doTest().
 */
public class ReferencedByQuery
        extends QueryImpl {
    /**
     * Operation name returned by getQueryOperation, so it is the first token of the representation
     * and one of the fields compared by equals and hashCode.
     */
    static final String IDENTIFIER = "REFERENCEDBY";

    /** Class version identification string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ReferencedByQuery.java#2 $$Change: 651448 $";

    /**
     * Property to follow.
     */
    RepositoryPropertyDescriptor mItemProperty;
    public RepositoryPropertyDescriptor getItemProperty() {
        return mItemProperty;
    }

    /**
     * Subquery.
     */
    QueryImpl mQuery;
    public QueryImpl getQuery() {
        return mQuery;
    }

    /**
     * Return the string used to identify this query.
     * 
     * @return the query operation identifier
     * @beaninfo description: The query operation represented by this class.
     */
    @Override
    public String getQueryOperation() {
        return IDENTIFIER;
    }

    /**
     * Create a query object which represents an item property reference.
     * @param pItemProperty is a property to follow.
     * @param pQuery is the subquery specifying the items in which
     *        <code>pItemProperty</code> is followed.
     * @beaninfo description: Construct query for selecting items that are
     *           pointed to by <code>pItemProperty</code> in the matching items
     *           specified by <code>pQuery</code>.
     */
    public ReferencedByQuery(RepositoryPropertyDescriptor pItemProperty,
            Query pQuery) {
        mItemProperty = pItemProperty;
        // The subquery must be a QueryImpl; any other Query implementation throws
        // ClassCastException here.
        mQuery = (QueryImpl) pQuery;
    }

    /**
     * Create a query object which represents an item property reference.
     * @param pBuilder is the query builder.
     * @param pItemProperty is a property to follow.
     * @param pQuery is the subquery specifying the items in which
     *        <code>pItemProperty</code> is followed.
     * @beaninfo description: Construct query for selecting items that are
     *           pointed to by <code>pItemProperty</code> in the matching items
     *           specified by <code>pQuery</code>.
     */
    public ReferencedByQuery(QueryBuilderImpl pBuilder,
            RepositoryPropertyDescriptor pItemProperty,
            QueryImpl                    pQuery) {
        // Only this constructor records a builder; the other one leaves mBuilder untouched.
        mBuilder = pBuilder;
        mItemProperty = pItemProperty;
        mQuery = pQuery;
    }

    /**
     * @return a string representation of the query. Useful for debugging.
     * @beaninfo description: The Repository-specific representation of the query
     */
    @Override
    public String getQueryRepresentation() {
        StringBuffer sb = new StringBuffer("(");

        // Both lines add a space, so the result reads "(REFERENCEDBY  <property> <subquery>)" with
        // two spaces after the operation.
        sb.append(getQueryOperation()).append(" ");
        sb.append(" ").append(getItemProperty()).append(" ");
        sb.append(getQuery());
        sb.append(")");
        return sb.toString();
    }

    /**
     * Check for query equality based on object attributes, including query
     * operation, property, and a subquery.
     */
    @Override
    public boolean equals(Object pObject) {
        if ((pObject == null) || !(pObject instanceof ReferencedByQuery))
            return false;

        ReferencedByQuery query = (ReferencedByQuery) pObject;

        // Equality uses operation, property and subquery only; the builder is ignored. hashCode
        // combines the same three fields, so equal queries hash alike.
        return (QueryUtils.nullSafeEquals(getQueryOperation(), query
                .getQueryOperation())
                && QueryUtils.nullSafeEquals(getItemProperty(), query
                        .getItemProperty()) && QueryUtils.nullSafeEquals(
                getQuery(), query.getQuery()));
    }

    /**
     * Generate the HashCode for this query.
     */
    @Override
    public int hashCode() {
        int hashcode = QueryUtils.getHashCode(getQueryOperation());

        // Each step multiplies the running value and adds the next field's hash; int overflow
        // simply wraps.
        hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItemProperty());
        hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getQuery());
        return hashcode;
    }

    /**
     * Determine whether the specified item matches the selection criteria.
     * 
     * @param item the item to test.
     * @return boolean value which indicates whether the item satisfies the
     *         query.
     */
    @Override
    public boolean doTest(RepositoryItem item) {
        // A null item never matches.
        if (item == null)
            return false;

        //
        // We need to execute the subquery against the repository.
        // Obtain a repository view to use.
        //
        RepositoryView view = mItemProperty.getItemDescriptor().getRepositoryView();

        RepositoryItem referencingItems[] = null;

        try {
            referencingItems = view.executeQuery(mQuery);
        } catch (RepositoryException exc) {
            // doTest declares no checked exceptions, so a repository failure is rethrown unchecked
            // with only its message; the original cause is not attached.
            throw new IllegalArgumentException(exc.getMessage());
        }

        // If no item matches the subquery, nothing can reference the tested item.
        if ((referencingItems == null) || (referencingItems.length == 0))
            return false;

        // Each referencing item is examined until one references the tested item.

        for  (int i = 0; i < referencingItems.length; i++ ) {
            Object value = referencingItems[i].getPropertyValue(
                    mItemProperty.getName());

            if (value == null)
                continue;

            // A single-item property matches only when it equals the tested item.
            if (value instanceof RepositoryItem) {
                if (item.equals((RepositoryItem) value))
                    return true;
                else
                    continue;
            }

            // An array property matches when any element equals the tested item.
            if (value instanceof RepositoryItem[]) {
                RepositoryItem[] items = (RepositoryItem[]) value;

                for (int j = 0; j < items.length; j++)
                    if (item.equals(items[j]))
                        return true;
                continue;
            }

            // For a Map, only its values are searched, never its keys.
            if (value instanceof Map)
                value = ((Map) value).values();
            if (value instanceof Collection) {
                if (((Collection) value).isEmpty())
                    continue;
                Iterator iter = ((Collection) value).iterator();

                while (iter.hasNext()) {
                    Object itemValue = iter.next();

                    // Collection elements that are not RepositoryItems are skipped rather than
                    // rejected.
                    if (itemValue instanceof RepositoryItem &&
                            item.equals((RepositoryItem) itemValue))
                        return true;
                }
                continue;
            }

            // Any other value type is rejected, and the message names the value's class.
            throw new IllegalArgumentException(
                    "invalid data type of property in referenced by: "
                            + value.getClass());
        }
        return false;
    }
    
    /**
     * Registers a dependency on the property's component item type and folds the subquery's
     * dependencies into it. Adds nothing when the property is null or its component descriptor is
     * not an ItemDescriptorImpl.
     */
    public void addQueryDependencies(QueryDependency dep, List dependencies) {
        RepositoryPropertyDescriptor pd = mItemProperty;
        
        if (pd != null) {
            RepositoryItemDescriptor itemType = pd.getComponentItemDescriptor();            
            if (itemType instanceof ItemDescriptorImpl) {                        
                QueryDependency newDep = new QueryDependency((ItemDescriptorImpl) itemType);
                dependencies.add(newDep);
                mQuery.addQueryDependencies(newDep, dependencies);
                // This check has to follow the subquery call, because that call is what can mark
                // newDep non-cacheable. Non-cacheability is propagated upward, but cacheability is
                // never restored.
                if (!newDep.isCacheable()) {
                    dep.setCacheable(false);
                }
            }
        }
    }
}
