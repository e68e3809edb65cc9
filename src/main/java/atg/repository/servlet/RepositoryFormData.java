package atg.repository.servlet;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Dictionary;

/**
 * This interface represents the set of methods a component
 * in a RepositoryItem handling form must implement.
 */
public interface RepositoryFormData {
  
  //-------------------------------------
  /** The class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormData.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  /**
   * Returns the RepositoryItemEditor object being used by this handler.
   */
  public RepositoryItemEditor getRepositoryItemEditor();

  /**
   * Returns the RepositoryEditorErrorHandler object being used by this handler.
   */
  public RepositoryEditorErrorHandler getErrorHandler();

  /**
   * Returns the Hashtable, or map, of properties and their values
   * being handled by this handler.
   */
  public Dictionary getValue();

  /**
   * Returns the RepositoryItemDescriptor for the RepositoryItem this
   * handler is dealing with.
   */
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException;

  /**
   * Returns the repositoryId of the RepositoryItem this handler
   * is editing, or returns null if there is no repositoryId being edited.
   */
  public String getRepositoryId();

  /**
   * Returns the MutableRepository the RepositoryItem being edited comes from
   * with the itemtype, and repositoryId, or null if there is no
   * id being edited.
   */
  public MutableRepository getRepository();

  /**
   * Returns the RepositoryItem this handler is editing.
   */
  public RepositoryItem getRepositoryItem();

  /**
   * Returns the String used to separate a Map property's key from it's
   * value.
   */
  public String getMapKeyValueSeparator();

  /**
   * Returns whether the default values in the item should
   * be used to populate the formHandlerHashMap.
   */
  public boolean getExtractDefaultValuesFromItem();

  /**
   * Returns whether Map properties should be editted as a set of key/value
   * pairs, or as a list of values.
   */
  public boolean getEditMapsAsLists();

  /**
   * Returns whether read only properties of the item are supposed to be
   * checked and an error thrown.
   */
  public boolean getCheckForReadOnlyProperties();

  /**
   * Returns whether their is to be a check for required properties and
   * to throw an error if they are missing.
   */
  public boolean getCheckForRequiredProperties();

  /**
   * Returns whether new items created while adding a repository item
   * should be set as transient.
   */
  public boolean isCreateTransientItems();

  /**
   * Returns whether each key should be required for Map properties.
   */
  public boolean isRequireMapKeys();

  /**
   * Returns whether Sets of RepositoryItems should be sorted.
   */
  public boolean isSortRepositoryItemSets();

  /**
   * Returns whether the specified property should be trimmed of
   * characters before and after the phrase.
   */
  public boolean isTrimProperty(String p);

  /**
   * Returns whether existing repository items in a property
   * that are of type repository item, or set, should
   * be updated according to the values of the property
   * editted by the form handler.
   */
  public boolean isUpdateItemsInCollection();

  /**
   * Returns the logger for the handler.
   */
  public ApplicationLogging getLogger();

}  // RepositoryFormData.java
