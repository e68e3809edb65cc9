/*
 * Updates an existing item in the target repository: executeCommand fetches the item for update by
 * id and descriptor name, applies the queued properties through the shared ItemCommand mapping,
 * then writes it back.
 */
package atg.repository.migration;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

/**
 * This command will find an item in the target repository to update.
 */
public class UpdateItemCommand extends ItemCommand {

  // ---------------------------------------
  /**  Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/UpdateItemCommand.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // Constructor
  
  /**
   * CTOR
   */
  UpdateItemCommand(String pRepositoryId, RepositoryItemDescriptor pItemDescriptor, Repository pRepository) {
    super(pRepositoryId, pItemDescriptor, pRepository);
  }

  // ---------------------------------------------------------------------------
  // methods

  /**
   * Execute the update item command.
   */
  protected void executeCommand() throws RepositoryException {
    // The cast throws ClassCastException if the repository passed to the constructor is not
    // mutable.
    MutableRepository repository = (MutableRepository) getRepository();
    MutableRepositoryItem item = repository.getItemForUpdate(getRepositoryId(),
        getItemDescriptor().getItemDescriptorName());
    // All properties are set before updateItem, so the single write-back carries every change.
    updateItemProperties(item);
    repository.updateItem(item);
  }
}
