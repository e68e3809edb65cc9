package atg.adapter.version;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.versionmanager.Workspace;

/**
 * Item whose current version is checked in so as to be in the working
 * context of a workspace. 
 */
public interface RepositoryWorkingVersionItem
  extends RepositoryVersionItem, MutableRepositoryItem, RepositoryChangedItem
{
  /**
   * Class version.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryWorkingVersionItem.java#2 $$Change: 651448 $";

  /**
   * Change the deleted status of the item.
   *
   * @param pDeleted  to what value should this item's deleted state be set.
   * @exception RepositoryException If an error occurs.
   */
  void setDeleted(boolean pDeleted) throws RepositoryException;

  /**
   * Change the version number of the immediate predecessor of this working item.
   *
   * @param pVersion  the new value of the predecessor version of the item.
   * @exception RepositoryException If an error occurs.
   */
  void setPredecessorVersion(Integer pVersion) throws RepositoryException;

  /**
   * Move the item from the workspace to which it currently belongs, to the
   * specified workspace.
   *
   * @param pWorkspace Workspace to which the item is to be transfered.
   * @exception RepositoryException If an error occurs
   */
  void move(Workspace pWorkspace) throws RepositoryException;

  /**
	 * Return true if this item was added to the the workspace (as opposed to
	 * having been created by having its value checked out from the 
	 * working context of the workspace's branch head)
	 * <P>
	 * Use isAddedPopulated() to determine whether isAdded() can
	 * be used. If data needed for this method has not been populated,
	 * this method throws IllegalStateException.
	 *
	 * @return true if item was added to the workspace.
	 * @throws IllegalStateException if item has not been populated.
	 */
	public boolean isAdded();

	/**
	 * Use this method to determine if isAdded() can be used, instead of having 
	 * to catch IllegalStateException which is error prone.
	 * 
	 * @return This method returns TRUE if data that is required for isAdded() is populated.
	 */
	public boolean isAddedPopulated();

	/**
	 * Use this method to determine if the data used by isDeleted() has
	 * already been populated.
	 * 
	 * @return This method returns TRUE if data that is required for isDeleted() is populated.
	 */
	public boolean isDeletedPopulated();
	
	/**
	 * Check if display name has been initialized for this item. 
	 * This allows to avoid possible lazy loading of all items.
	 * 
	 * @return this method returns TRUE if this items display name has been set.
	 */
	public boolean isDisplayNameCached();
}
