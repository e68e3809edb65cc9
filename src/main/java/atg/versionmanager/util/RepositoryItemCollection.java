/*
 * Exposes the items of one repository item descriptor as a java.util.Collection in which every
 * read runs a fresh query instead of holding items in memory. The constructor resolves the
 * descriptor once. size, isEmpty, iterator and toArray each build either an unconstrained query or
 * a comparison of the key property against the filter using the chosen operator, then run it
 * through the descriptor's view. contains instead compares the key property with a given item's
 * repository id, and containsAll calls it per element. add and remove write straight to the
 * repository, while the bulk mutators and clear throw UnsupportedOperationException. Repository
 * errors are logged and turned into fallback return values rather than thrown.
 */
package atg.versionmanager.util;

import atg.adapter.util.RepositoryUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection view over the items of one item descriptor of a repository,
 * optionally restricted by a comparison on a key property.
 */
public class RepositoryItemCollection implements Collection {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/RepositoryItemCollection.java#2 $$Change: 651448 $";

    private String m_repositoryItemType;
    private MutableRepository m_repository;
    private RepositoryItemDescriptor m_itemDescriptor;
    private int m_batchSize = 200;

    private String m_propertyName = "id";
    /**
     * Value the key property is compared with; when null, the read methods ignore the key property
     * and operator and match every item of the descriptor.
     */
    private Object m_filter;
    
    /**
     * Holds the exception from the most recent failed remove; nothing else in the class sets it,
     * and a later successful remove leaves it in place.
     */
    private Throwable m_lastError;
    /**
     * Operator applied by the read methods only when m_filter is set, but always applied by
     * contains.
     */
    private ComparisonOperator mComparisonOperaor;
    
    /**
     * Comparison used between the key property and the filter value;
     * maps to the QueryBuilder comparison code.
     */
    public enum ComparisonOperator
    {
        /**
         * Each constant supplies three views of itself: getIndicator gives the constant's name,
         * toString a spaced display label, and toQueryBuilderConstant the code passed to
         * createComparisonQuery.
         */
        EQUALS
        {
            String     getIndicator()              { return "EQUALS";                  }
            public String     toString()          { return "Equals";                  }
            int               toQueryBuilderConstant() { return QueryBuilder.EQUALS;                 }
        },
        NOT_EQUALS
        {
            String     getIndicator()              { return "NOT_EQUALS";              }
            public String     toString()          { return "Not Equals";              }
            int               toQueryBuilderConstant() { return QueryBuilder.NOT_EQUALS;             }
        },
        LESS_THAN
        {
            String     getIndicator()              { return "LESS_THAN";               }
            public String     toString()          { return "Less Than";               }
            int               toQueryBuilderConstant() { return QueryBuilder.LESS_THAN;              }
        },
        GREATER_THAN
        {
            String     getIndicator()              { return "GREATER_THAN";            }
            public String     toString()          { return "Greater Than";            }
            int               toQueryBuilderConstant() { return QueryBuilder.GREATER_THAN;           }
        },
        LESS_THAN_OR_EQUALS
        {
            String     getIndicator()              { return "LESS_THAN_OR_EQUALS";     }
            public String     toString()          { return "Less Than Or Equals";     }
            int               toQueryBuilderConstant() { return QueryBuilder.LESS_THAN_OR_EQUALS;    }
        },
        GREATER_THAN_OR_EQUALS
        {
            String     getIndicator()              { return "GREATER_THAN_OR_EQUALS";  }
            public String     toString()          { return "Greater Than Or Equals";  }
            int               toQueryBuilderConstant() { return QueryBuilder.GREATER_THAN_OR_EQUALS; }  
        };

        abstract String     getIndicator();
        abstract int        toQueryBuilderConstant();
    }
    
    /**
     * An unknown descriptor name throws IllegalArgumentException; so does a RepositoryException,
     * after it is logged.
     */
    public RepositoryItemCollection (MutableRepository repository, String itemDescriptor, String keyProperty, Object filter, ComparisonOperator pComparisonOperaor) {

        // The fields are assigned before the descriptor lookup so the descriptor name is available
        // for the exception message when the lookup fails.
        m_repository = repository;
        m_repositoryItemType = itemDescriptor;
        m_propertyName = keyProperty;
        m_filter = filter;
        mComparisonOperaor = pComparisonOperaor;

        try {

            // The descriptor is resolved once here, and every read method takes its repository
            // view and query builder from it.
            m_itemDescriptor = m_repository.getItemDescriptor(m_repositoryItemType);
            if (m_itemDescriptor == null)
                throw new IllegalArgumentException(m_repositoryItemType);

        } catch (RepositoryException e) {

            // Errors go to the repository's own error log when it is a GenericService with error
            // logging on; otherwise the stack trace is printed to standard error. The same pattern
            // is repeated by every method that catches RepositoryException.
            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (e);
            else
                e.printStackTrace();
            throw new IllegalArgumentException(m_repositoryItemType, e);

        }

    } // end of constructor

    public RepositoryItemCollection (MutableRepository repository, String itemDescriptor, String keyProperty) {
        
        // A null filter makes the collection span every item of the descriptor, so the EQUALS
        // default here only affects contains.
        this (repository, itemDescriptor, keyProperty, null, ComparisonOperator.EQUALS);
        
    } // end of constructor
    
    public RepositoryItemCollection (MutableRepository repository, String itemDescriptor, String keyProperty, Object filter) {
        
        this (repository, itemDescriptor, keyProperty, filter, ComparisonOperator.EQUALS);
        
    } // end of constructor

    public RepositoryItemCollection (MutableRepository repository, String itemDescriptor) {
        
        // With key property id and EQUALS, contains(item) is true when the descriptor has an item
        // whose id equals the item's repository id.
        this (repository, itemDescriptor, "id");
        
    } // end of constructor

    public int getBatchSize () {
        return m_batchSize;
    }

    public void setBatchSize(int i) {
        m_batchSize = i;
    }


    /**
     * Runs a count query rather than loading items; a repository failure yields 0.
     */
    public int size() {
    
        RepositoryView userView = m_itemDescriptor.getRepositoryView();
        QueryBuilder qb = userView.getQueryBuilder();

        try {

            Query getAllProjects = null;
            
            if (m_filter == null) {

                getAllProjects = qb.createUnconstrainedQuery();

            } else {

                QueryExpression propex = qb.createPropertyQueryExpression(m_propertyName);
                QueryExpression valueex = qb.createConstantQueryExpression(m_filter);

                // Example: key property status, filter "done" and NOT_EQUALS build a query for
                // items whose status is not "done", and the count of those items is returned.
                getAllProjects = qb.createComparisonQuery(propex, valueex, mComparisonOperaor.toQueryBuilderConstant());

            }

            int itemCount = userView.executeCountQuery(getAllProjects);
    
            return itemCount;

        } catch (RepositoryException re) {

            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (re);
            else
                re.printStackTrace();

            return 0;

        }
        
    } // end of size


    /**
     * Builds the same query as size; on a repository failure it answers false, so isEmpty can be
     * false while size reports 0.
     */
    public boolean isEmpty() {
        RepositoryView userView = m_itemDescriptor.getRepositoryView();
        QueryBuilder qb = userView.getQueryBuilder();

        try {

            Query getAllProjects = null;
            
            if (m_filter == null) {

                getAllProjects = qb.createUnconstrainedQuery();

            } else {

                QueryExpression propex = qb.createPropertyQueryExpression(m_propertyName);
                QueryExpression valueex = qb.createConstantQueryExpression(m_filter);

                getAllProjects = qb.createComparisonQuery(propex, valueex, mComparisonOperaor.toQueryBuilderConstant());

            }

            int itemCount = userView.executeCountQuery(getAllProjects);

            if (itemCount == 0)
                return true;
            else
                return false;

        } catch (RepositoryException re) {

            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (re);
            else
                re.printStackTrace();

            return false;
        }
        
    } // end of isEmpty



    public boolean contains(Object o) {

        // Anything that is not a RepositoryItem, null included, is reported absent without running
        // a query.
        if (o instanceof RepositoryItem == false)
            return false;

        RepositoryView userView = m_itemDescriptor.getRepositoryView();
        QueryBuilder qb = userView.getQueryBuilder();
        
        try { 

            QueryExpression keyProperty = qb.createPropertyQueryExpression(m_propertyName);
            // Matching uses the key property against the item's repository id with the
            // collection's operator; m_filter plays no part, so an item outside the filtered view
            // can still be found.
            QueryExpression findKey = qb.createConstantQueryExpression(((RepositoryItem)o).getRepositoryId());
            Query getAllProjects = qb.createComparisonQuery(keyProperty, findKey, mComparisonOperaor.toQueryBuilderConstant());

            RepositoryItem items[] = userView.executeQuery(getAllProjects);

            // A null result and an empty array both mean the item is not contained.
            if ((items == null) || (items.length <= 0))
                return false;
                
            return true;                

        } catch (RepositoryException re) {

            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (re);
            else
                re.printStackTrace();

            return false;

        }

    } // end of contains

    
    /**
     * Loads every matching item in one query and iterates a fixed-size list backed by the array,
     * so the iterator reflects the repository only as of this call and its remove throws
     * UnsupportedOperationException.
     */
    public Iterator iterator() {
    
        RepositoryView userView = m_itemDescriptor.getRepositoryView();
        QueryBuilder qb = userView.getQueryBuilder();

        try {
    
            Query getAllProjects = null;
            
            if (m_filter == null) {

                getAllProjects = qb.createUnconstrainedQuery();

            } else {

                QueryExpression propex = qb.createPropertyQueryExpression(m_propertyName);
                QueryExpression valueex = qb.createConstantQueryExpression(m_filter);

                getAllProjects = qb.createComparisonQuery(propex, valueex, mComparisonOperaor.toQueryBuilderConstant());

            }
 
            RepositoryItem items[] = userView.executeQuery(getAllProjects);

            // A null result becomes an empty array so callers get an empty iterator; a repository
            // failure, by contrast, returns null.
            if (items == null)
                items = new RepositoryItem[0];

            return Arrays.asList(items).iterator();
    
        } catch (RepositoryException re) {

            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (re);
            else
                re.printStackTrace();

            return null;

        }

    } // end of iterator()


    public Object[] toArray() {
        
        RepositoryView userView = m_itemDescriptor.getRepositoryView();
        QueryBuilder qb = userView.getQueryBuilder();

        try {

            Query getAllProjects = null;
            
            if (m_filter == null) {

                getAllProjects = qb.createUnconstrainedQuery();

            } else {

                QueryExpression propex = qb.createPropertyQueryExpression(m_propertyName);
                QueryExpression valueex = qb.createConstantQueryExpression(m_filter);

                getAllProjects = qb.createComparisonQuery(propex, valueex, mComparisonOperaor.toQueryBuilderConstant());

            }
            // The result array is returned directly, null included; null is also returned on a
            // repository failure.
            RepositoryItem items[] = userView.executeQuery(getAllProjects);
            return items;

        } catch (RepositoryException re) {

            if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                ((GenericService)m_repository).logError (re);
            else
                re.printStackTrace();

            return null;

        }

    } // end of toArray()

    public Object[] toArray(Object[] a) {

        return toArray();

    } // end of toArray


    public boolean add(Object o) {
        
        // Only RepositoryItem arguments are accepted, and the cast below also requires a
        // MutableRepositoryItem; any other object throws UnsupportedOperationException.
        if (o instanceof RepositoryItem) {
        
            RepositoryItem item;
            MutableRepository mutableRepository = m_repository;

            try {

                // True when addItem returns an item; a null result or a logged RepositoryException
                // gives false.
                item = mutableRepository.addItem((MutableRepositoryItem)o);

                if (item != null)
                    return true;
                else
                    return false;

            } catch (RepositoryException e) {

                if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError())
                    ((GenericService)m_repository).logError (e);
                else
                    e.printStackTrace();

                return false;

            }

        }
        throw new UnsupportedOperationException();
    }


    public boolean remove(Object o) {
        
        if (o instanceof RepositoryItem) {

            try {

                // References to the item are cleared first, then the item is deleted by repository
                // id under this collection's descriptor name; non-RepositoryItem arguments return
                // false rather than throwing, unlike add.
                RepositoryUtils.removeReferencesToItem((RepositoryItem)o);
                m_repository.removeItem(((RepositoryItem)o).getRepositoryId(), m_repositoryItemType); 
                return true;

            } catch (RepositoryException e) {

                if (m_repository instanceof GenericService && ((GenericService)m_repository).isLoggingError()) {

                    ((GenericService)m_repository).logError (e);

                }  else {

                    e.printStackTrace();

                }

                // Stored so a caller that receives false can fetch the cause through getLastError.
                setLastError (e);
                return false;

            }

        }
        
        return false;
    }


    /**
     * Each element costs one contains query, and the loop stops at the first miss; an empty
     * argument yields true.
     */
    public boolean containsAll(Collection c) {
        
        boolean foundMissingItem = false;

        Iterator iter = c.iterator();
        while (iter.hasNext()) {
                
            if (contains(iter.next()) == false) {
                foundMissingItem = true;
                break;
            } 

        } 

        return !foundMissingItem;
    }


    public boolean addAll(Collection c) {
        
        throw new UnsupportedOperationException();
    }


    public boolean removeAll(Collection c) {
        
        throw new UnsupportedOperationException();
    }


    public boolean retainAll(Collection c) {
        
        throw new UnsupportedOperationException();
    }


    public void clear() {
        
        throw new UnsupportedOperationException();
    }


    private void setLastError (Throwable e) {
        
        m_lastError = e;
    }

    /**
     * Returns the cause of the latest failed remove, or null if no remove has failed.
     */
    public Throwable getLastError() {
        
        return m_lastError;
    }

}
