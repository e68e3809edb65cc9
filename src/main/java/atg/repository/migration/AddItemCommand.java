package atg.repository.migration;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

/**
 * This command will add a new item into the target repository.
 */
public class AddItemCommand extends ItemCommand {

  // ---------------------------------------
  /**  Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/AddItemCommand.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // Constructor
  
  /**
   * Constructor.
   * @param pRepositoryId the repository id of the item to operate on
   * @param pItemDescriptor the item descriptor of the item being changed
   * @param pRepository the target repository
   */
  AddItemCommand(String pRepositoryId, RepositoryItemDescriptor pItemDescriptor,
      Repository pRepository) {
    super(pRepositoryId, pItemDescriptor, pRepository);
  }

  // ---------------------------------------------------------------------------
  // methods
  
  /**
   * Execute the add item command.
   */
  protected void executeCommand() throws RepositoryException {
    // The target repository must be a MutableRepository. Any other kind fails this cast with a
    // ClassCastException before anything is created.
    MutableRepository repository = (MutableRepository) getRepository();
    // The item is created with the given id, and its properties are filled in before addItem. This
    // way the item is added with all mapped values already set.
    MutableRepositoryItem item = repository.createItem(getRepositoryId(),
        getItemDescriptor().getItemDescriptorName());
    updateItemProperties(item);
    repository.addItem(item);
  }
}
