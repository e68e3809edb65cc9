package atg.repository.servlet;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Dictionary;
import java.util.Set;

/**
 * This class holds the settings and property values used
 * when editing a RepositoryItem through a form.
 *
 * @see RepositoryEditorErrorHandler
 */
public class RepositoryFormDataImpl implements RepositoryFormData
{
  
  //-------------------------------------
  /** The class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormDataImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  RepositoryItemEditor mRepositoryItemEditor;

  /**
   * This field initializer runs before either constructor body, so an overriding
   * createValueDictionary sees this object's repository, descriptor and subclass fields still
   * unset. The default table is built without a descriptor, so it never resolves REPOSITORYID
   * itself and defers to this object's item.
   */
  Dictionary mValue = createValueDictionary();
  
  String mRepositoryId;
  
  MutableRepository mRepository;

  RepositoryItem mRepositoryItem;

  ApplicationLogging mLogger;
  
  /**
   * Null means that no property is trimmed.
   */
  Set mTrimProperties;

  RepositoryItemDescriptor mItemDescriptor;
  
  RepositoryEditorErrorHandler mErrorHandler;
  
  /**
   * All of these flags start false, so every optional check and behavior is off until a setter
   * enables it.
   */
  boolean mExtractDefaultValuesFromItem;
  
  boolean mEditMapsAsLists;
  
  boolean mCheckForReadOnlyProperties;
  
  boolean mCheckForRequiredProperties;
  
  boolean mCreateTransientItems;
  
  boolean mSortRepositoryItemSets;
  
  boolean mRequireMapKeys;
  
  boolean mUpdateItemsInCollection;
  
  //-------------------------------------
  // bean accessor methods
  //-------------------------------------

  /**
   * Sets the value of the trimProperties property.
   * This sets the instance variable that holds the value of property names
   * whose values should have leading and trailing white spaced removed
   * prior to being set into a RepositoryItem.
   */
  public void setTrimProperties(Set pTrimProperties)
  {
    // The set is kept by reference, so later changes to the caller's set change what
    // isTrimProperty reports.
    mTrimProperties = pTrimProperties;
  }
  
  /**
   * Returns the value of the trimProperties property.
   */
  public Set getTrimProperties()
  {
    return mTrimProperties;
  }
  

  /**
   * Sets the value for the extractDefaultValuesFromItem property.
   * A value of true for this should set all the properties from the
   * item that is to be editted.
   */
  public void setExtractDefaultValuesFromItem
							(boolean extractDefaultValuesFromItem)
  {
    mExtractDefaultValuesFromItem = extractDefaultValuesFromItem;
  }

  /**
   * Sets editMapsAsLists.
   * If this property is set to true, then Hashmap properties will be
   * treated like a bunch of properties instead of a (key, value)
   * pairs.
   */
  public void setEditMapsAsLists(boolean pEditMapsAsLists)
  {
    mEditMapsAsLists = pEditMapsAsLists;
  }

  /**
   * Sets checkForReadOnlyProperties.
   * If this property is set to true, then the handler should check
   * for attempts to edit a read only property.
   */
  public void setCheckForReadOnlyProperties(boolean pCheckForReadOnlyProperties)
  {
    mCheckForReadOnlyProperties = pCheckForReadOnlyProperties;
  }
  
  /**
   * Sets checkForRequiredProperties.
   * If this property is set to true, then the handler should check
   * for the required properties.
   */
  public void setCheckForRequiredProperties(boolean pCheckForRequiredProperties) {
    mCheckForRequiredProperties = pCheckForRequiredProperties;
  }

  /**
   * Sets createTransientItems.
   * If this property is set to true, then new items created by 
   * by this component should be transient.
   */
  public void setCreateTransientItems(boolean pCreateTransientItems) {
    mCreateTransientItems = pCreateTransientItems;
  }
  
  /**
   * Sets requireMapKeys
   * If requireMapKeys is true, then an error is thrown if there
   * is a value with out a key when editing a map property.
   */
  public void setRequireMapKeys(boolean pRequireMapKeys) {
    mRequireMapKeys = pRequireMapKeys;
  }
  
  /**
   * Sets sortRepositoryItemSets.
   * If this property is set to true, then Sets of repository
   * items in properties being editted by this component
   * should be sorted.
   */
  public void setSortRepositoryItemSets(boolean pSortRepositoryItemSets) {
    mSortRepositoryItemSets = pSortRepositoryItemSets;
  }
  
  /**
   * Sets the value of the UpdateItemsInCollection property.
   * If set to true, then existing repository items in a
   * property that is a map, or collection of items, are
   * updated according to the values of the property set
   * into the formHandler.
   */
  public void setUpdateItemsInCollection(boolean pUpdateItemsInCollection) {
    mUpdateItemsInCollection = pUpdateItemsInCollection;
  }
  
  //-------------------------------------
  // Constructor
  //-------------------------------------

  public RepositoryFormDataImpl(RepositoryItem pRepositoryItem, ApplicationLogging pLogger,
                            RepositoryEditorErrorHandler pErrorHandler) throws RepositoryException
  {    
    // pRepositoryItem must be non-null, because the id, repository and descriptor are all read
    // from it.
    mRepositoryItem = pRepositoryItem;
    mLogger = pLogger;
    mErrorHandler = pErrorHandler;
    mRepositoryId = pRepositoryItem.getRepositoryId();
    // The cast throws ClassCastException if the item's repository is not a MutableRepository.
    mRepository = (MutableRepository) mRepositoryItem.getRepository();
    // A RepositoryException from the descriptor lookup propagates out of the constructor.
    mItemDescriptor = pRepositoryItem.getItemDescriptor();
    mErrorHandler = pErrorHandler;
  }
  
  /**
   * @param pRepository - the repository to edit an item from
   * @param pItemDescriptor - the type of item to edit
   * @param pRepositoryId - the id of the item to edit
   * @param pLogger - the logger to log to
   * @param pErrorHandler - the object that handles errors
   */
  public RepositoryFormDataImpl(MutableRepository pRepository,
                            RepositoryItemDescriptor pItemDescriptor,
                            String pRepositoryId, ApplicationLogging pLogger,
                            RepositoryEditorErrorHandler pErrorHandler)
    
  {
    // No item is given here, so mRepositoryItem stays null and getRepositoryItem returns null.
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    mRepositoryId = pRepositoryId;
    mLogger = pLogger;
    mErrorHandler = pErrorHandler;
  }

  //-------------------------------------
  // Public Interface
  //-------------------------------------

  /**
   * Returns repositoryItemEditor.
   */
  public RepositoryItemEditor getRepositoryItemEditor(){
    return mRepositoryItemEditor;
  }

  /**
   * Returns the RepositoryEditorErrorHandler object being used.
   */
  public RepositoryEditorErrorHandler getErrorHandler() {
    return mErrorHandler;
  }

  /**
   * Returns the hashmap, or dicionary, of the properties and
   * their values that the handler is using when
   * editting a repository item.
   */
  public Dictionary getValue() {
    return mValue;
  }

  /**
   * Returns the RepositoryItemDescriptor for the RepositoryItem
   * this handler is dealing with.
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
      // This only returns the stored descriptor, so it never actually throws here.
      return mItemDescriptor;
  }
    
  /**
   * Returns repositoryId.
   */
  public String getRepositoryId() {
    return mRepositoryId;
  }
  
  /**
   * Returns the MutableRepository the RepositoryItem being edited comes from
   * with the itemtype, and repositoryId, or null if there is no
   * id being edited.
   */
  public MutableRepository getRepository() {
    return mRepository;
  }
  
  /**
   * Returns the RepositoryItem this handler is handling.
   */
  public RepositoryItem getRepositoryItem() {
    return mRepositoryItem;
  }

  /**
   * Returns the String used to separate a Map property's key from it's
   * value.
   */
  public String getMapKeyValueSeparator() {
    // The separator is fixed and has no setter; a subclass must override this method to use a
    // different one.
    return "=";
  }
   
  /**
   * Returns whether the default values in the item should
   * be used to populate the formHandlerHashMap.
   */
  public boolean getExtractDefaultValuesFromItem() {
    return mExtractDefaultValuesFromItem;
  }
  
  /**
   * Returns whether Map properties should be editted as a set of key/value
   * pairs, or as a list of values.
   */
  public boolean getEditMapsAsLists() {
    return mEditMapsAsLists;
  }


  /**
   * Returns whether read only properties of the item are supposed to be
   * checked and an error thrown.
   */
  public boolean getCheckForReadOnlyProperties() {
    return mCheckForReadOnlyProperties;
  }
  
  /**
   * Returns whether required properties of the item are supposed to be
   * checked and an error thrown.
   */
  public boolean getCheckForRequiredProperties() {
    return mCheckForRequiredProperties;
  }
  
  /**
   * Returns whether new items created while adding
   * a repository item should be set as transient.
   */
  public boolean isCreateTransientItems() {
    return mCreateTransientItems;
  }
    
  /**
   * Returns value of requireMapKeys
   */
  public boolean isRequireMapKeys() {
    return mRequireMapKeys;
  }
  
  /**
   * Returns value of sortRepositoryItemSets.
   */
  public boolean isSortRepositoryItemSets() {
    return mSortRepositoryItemSets;
  }
  
  /**
   * Returns whether the specified property should be trimmed of
   * characters before and after the phrase.
   */
  public boolean isTrimProperty(String pProperty)
  {
    // Names match by Set.contains, which means exact equality. A null set or an unlisted name
    // gives false.
    if ((mTrimProperties != null) && (mTrimProperties.contains(pProperty)))
      return true;
    return false;
  }

  /**
   * Returns whether existing repository items in a property
   * that are of type repository item, or set, should
   * be updated according to the values of the property
   * editted by the form handler.
   */
  public boolean isUpdateItemsInCollection() {
    return mUpdateItemsInCollection; 
  }
  
  /**
   * Returns the logger for the servlet.
   */
  public ApplicationLogging getLogger() {
    return mLogger;
  }
  
  //-------------------------------------
  // protected
  //-------------------------------------
  
  /**
   * This method is called to create the dictionary holding the
   * values for the repository item whose properties are being editted.
   * Subclasses of this class may overide this method to supply
   * their own dictionary.
   */
  protected Dictionary createValueDictionary() {
    // This receives `this` before construction has finished; see the mValue initializer.
    return new RepositoryFormHashtable(this);
  }

}  // RepositoryFormDataImpl
