package atg.repository;

/**
 * <p>Define the additional methods supported by an implementation of
 *    CompositeKeyRepository. A <code>CompositeKeyRepository</code> is
 *    able to get items using <code>CompositeKey</code> values instead
 *    of the normal string based ids.
 *
 * @see atg.repository.CompositeKey
 */
public interface CompositeKeyRepository
  extends Repository 
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/CompositeKeyRepository.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Retrieve a single item from the repository using the supplied
     * <code>CompositeKey</code>.
     *
     * @param pKey the composite key.
     * @param pItemType the item type.
     * @return <p>an object implementing <code>RepositoryItem</code>.
     * @exception RepositoryException if there
     * was an error contacting the underlying repository
     * implementation.  In particular, the AccessDeniedException
     * exception is a more specific exception thrown when access to
     * the item is denied for other reasons besides an authentication
     * failure.  When possible, the initial exception or error
     * thrown by the underlying data source should be used as the exception argument, 
     * so that information potentially useful for debugging is not lost.
     */
    RepositoryItem getItem(CompositeKey pKey,
                           String pItemType)
        throws RepositoryException;

    //-------------------------------------
    /**
     * Retrieve an array of items from the repository using the supplied
     * <code>CompositeKey</code>.  This is a <i> convenience </i> method
     * that allows for retrieval of items that matches the set of defined
     * keys.  The <code>getItem</code> method should be used whenever
     * possible in order to provide a clean separation of duties and
     * reduce consistency errors.
     *
     * @param pKeys the composite keys.
     * @param pItemType the item type.
     * @return array of repository items that match the set of defined keys
     * @exception RepositoryException if the Repository is unable to retrieve
     * the items
     *
     * @see atg.repository.Repository#getItem
     */
    RepositoryItem[] getItems(CompositeKey[] pKeys,
				   String pItemType)
        throws RepositoryException;
}
