package atg.adapter.html;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

/**
 * A data store whose items can be created, added, changed and removed:
 * the files behind them are written and deleted.
 */
public interface MutableMetaDataStore
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/MutableMetaDataStore.java#2 $$Change: 651448 $";

  /** A new, not yet stored item for the id (a path below the store's root). */
  public SimpleRepositoryItem createItemForStore(String pId) throws RepositoryException;

  /** Writes the item's file; returns the stored item. */
  public SimpleRepositoryItem addItemToStore(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException;

  /** Writes the item's properties into its file. */
  public void updateMetaData(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException;

  /** Deletes the item's file. */
  public void removeItemFromStore(String pId) throws RepositoryException;
}
