package atg.repository;

/**
 * MutableRepository represents an object that
 * can access, create and remove RepositoryItems.
 * Repository is the parent interface
 * of MutableRepository. It defines read-only methods and
 * MutableRepository defines methods to change items in the repository.
<p>
 * Errors while changing items are reported through the
 * RepositoryException exception.
 * You usually want to put calls to the repository in 
 * try {} catch {} blocks and handle any errors appropriately.
 */
public interface MutableRepository extends Repository
{
  /**
   * createItem(String, String) takes the descriptor name first and the id second, the reverse of
   * the other two-argument methods, where the id comes first. Array lookups return an array of the
   * same length and order as the ids, with null for each id not found. Removing an item that does
   * not exist is not an error.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MutableRepository.java#2 $$Change: 651448 $";

  /**
   * Get a MutableRepositoryItem for update with the specified id.
   * @param pId the id of the desired item
   * @return the MutableRepositoryItem with the given id, the return
   * value will be null if the item is not found.
   * @exception RepositoryException if there is an error
   * while finding the item.
   * @see MutableCompositeKeyRepository#getItemForUpdate(CompositeKey, String)
   */
  public MutableRepositoryItem getItemForUpdate(String pId)
    throws RepositoryException;

  /**
   * Get an MutableRepositoryItem for update with the specified id.
   * @param pId the id of the desired item
   * @param pItemDescriptorName the name of the descriptor to use
   * for this item.
   * @return the MutableRepositoryItem with the given id and 
   * item descriptor. The return value
   * will be null if the item is not found.
   * @exception RepositoryException if there is an error
   * while finding the item.
   * @see MutableCompositeKeyRepository#getItemForUpdate(CompositeKey, String)
   */
  public MutableRepositoryItem getItemForUpdate(String pId,
    String pItemDescriptorName)
    throws RepositoryException;
  /**
   * Get an array of MutableRepositoryItems for update with the given 
   * ids.
   * @param pIds IDs of the items to find
   * @return an array of MutableRepositoryItems with
   * the given ids. The array is of the same size and order
   * as the input array. Entry N in the returned array will be null
   * if the corresponding id in the pIds is not found.
   * @exception RepositoryException if there is an error
   * while finding the items.
   * @see MutableCompositeKeyRepository#getItemsForUpdate(CompositeKey[], String)
   */
  public MutableRepositoryItem[] getItemsForUpdate(String pIds[])
    throws RepositoryException;
  /**
   * Get an array of MutableRepositoryItems for update with the given 
   * ids.
   * @param pIds IDs of the items to find
   * @param pItemDescriptorName the name of the descriptor to use
   * for these items.
   * @return an array of MutableRepositoryItems with
   * the given ids. The array is of the same size and order
   * as the input array. Entry N in the returned array will be null
   * if the corresponding id in the pIds is not found.
   * @exception RepositoryException if there is an error
   * while finding the items.
   * @see MutableCompositeKeyRepository#getItemsForUpdate(CompositeKey[], String)
   */
  public MutableRepositoryItem[] getItemsForUpdate(String pIds[],
     String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Create a new, empty item.  This item is in no repository; call addItem to put it into one.
   * @param pItemDescriptorName the descriptor to use for this item 
   * (this is needed to create an item).
   * @exception RepositoryException if there was an error creating
   * a repository item using the given item descriptor.
   * @see MutableCompositeKeyRepository#createItem(CompositeKey, String)
   */ 
  public MutableRepositoryItem createItem(String pItemDescriptorName)
    throws RepositoryException;
  
  /**
   * Create a new, empty item.  This item is in no repository; call addItem to put it into one.
   * @param pItemDescriptorName the descriptor to use for this item 
   * (we need this to create an item).
   * @param pAssignId the id to assign to this item.
   * @exception RepositoryException if there was an error creating
   * a repository item with one or more of the input parameters.
   * @see MutableCompositeKeyRepository#createItem(CompositeKey, String)
   */
  public MutableRepositoryItem createItem(String pItemDescriptorName,
		  String pAssignId)
    throws RepositoryException;

  /**
   * Add an item to the repository.
   * @param pItem the MutableRepositoryItem to add to the repository. 
   * @return the RepositoryItem that you added to the repository.
   * @exception RepositoryException if there was a problem adding to
   * the repository.
   */
  public RepositoryItem addItem(MutableRepositoryItem pItem)
    throws RepositoryException;

  /**
   * Add an item to the repository using the given item descriptor.
   * @param pItem the RepositoryItem to add to the repository.
   * @param pItemDescriptorName the name of the descriptor to add this
   * item to.
   * @return the RepositoryItem that you added to the repository.
   * @exception RepositoryException if there was a problem adding to
   * the repository.
   */
  public RepositoryItem addItem(RepositoryItem pItem, String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Update the underlying storage for this item to represent the new
   * items contents.
   * @param pItemToUpdate the MutableRepositoryItem to update.
   * @exception RepositoryException if there was a problem updating
   * the repository item.
   */
  public void updateItem(MutableRepositoryItem pItemToUpdate)
    throws RepositoryException;
  
  
  /**
   * removes the item with the given id from the repository. 
   * It's not an error if the item doesn't exist.
   * @param pId the id of the item to remove.
   * @exception RepositoryException if there was an error removing
   * the item.
   * @see MutableCompositeKeyRepository#removeItem(CompositeKey, String)
   */
  public void removeItem(String pId)
    throws RepositoryException;

  /**
   * Removes an item with the given id from the repository. 
   * It's not an error if the item doesn't exist.
   * @param pId the id of the item to remove.
   * @param pItemDescriptorName the name of the descriptor to use
   * @exception RepositoryException if there was an error removing
   * the item.
   * @see MutableCompositeKeyRepository#removeItem(CompositeKey, String)
   */
  public void removeItem(String pId, String pItemDescriptorName)
    throws RepositoryException;

}
