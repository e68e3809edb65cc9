package atg.repository;

/**
 * Extends the MutableRepository interface to support multi-attribute IDs.
 *
 * @see atg.repository.MutableRepository
 */
public interface MutableCompositeKeyRepository
  extends MutableRepository, CompositeKeyRepository
{
  /**
   * Each method mirrors a String-id method of MutableRepository, with a CompositeKey in its place
   * and an explicit descriptor name. createItem differs in argument order: here the key comes
   * first, while MutableRepository.createItem takes the descriptor name first and the id second.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MutableCompositeKeyRepository.java#2 $$Change: 651448 $";

  /**
   * Get an MutableRepositoryItem for update.
   * @param pCKey the CompositeKey of the desired item
   * @param pItemDescriptorName the name of the descriptor to use
   * for this item.
   * @return the MutableRepositoryItem with the given id and 
   * item descriptor.
   * will be null if the item is not found.
   * @exception RepositoryException if there is an error
   * while finding the item, or if you specify an invalid repository id format for
   * querying the repository.
   */
  public MutableRepositoryItem getItemForUpdate(CompositeKey pCKey,
     String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Get an array of MutableRepositoryItems for update.
   * @param pCKeys CompositeKeys of the items to find
   * @param pItemDescriptorName the name of the descriptor to use
   * for this item.
   * @return an array of MutableRepositoryItems with
   * the given ids. The array is of the same size and order
   * as the input array. Entry N in the returned array will be null
   * if the corresponding item in the pCKeys is not found.
   * @exception RepositoryException if there is an error
   * while finding the items, or if you specify an invalid repository id format for
   * querying the repository.
   */

  public MutableRepositoryItem[] getItemsForUpdate(CompositeKey pCKeys[],
     String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Create a new, empty item.  This item is in no repository; call addItem to put it in one.
   * @param pAssignId the id to assign to this item.
   * @param pItemDescriptorName the descriptor to use for this item 
   * (we need this to create an item).
   * @exception RepositoryException if there was an error creating
   * a repository item with one or more of the input parameters, or if you specify an invalid repository id 
   * format for querying the repository.
   */
  public MutableRepositoryItem createItem(CompositeKey pAssignId,
     String pItemDescriptorName)
    throws RepositoryException;
  /**
   * removes the item with the given id from the repository. 
   * It's not an error if the item doesn't exist.
   * @param pCKey the CompositeKey of the item to remove
   * @param pItemDescriptorName the name of the descriptor to use
   * @exception RepositoryException if the item cannot be removed
   */
  public void removeItem(CompositeKey pCKey,
    String pItemDescriptorName)
    throws RepositoryException;
}
