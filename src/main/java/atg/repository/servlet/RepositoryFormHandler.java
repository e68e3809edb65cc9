package atg.repository.servlet;

import atg.adapter.secure.GenericSecuredRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.droplet.GenericFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.FolderItem;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * This class is a base implementation for a repository form handler.  It allows
 * you to create/update/delete a single repository item.  You can extend this 
 * class to implement your own behavior if needed, or use it as is.
 * <P>
 * When the form is submitted, the handleCreate, handleUpdate or
 * handleDelete method is called.  If there are errors, the form
 * either stays on the page or redirects to the configured error URL.
 * Otherwise the item is created, updated or deleted in the
 * repository and the configured success URL, if any, is used.
 **/
public class RepositoryFormHandler
  extends GenericFormHandler
  implements RepositoryFormData, RepositoryFormConstants
{
  //-------------------------------------
  // static member variables
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormHandler.java#2 $$Change: 651448 $";

  /**
   * Result codes of checkFormError. Each handle method maps STATUS_ERROR_STAY to true so the page
   * keeps rendering, and STATUS_ERROR_REDIRECT to false because a redirect or forward has already
   * been sent.
   */
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_ERROR_STAY = 1;
  public static final int STATUS_ERROR_REDIRECT = 2;

  /**
   * Loaded once per class with the licensed default locale and shared by every form error message
   * built below.
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.repository.servlet.RepositoryServletResources",
                             LangLicense.getLicensedDefault());

  //---------------------------------------
  // member variables
  //---------------------------------------
  /**
   * Repository to process
   **/
  MutableRepository mRepository;

  /**
   * The path name to the repository to process.  
   * Used when mRepository is not set
   **/
  String mRepositoryPathName;

  /**
   * The transaction demarcation manager
   **/
  TransactionDemarcation mTransactionDemarcation;

  /**
   * The updateable repository item descriptor name
   **/
  String mItemDescriptorName;

  /**
   * The repository id
   **/
  String mRepositoryId;

  /**
   * The values for this item, keyed by property name
   **/
  RepositoryFormHashtable mValue = new RepositoryFormHashtable(this);

  /**
   * The flag for extracting the read-only properties from
   * the repository item into the property hashtable
   * This defaults to true
   **/
  boolean mExtractDefaultValuesFromItem = true;

  /**
   * The flag for checking for required properties
   **/
  boolean mCheckForRequiredProperties = true;

  /**
   * The flag for checking for read only properties
   **/
  boolean mCheckForReadOnlyProperties = true;

  /**
   * The properties of the value hashtable that need to be trimmed
   **/
  String mTrimProperties[];

  /**
   * If a repositoryId is required for a create, default is true for
   * create to require that an id is entered
   **/
  boolean mRequireIdOnCreate = true;

  /**
   * The next URL to go to on create
   **/
  String mCreateSuccessURL;

  /**
   * The next URL to go to on a create error
   **/
  String mCreateErrorURL;

  /**
   * The next URL to go to on update
   **/
  String mUpdateSuccessURL;

  /**
   * The next URL to go to on an update error
   **/
  String mUpdateErrorURL;

  /**
   * The next URL to go to on delete
   **/
  String mDeleteSuccessURL;

  /**
   * The next URL to go to on an delete error
   **/
  String mDeleteErrorURL;

  /**
   * Flag to set to cause the value 
   * Hashtable to be cleared when the
   * repository id is set.
   * This defaults to true.
   **/
  boolean mClearValueOnSet = true;

  /**
   * Flag to say whether to instantiate a new RepositoryItem 
   * or a transient RepositoryItem on a create.
   * This defaults to false.
   **/
  boolean mCreateTransientItems = false;

  /**
   * Flag to say whether keys are required to edit map
   * properties.
   * This defaults to false
   **/
  boolean mRequireMapKeys = false;

  /**
   * Flag to say whether to sort a Set of items
   * when pulling it out of a RepositoryItem. If true,
   * then the set will be sorted before being
   * set in the value hashtable. This defaults to false.
   **/
  boolean mSortRepositoryItemSets = false;

  /**
   * Flag to update properties of an item in a collection when
   * the value of the Map or List has changed
   **/
  boolean mUpdateItemsInCollection = true;

    /**
     * Built around this handler, so errors reported by the editor become form exceptions of this
     * handler.
     */
    private RepositoryEditorErrorHandler mErrorHandler =
    new DefaultFormErrorHandler(this);

  /**
   * Most value and item work is delegated to this editor: value lookups, required-property checks
   * and property updates. Replacing it through setRepositoryItemEditor changes all of them
   * together.
   */
  private RepositoryItemEditor mRepositoryItemEditor =
    new RepositoryItemEditorImpl(this);


  //---------------------------------------
  // property: Logger
  //---------------------------------------

  //-------------------------------------
  /** 
   * Return the logger to use for this
   **/
  public ApplicationLogging getLogger()
  { return this; }

  //-------------------------------------
  /**
   * @return the error handler
   */
  public RepositoryEditorErrorHandler getErrorHandler() {
    return mErrorHandler;
  } // end-method: getErrorHandler()


  //-------------------------------------------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme RepositoryItemEditor - RepositoryItemEditor used to edit repository items.
   * @return the repository item editor
   */
  public RepositoryItemEditor getRepositoryItemEditor() {
    return mRepositoryItemEditor;
  } // end-method: getRepositoryItemEditor()

  //-------------------------------------------------------------------------
  /**
   * Set the RepositoryItemEditor to use
   * @param pRepositoryItemEditor the editor to use
   */
  public void setRepositoryItemEditor(RepositoryItemEditor pRepositoryItemEditor) {
    mRepositoryItemEditor = pRepositoryItemEditor;
  } // end-method: setRepositoryItemEditor(RepositoryItemEditor)

  //---------------------------------------
  // property: CreateTransientItems
  //---------------------------------------

  //-------------------------------------------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme CreateTransientItems - If set to true, the form handler create operation
   * will instantiate and return a transient RepositoryItem. Defaults to false.
   **/
  public void setCreateTransientItems(boolean pCreateTransientItems) {
    mCreateTransientItems = pCreateTransientItems;
  } // end-method: setCreateTransientItems(boolean)
    
  //---------------------------------------
  /**
   * @return the flag for
   **/
  public boolean isCreateTransientItems() {
    return mCreateTransientItems;
  } // end-method: isCreateTransientItems()

  //---------------------------------------
  // property: RequireMapKeys
  //---------------------------------------

  //-------------------------------------------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme RequireMapKeys - If set to true, the form handler create and update operations
   * require all map keys to be set in value hashtable. Defaults to false.
   **/
  public void setRequireMapKeys(boolean pRequireMapKeys) {
    mRequireMapKeys = pRequireMapKeys;
  } // end-method: setRequireMapKeys(boolean)
    
  //---------------------------------------
  /**
   * @return the flag for
   **/
  public boolean isRequireMapKeys() {
    return mRequireMapKeys;
  } // end-method: isRequireMapKeys()

  //---------------------------------------
  // property: SortRepositoryItemSets
  //---------------------------------------

  //-------------------------------------------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme SortRepositoryItemSets - If set to true, when populating the
   * value hashtable from a RepositoryItem, if a particular property
   * is a Set, then its elements are sorted. Defaults to false.
   **/
  public void setSortRepositoryItemSets(boolean pSortRepositoryItemSets) {
    mSortRepositoryItemSets = pSortRepositoryItemSets;
  } // end-method: setSortRepositoryItemSets(boolean)
    
  //---------------------------------------
  /**
   * @return the flag for
   **/
  public boolean isSortRepositoryItemSets() {
    return mSortRepositoryItemSets;
  } // end-method: isSortRepositoryItemSets()

  /**
   * Set the updateItemsInCollection flag of this repository editor
   * @param pUpdateItemsInCollection the value of the flag
   */
  public void setUpdateItemsInCollection(boolean pUpdateItemsInCollection) {
    mUpdateItemsInCollection =pUpdateItemsInCollection;
  } // end-method: setUpdateItemsInCollection(boolean)

  /**
   * @return the updateItemsInCollection flag
   */
  public boolean isUpdateItemsInCollection() {
    return mUpdateItemsInCollection;
  } // end-method: isUpdateItemsInCollection()

  //---------------------------------------
  /**
   * @return the repository
   **/
  public MutableRepository getRepository()
  {
    // The path name is resolved on every call while no repository is set, and the result is never
    // stored in mRepository.
    if (mRepository == null && getRepositoryPathName() != null) {
      Object r = resolveName(getRepositoryPathName());

      // A resolved component that is not a MutableRepository is ignored, so the method falls
      // through and returns the null mRepository.
      if (r instanceof MutableRepository)
        return (MutableRepository)r;
    }

    return mRepository;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme Repository to process.  the repository name is of the form 
   *   /package/componentName.  
   * @java.optional declaration="false" factoryDeclaredIn="MutableRepository"
   **/
  public void setRepository(MutableRepository pRepository)
  {
    mRepository = pRepository;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme The path name to the repository to process.  
   *   This is used if no repository has been set through
   *   setRepository().
   * @java.optional declaration="true"
   **/
  public void setRepositoryPathName(String pRepositoryPathName)
  {
    mRepositoryPathName = pRepositoryPathName;
  }

  public String getRepositoryPathName(){
    return mRepositoryPathName;
  }

  //---------------------------------------
  /**
   * @return the itemDescriptorName
   * 
   * @throws RepositoryException if the repository cannot access item descriptor
   **/
  public String getItemDescriptorName()
    throws RepositoryException
    {
      // An explicit name always wins. Otherwise the item descriptor of the repository's default
      // view is used, and null is returned only when no repository can be found.
      if (mItemDescriptorName != null)
        return mItemDescriptorName;

      Repository repository = getRepository();

      if (repository == null) {
        return null;
      }

      String viewName = repository.getDefaultViewName();
      RepositoryView view = repository.getView(viewName);

      return view.getItemDescriptor().getItemDescriptorName();
    }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme the item descriptor item display name.  This
   *   does not have to be set, it defaults to the one of the
   *   repository's default view.
   * @see RepositoryFormData#setItemDescriptorName
   * @java.optional
   **/
  public void setItemDescriptorName(String pItemDescriptorName)
  {
    mItemDescriptorName = pItemDescriptorName;
  }

  //---------------------------------------
  /**
   * @return the RepositoryItemDescriptor
   * 
   * @throws RepositoryException if a repository is not set, if there is
   * an error getting a repository view, or if there is an error getting the
   * The repository item descriptor.
   * @see RepositoryFormData#getItemDescriptor
   * @java.optional
   **/
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {             
    RepositoryItemDescriptor desc = 
      getRepository().getItemDescriptor(getItemDescriptorName());

    // A missing descriptor is logged, not thrown, so callers receive null and must check for it.
    if (desc == null && isLoggingError())
      logError("Unable to find item-descriptor name=" 
               + getItemDescriptorName() + " in repository=" 
               + getRepository().getRepositoryName());

    return(desc);
  }

  //---------------------------------------
  /**
   * @return the repositoryId
   **/
  public String getRepositoryId()
  {
    return mRepositoryId;
  }

  //---------------------------------------
  /**
   * @beanme The repository id.
   **/
  public void setRepositoryId(String pId)
  {
    // With clearValueOnSet on, setting the id drops every entry already in the value table,
    // including values set earlier in the same request.
    mRepositoryId = pId;

    if (isClearValueOnSet())
      ((Hashtable)getValue()).clear();
  }

  //---------------------------------------
  /**
   * @return the value
   **/
  public Dictionary getValue()
  {
    return mValue;
  }

  //---------------------------------------
  /**
   * @return the extractDefaultValuesFromItem
   **/
  public boolean getExtractDefaultValuesFromItem()
  {
    return mExtractDefaultValuesFromItem;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme extractDefaultValuesFromItem - Flag to extract the existing values from 
   * the repository item
   **/
  public void setExtractDefaultValuesFromItem(boolean pExtractDefaultValuesFromItem)
  {
    mExtractDefaultValuesFromItem = pExtractDefaultValuesFromItem;
  }

  //---------------------------------------
  /**
   * @return the flag for
   **/
  public boolean getCheckForRequiredProperties()
  {
    return mCheckForRequiredProperties;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme checkForRequiredProperties - Flag to check for required properties
   **/
  public void setCheckForRequiredProperties(boolean pCheckForRequiredProperties)
  {
    mCheckForRequiredProperties = pCheckForRequiredProperties;
  }

  //---------------------------------------
  /**
   * @return the flag for checking for
   * read only properties
   **/
  public boolean getCheckForReadOnlyProperties()
  {
    return mCheckForReadOnlyProperties;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @java.optional
   * @beanme checkForReadOnlyProperties - Flag to check for read-only properties.
   **/
  public void setCheckForReadOnlyProperties(boolean pCheckForReadOnlyProperties)
  {
    mCheckForReadOnlyProperties = pCheckForReadOnlyProperties;
  }

  //---------------------------------------
  /**
   * @return the string array containing
   * the properties to trim.  This may be null
   **/
  public String[] getTrimProperties()
  {
    return mTrimProperties;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @java.optional
   * @beanme trimProperties - An array of properties which need
   *   to have white space trimmed.
   *   <B>Default:</b> null
   **/
  public void setTrimProperties(String[] pTrimProperties)
  {
    mTrimProperties = pTrimProperties;
  }

  //---------------------------------------
  /**
   * @return the flag for
   **/
  public boolean getRequireIdOnCreate()
  {
    return mRequireIdOnCreate;
  }

  //---------------------------------------
  /**
   * <B>Bean Property</b>: 
   * @beanme if this is true, then a create operation without
   * a repositoryId adds a form error.
   * @java.optional declaration="false" factoryDeclaredIn=
   * "RepositoryFormData"
   **/
  public void setRequireIdOnCreate(boolean pRequireIdOnCreate)
  {
    mRequireIdOnCreate = pRequireIdOnCreate;
  }

  //---------------------------------------
  /**
   * Flag for determining whether to remove references of related items
   * when a repository item is deleted.  If set, the
   * {@link atg.repository.RepositoryUtils#removeReferencesToItem(RepositoryItem)
   * RepositoryUtils.removeReferencesToItem} method is called to
   * null out all references to the item to be deleted.
   * 
   * <P>This defaults to false.
   */
  boolean mRemoveReferencesToDeletedItems = false;

  public void setRemoveReferencesToDeletedItems(boolean pRemoveReferencesToDeletedItems)
  {
    mRemoveReferencesToDeletedItems = pRemoveReferencesToDeletedItems;
  }
  public boolean getRemoveReferencesToDeletedItems()
  {
    return mRemoveReferencesToDeletedItems;
  }


  /**
   * @return the URL of a JSP page to display after a successful creation
   */
  public String getCreateSuccessURL()
  {
    return mCreateSuccessURL;
  }

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon success in the create process
   * @see RepositoryFormData#setCreateSuccessURL
   * @java.optional
   * @param pCreateSuccessURL a string value.
   */
  public void setCreateSuccessURL(String pCreateSuccessURL)
  {
    mCreateSuccessURL = pCreateSuccessURL;
  }

  //---------------------------------------

  /**
   * @return the URL of a JSP page to display after a unsuccessful creation
   */
  public String getCreateErrorURL()
  {
    return mCreateErrorURL;
  }

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon error in the create process
   * @see RepositoryFormData#setCreateErrorURL
   * @java.optional
   */
  public void setCreateErrorURL(String pCreateErrorURL)
  {
    mCreateErrorURL = pCreateErrorURL;
  }

  //---------------------------------------

  /**
   * @return the URL of a JSP page to display after a successful update
   */
  public String getUpdateSuccessURL()
  {
    return mUpdateSuccessURL;
  }

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon success in the update process
   * @java.optional
   */
  public void setUpdateSuccessURL(String pUpdateSuccessURL)
  {
    mUpdateSuccessURL = pUpdateSuccessURL;
  }

  //---------------------------------------
  /**
   * @return the URL of a JSP page to display after a unsuccessful update
   */
  public String getUpdateErrorURL()
  {
    return mUpdateErrorURL;
  }

  //---------------------------------------

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon error in the update process
   * @see RepositoryFormData
   * @java.optional
   */
  public void setUpdateErrorURL(String pUpdateErrorURL)
  {
    mUpdateErrorURL = pUpdateErrorURL;
  }

  //---------------------------------------
  /**
   * @return the URL of a JSP page to display after a successful deletion
   */
  public String getDeleteSuccessURL()
  {
    return mDeleteSuccessURL;
  }

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon success in the delete process
   * @java.optional
   */
  public void setDeleteSuccessURL(String pDeleteSuccessURL)
  {
    mDeleteSuccessURL = pDeleteSuccessURL;
  }

  /**
   * @return the URL of a JSP page to display after a unsuccessful delete
   */
  public String getDeleteErrorURL()
  {
    return mDeleteErrorURL;
  }

  /**
   * <B>Bean Property</b>: 
   * @beanme redirect to this URL upon error in the delete process
   * @see RepositoryFormData
   * @java.optional
   */
  public void setDeleteErrorURL(String pDeleteErrorURL)
  {
    mDeleteErrorURL = pDeleteErrorURL;
  }

  //---------------------------------------
  /**
   * @beanme Flag for whether to clear the value
   *   Hashtable if the repository id is changed.
   *   If this is true, the value Hashtable is
   *   cleared if the repository id is set.  The 
   *   default is true.
   * @see setRepositoryId
   **/
  public void setClearValueOnSet(boolean pClearValueOnSet) {
    mClearValueOnSet = pClearValueOnSet;
  }

  //---------------------------------------
  /**
   * @see setClearValueOnSet
   **/
  public boolean isClearValueOnSet() {
    return mClearValueOnSet;
  }

  //---------------------------------------
  // property: EditMapsAsLists
  //---------------------------------------
  boolean mEditMapsAsLists = true;

  //---------------------------------------
  /**
   * @beanme  this forces the form handler to setup
   * a set of form fields for each map and edit
   * it as a list. If set to false, each map must be explicitly
   * edited with separate value.key.xx form fields.
   **/
  public void setEditMapsAsLists(boolean pEditMapsAsLists) {
    mEditMapsAsLists = pEditMapsAsLists;
  }
    
  //---------------------------------------
  /**
   * @return the editMapsAsLists flag
   **/
  public boolean getEditMapsAsLists() {
    return mEditMapsAsLists;
  }

  //---------------------------------------
  // property: MapKeyValueSeparator
  //---------------------------------------

  String mMapKeyValueSeparator = "=";

  //---------------------------------------
  /**
   * @beanme the key value separator used to parse
   * the strings in the mapAsList fields into key, value
   * pairs.
   **/
  public void setMapKeyValueSeparator(String pMapKeyValueSeparator) {
    mMapKeyValueSeparator = pMapKeyValueSeparator;
  }

  //---------------------------------------
  /**
   * @return the map key value separator
   **/
  public String getMapKeyValueSeparator() {
    return mMapKeyValueSeparator;
  }

  //---------------------------------------
  //---------------------------------------
   /**
     * Checks for an error in the form and if it finds one
     * redirects to the error URL if one is given.
     * 
     * @param pErrorURL
     * @param pRequest a <code>DynamoHttpServletRequest</code> object
     * @param pResponse a <code>DynamoHttpServletResponse</code> object
     * @return STATUS_SUCCESS if there is no form error, STATUS_ERROR_REDIRECT
     * if it redirected to the error URL, STATUS_ERROR_STAY otherwise
     * @exception ServletException if an error occurred while redirecting or forwarding
     * @exception IOException if an error occurred while redirecting or forwarding
     */
  protected int checkFormError(String pErrorURL, 
                                DynamoHttpServletRequest pRequest, 
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Errors recorded by earlier setters or steps are picked up here. The redirect is used only
    // when an error URL is configured.
    if (getFormError()) {
      if (pErrorURL != null) {
        if (isLoggingDebug())
          logDebug("error - redirecting to: " + pErrorURL);
        redirectOrForward(pRequest, pResponse, pErrorURL);
        return STATUS_ERROR_REDIRECT;
      }
      // Without an error URL the request stays on the current page so it can show the errors.
      return STATUS_ERROR_STAY;
    }
    return STATUS_SUCCESS;
  }

  //---------------------------------------
  /**
   * Called on success of the form; redirects to the success URL
   * if one is given
   * @return true if no redirect was performed (caller should continue processing)
   * @exception ServletException if an error occurred while redirecting or forwarding
   * @exception IOException if an error occurred while redirecting or forwarding
   */
  protected boolean checkFormSuccess(String pSuccessURL, 
                                        DynamoHttpServletRequest pRequest, 
                                        DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // Values are read through getValueProperty, so the debug dump shows what the editor returns
    // for each key rather than the raw table entries.
    if (isLoggingDebug()) {
      logDebug("success - contents of value are:");
      Dictionary valuesDict = getValue();
      Enumeration keys = valuesDict.keys();
      String key;
      while(keys.hasMoreElements()) {
        key = (String)keys.nextElement();
        Object value = getValueProperty(key);
        if (value != null)
          logDebug("name=" + key + " value=" + value + " class="
                      + value.getClass().getName());
        else
          logDebug("name=" + key + " value=null");
      }
    }

    // A success URL ends the request with a redirect or forward, so false tells the caller to
    // stop; with no URL, true lets the page render.
    if (pSuccessURL != null) {
      if (isLoggingDebug())
        logDebug("success - redirecting to: " + pSuccessURL);
      redirectOrForward(pRequest, pResponse, pSuccessURL);
      return false;
    }
    return true;
  }
   
  //---------------------------------------
  // property: ContentItemDescriptor
  //---------------------------------------
  /**
   * @return the item descriptor as a ContentItemDescriptor, or null if not a content
   * item descriptor.
   */
  protected ContentPropertyItemDescriptor getContentItemDescriptor() {
    // A lookup failure and a descriptor of another kind both give null, so callers treat null as
    // "not a content item".
    try{
      RepositoryItemDescriptor desc = getItemDescriptor();
      if (!(desc instanceof ContentPropertyItemDescriptor)) {
        return null;
      }
      return (ContentPropertyItemDescriptor)desc;
    } catch (RepositoryException re) {
      return null;
    }
  }
   
  //---------------------------------------
  // property: ContentPathProperty
  //---------------------------------------
   
  String mContentPathProperty = null;

  //---------------------------------------
  /** 
    * <B>Bean Property</b>: 
    * @beanme the content path property.  This defaults to the 
      Content path property of the content item descriptor.
    * @java.optional
    **/
  public void setContentPathProperty(String pContentPathProperty) {
    mContentPathProperty = pContentPathProperty;
  }

  //---------------------------------------
  /**
   * @return the content path property
   **/
  public String getContentPathProperty() {
    // An explicitly set name always wins over the content descriptor's path property.
    if (mContentPathProperty != null)
      return mContentPathProperty;
    if (getContentItemDescriptor() != null 
         && getContentItemDescriptor().getContentPathProperty() != null)
      return getContentItemDescriptor().getContentPathProperty().getName();
    return null;
  }

  //---------------------------------------
  // property: ContentNameProperty
  //---------------------------------------
   
  String mContentNameProperty = null;

  //---------------------------------------
  /** 
    * <B>Bean Property</b>: 
    * @beanme the content name property.  This defaults to the 
      Content name property of the content item descriptor.
    * @java.optional
    **/
  public void setContentNameProperty(String pContentNameProperty) {
    mContentNameProperty = pContentNameProperty;
  }

  //---------------------------------------
  /**
   * @return the content name property, or the item display name 
   * property
   **/
  public String getContentNameProperty() {
    // Lookup order: explicit setting, then the content descriptor's name property, then the item
    // display name property of an ItemDescriptorImpl. Null is returned if none applies or the
    // lookup fails.
    if (mContentNameProperty != null)
      return mContentNameProperty;
    if (getContentItemDescriptor() != null 
         && getContentItemDescriptor().getContentNameProperty() != null)
      return getContentItemDescriptor().getContentNameProperty().getName();
    try{
      RepositoryItemDescriptor desc = getItemDescriptor();
      if (!(desc instanceof ItemDescriptorImpl)) {
        return null;
      }
      return ((ItemDescriptorImpl)desc).getItemDisplayNameProperty();
    } catch (RepositoryException re) {
      return null;
    }
  }

  //---------------------------------------
  // property: FolderIdProperty
  //---------------------------------------
   
  String mFolderIdProperty = null;

  //---------------------------------------
  /** 
    * <B>Bean Property</b>: 
    * @beanme the folder id property.  This defaults to the 
      folder id property of the content item descriptor.
    * @java.optional
    **/
  public void setFolderIdProperty(String pFolderIdProperty) {
    mFolderIdProperty = pFolderIdProperty;
  }

  //---------------------------------------
  /**
   * @return the folder id property
   **/
  public String getFolderIdProperty() {
    // An explicit setting wins. Otherwise the content descriptor's folder id property is used, and
    // null is returned when there is none.
    if (mFolderIdProperty != null)
      return mFolderIdProperty;
    if (getContentItemDescriptor() != null 
         && getContentItemDescriptor().getFolderIdProperty() != null)
      return getContentItemDescriptor().getFolderIdProperty().getName();
    return null;
  }

  //---------------------------------------
  /*  This method gets the repository ID property
   *  of the item descriptor and returns it's value, if there is one.
   */
  protected Object getSpecifiedIdPropertyValue()
    throws RepositoryException
  {
    // Only the first property flagged as the id property is examined. The method returns at that
    // match even when its value is empty.
    RepositoryItemDescriptor descriptor = getItemDescriptor();
    DynamicPropertyDescriptor[] pdescs = descriptor.getPropertyDescriptors();

    for (int i = 0; i < pdescs.length; i++) {
      if ((pdescs[i] instanceof RepositoryPropertyDescriptor)
          && ((RepositoryPropertyDescriptor)pdescs[i]).isIdProperty()) {
        // Value keys are looked up upper-cased. For example, an id property named "code" is read
        // from the key "CODE".
        String key = StringUtils.toUpperCase(pdescs[i].getName());
        Object value = getValueProperty(key);
        // Was the id property specified as a sub object ?
        if (value != null && value instanceof RepositoryFormHashtable) {
          // When the id property was posted as a nested item, the id is taken from that nested
          // table's REPOSITORYID entry.
          value = ((RepositoryFormHashtable)value).get(
              "REPOSITORYID");
        }
        // Blank or whitespace-only strings count as "not specified", so the repository generates
        // an id instead of using an empty one.
        if (value == null
            || ((value instanceof String)
                && (((String)value).trim().length() == 0)))
          return null;
        else return value;
      }
    }
    // Didn't find it
    return null;
  }

  //---------------------------------------
  /**
   * Checks the value hashtable to ensure that all required properties
   * are set in the value hashtable
   **/
  protected void checkForRequiredProperties(RepositoryItem pItem) 
    throws RepositoryException {
    getRepositoryItemEditor().checkForRequiredProperties(pItem);      
  }

  //---------------------------------------
  //---------------------------------------
  /**
   * Returns true if the string is the name of a property whose whitespace is
   * to be trimmed off.
   */
  public boolean isTrimProperty(String pProperty) {
    // Matching ignores case. A null array, or null entries in it, never match.
    String trimProperties[] = getTrimProperties();
    if (trimProperties != null) {
      int len = trimProperties.length;
      for (int i = 0; i < len; i++) {
        String trimProperty = trimProperties[i];
        if (trimProperty != null && trimProperty.equalsIgnoreCase(pProperty))
          return true;
      }
    }

    return false;
  }

  //---------------------------------------
  /**
   * Returns the property of a RepositoryFormHandler
   *
   * @return the property, or null if not found
   **/
  protected Object getValueProperty(String pName) {
    return getRepositoryItemEditor().getValueProperty(pName);
  } // end-method: getValueProperty(String)

  //---------------------------------------
  /**
   * Set a property of the value hashtable.
   **/
  protected void setValueProperty(String pName,
                                     Object pValue) {
    getRepositoryItemEditor().setValueProperty(pName,pValue);
  } // end-method: setValueProperty(String,Object)

  //---------------------------------------
  /**
   * Get the value of a property of the item being edited.
   *
   * @param pPropertyName
   * @return an Object containing the property value, or null if it 
   * could not be read
   **/
  protected Object getItemProperty(String pPropertyName) {
    // A RepositoryException is swallowed, so a null return cannot be told apart from a property
    // that is actually null.
    Object obj = null;      
    try {
      obj = getRepositoryItemEditor().
        getItemProperty(pPropertyName,getItemDescriptorName());
    } catch (RepositoryException re) {}
    return obj;
  }
   
  //---------------------------------------
  // RepositoryItem
  //---------------------------------------
  /**
   * @return the item being edited, or null if it doesn't exist.
   **/
  public RepositoryItem getRepositoryItem() {
    // Returns null when there is no id, no repository, or the lookup throws, so a missing item
    // never raises a form error here.
    String id = getRepositoryId();
    if (id != null) {
      Repository repository = getRepository();
      if (repository != null) {
        try {
          String descriptorName = getItemDescriptorName();
          return repository.getItem(id,descriptorName);
        }
        catch (RepositoryException e) {
          // Ignore this error... we shouldn't complain
          // if the item doesn't exist
          return null;
        }
      }
    }

    return null;
  }

  //---------------------------------------  
  /**
   * @return The transaction manager being used
   **/
  protected TransactionManager getTransactionManager() {
    // A transaction manager is found only for these two repository types. For any other
    // repository, null is returned and the handle methods run without beginning or ending a
    // transaction.
    Repository r = getRepository();
    if (r instanceof RepositoryImpl)
      return ((RepositoryImpl)r).getTransactionManager();
    else if (r instanceof GenericSecuredRepository)
      return((GenericSecuredRepository)r).getTransactionManager();
    return null;
  }

  //---------------------------------------
  /**
   * @return TransactionDemarcation being used
   **/
  protected TransactionDemarcation getTransactionDemarcation()
  {
    // A new instance on every call, so each handle method demarcates its own transaction and
    // concurrent requests do not share one.
    return new TransactionDemarcation();
  }

  //---------------------------------------
  /**
    * This method will create a repository item, if there are
    * no errors.  Depending on the URLs current supplied, it will
    * either redirect or return.
    * @param pRequest  the servlet's request 
    * @param pResponse  the servlet's response
  **/
  public boolean handleCreate(DynamoHttpServletRequest pRequest, 
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // td.end() in the finally block runs only when tm was non-null, matching the condition under
    // which begin was called.
    TransactionDemarcation td = getTransactionDemarcation();
    TransactionManager tm = getTransactionManager();

    int status;

    try {
      if (tm != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);

      // This first check catches errors already recorded while the form's setters ran, before any
      // hook or repository work.
      status = checkFormError(getCreateErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
        return (status == STATUS_ERROR_STAY);
      
      // preCreateItem may add form errors. createItem is then skipped, but postCreateItem still
      // runs, so overriding hooks must check getFormError themselves.
      preCreateItem(pRequest, pResponse);

      if (!getFormError())
        createItem(pRequest, pResponse);     

      postCreateItem(pRequest, pResponse);

      // The second check reports errors added by createItem or the hooks. Those methods record
      // failures as form exceptions and do not throw them.
      status = checkFormError(getCreateErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
        return (status == STATUS_ERROR_STAY);
      return checkFormSuccess(getCreateSuccessURL(), pRequest, pResponse);
    }
    catch (TransactionDemarcationException e) {
      // A failure to begin the transaction is rethrown as a ServletException instead of becoming a
      // form error.
      throw new ServletException(e);
    }
    finally {
      // Exceptions from ending the transaction are swallowed so they cannot replace the handler's
      // return value or an exception already in flight.
      try { if (tm != null) td.end(); }
      catch (TransactionDemarcationException e) {}
    }
  }

  //---------------------------------------
  /**
   * Performs special work to be done before the create.
   * This is needed to support various use cases,
   * such as uploading files and properly setting their URL.
   **/
  protected void preCreateItem(DynamoHttpServletRequest pRequest, 
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
  }

  //---------------------------------------
  /**
   * Performs special work to be done after the create, but before
   * checking for errors.  This is needed to support various use cases,
   * such as uploading files.
   **/
  protected void postCreateItem(DynamoHttpServletRequest pRequest, 
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
  }

  //---------------------------------------
  /**
   *
   *Create a new repository item from the value
   * Hashtable of the given RepositoryItemValue
   **/
  void createItem(DynamoHttpServletRequest pRequest, 
                  DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException {
    // Validation problems are collected as form exceptions. The method returns early before
    // touching the repository whenever any error is present.
    try {
      String id = getRepositoryId();
      // A whitespace-only id is treated as no id at all.
      if (id != null && id.trim().length() == 0)
        id = null;
         
      // Processing continues after this error so that content-path and required-property errors
      // are gathered too. The early return at the getFormError check then stops creation. As a
      // result, the id-property fallback below is reached only when requireIdOnCreate is false.
      if ((id == null) && (getRequireIdOnCreate()))
        addFormException(
          new DropletException(
           ResourceUtils.getMsgResource("noRepositoryId", 
                                  "atg.repository.servlet.RepositoryServletResources",
                                   sResourceBundle),
           "noRepositoryId"));

      // If this is a content item descriptor, then handle the updating
      // of the content path
      ContentPropertyItemDescriptor contentItemDesc = 
        getContentItemDescriptor();
      // The content path is derived before the required-property check, so a path computed here
      // counts as set.
      if (contentItemDesc != null) 
        updateContentItemValues(pRequest, pResponse);

      // Check that all required properties are set.
      if (getCheckForRequiredProperties())
        checkForRequiredProperties(null);

      // Any error from the checks above, or one recorded before createItem ran, stops the create
      // before any item is built.
      if (getFormError())
        return;
        
      String descriptorName = getItemDescriptorName();

      // Now either figure out the id of the object and create it, or
      // let the repository automatically assign an id.
      MutableRepositoryItem item = null;
      if (id == null) {
        // First see if the id property was a property in the itemDescriptor,
        // and if so if a value has been entered for it or not
        Object idObject = getSpecifiedIdPropertyValue();
        if (idObject != null && idObject instanceof String) {
          id = (String)idObject;
        }

        if (id == null) {
          if (isLoggingDebug())
            logDebug("creating item with auto-generated id");
          
          // Create a new item.
          item = getRepository().createItem(
                                                   descriptorName);
        } else {
          // Check that this repository item does not already exist
          // and create the new item
          if (getRepository().getItem(id, descriptorName) != null) {
            // An existing item with the same id is reported as a form error, and nothing is
            // created or overwritten.
            Object[] args = { id };
            addFormException( new DropletException(
                                 ResourceUtils.getMsgResource("itemAlreadyExists", 
                                                      "atg.repository.servlet.RepositoryServletResources",
                                                      sResourceBundle,
                                                      args), 
                                 "itemAlreadyExists"));            
            return;
          }

          if (isLoggingDebug())
            logDebug("creating item with id " + id);
          
          item = getRepository().createItem(
                                             id, descriptorName);
        }
      } 
      else {
        // Check that this repository item does not already exist
        // and create the new item
        if (getRepository().getItem(id, descriptorName) != null) {
          Object[] args = { id };
          addFormException(
            new DropletException(
                            ResourceUtils.getMsgResource("itemAlreadyExists", 
                            "atg.repository.servlet.RepositoryServletResources",
                            sResourceBundle,
                            args),
                            "itemAlreadyExists"));           
          return;
        }            

        if (isLoggingDebug())
          logDebug("creating item with id " + id);

        item = getRepository().createItem(
                                             id, descriptorName);        
      }

      if (isLoggingDebug())
        logDebug("updating item properties " + item.getRepositoryId());
      // Properties are set before addItem, so the item is added with its values in place.
      // postUpdateItemProperties sees the populated item before it is added.
      updateItemProperties(item, getValue());
      postUpdateItemProperties(item);
      if (isLoggingDebug())
        logDebug("adding item " + item + " to repository");
      
      RepositoryItem addedItem = null;
      // A transient item is never added to the repository. It is only built and its id recorded.
      if (!isCreateTransientItems()) {
        addedItem = getRepository().addItem(item);
      }
      else {
        addedItem = item;
      }
      
      if (isLoggingDebug())
        logDebug("created item " + addedItem);
      // The field is written directly rather than through setRepositoryId, so the value table is
      // kept even when clearValueOnSet is on.
      mRepositoryId = addedItem.getRepositoryId();
    }
    catch (RepositoryException e) {
      // Repository failures become a form error and are not rethrown, so handleCreate's second
      // checkFormError handles them through the error URL.
      addFormException(new DropletException(
                                 ResourceUtils.getMsgResource("errorCreatingItem", 
                                         "atg.repository.servlet.RepositoryServletResources",
                                         sResourceBundle), 
                                e, "errorCreatingItem"));
      if (isLoggingError()) 
        logError(e);
    }
  }

  //---------------------------------------
  /**
   * This method updates the item in the repository.
   * First it checks that required properties are set,
   * then it sets the properties
   * and finally calls updateItem on the repository to
   * save the item.
  **/
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, 
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    TransactionDemarcation td = getTransactionDemarcation();
    TransactionManager tm = getTransactionManager();

    int status;

    try {
      if (tm != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);

      // Same flow as handleCreate: errors from setters stop the update, and postUpdateItem runs
      // even when updateItem was skipped.
      status = checkFormError(getUpdateErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
         return (status == STATUS_ERROR_STAY);        

      preUpdateItem(pRequest, pResponse);

      if (! getFormError())
        updateItem(pRequest, pResponse);

      postUpdateItem(pRequest, pResponse);

      status = checkFormError(getUpdateErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
         return (status == STATUS_ERROR_STAY);
      
      return checkFormSuccess(getUpdateSuccessURL(), pRequest, pResponse);
    }
    catch (TransactionDemarcationException e) {
      throw new ServletException(e);
    }
    finally {
      try { if (tm != null) td.end(); }
      catch (TransactionDemarcationException e) {}
    }
  }

  //---------------------------------------
  /**
   * Performs special work to be done before the update.
   * This is needed to support various use cases, such
   * as uploading files.
   **/
  protected void preUpdateItem(DynamoHttpServletRequest pRequest, 
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  //---------------------------------------
  /**
   * Performs special work to be done after the update.
   * This is needed to support various use cases, such
   * as uploading files.
   **/
  protected void postUpdateItem(DynamoHttpServletRequest pRequest, 
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  //--------------------------------------------------------------
  /**
   * Update an existing repository item from 
   * the value Hashtable
   **/
  protected void updateItem(DynamoHttpServletRequest pRequest, 
                         DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    try {
      if (isLoggingDebug()) {
        logDebug("updateItem: itemName = " + getItemDescriptorName()
                 + " id = " + getRepositoryId());
      }

      // Check that this repository item already exists
      String id = getRepositoryId();
      // The item is fetched for update. A null result, for example a null or unknown id, is
      // reported as itemDoesNotExist.
      MutableRepositoryItem item = getRepository().getItemForUpdate(
                 id, getItemDescriptorName());
         
      if (item == null) {
        addFormException(
          new DropletException(
            ResourceUtils.getMsgResource("itemDoesNotExist", 
                              "atg.repository.servlet.RepositoryServletResources",
                              sResourceBundle),
          "itemDoesNotExist"));
        return;        
      }

      // If this is a content item descriptor, then handle the updating
      // of the content path
      ContentPropertyItemDescriptor contentItemDesc = 
       getContentItemDescriptor();
      // As in createItem, the content path is filled in before required properties are checked.
      if (contentItemDesc != null) 
        updateContentItemValues(pRequest, pResponse);      

      // Check that all required properties are set.
      if (getCheckForRequiredProperties())
        checkForRequiredProperties(item);

      if (getFormError())
        return;

      updateItemProperties(item, getValue());
      postUpdateItemProperties(item);

      // This second check lets postUpdateItemProperties, or errors raised while setting
      // properties, stop the save before updateItem is called.
      if (getFormError())
        return;
        
      getRepository().updateItem(item);
    }
    catch (RepositoryException e) {
      addFormException(new DropletFormException(
                                    ResourceUtils.getMsgResource("errorUpdatingItem", 
                                         "atg.repository.servlet.RepositoryServletResources",
                                        sResourceBundle), 
                                    e, "errorUpdatingItem"));
      if (isLoggingError()) 
        logError(e);
    }
    catch (RuntimeException e) {
      // Runtime exceptions from the editor are also turned into the errorUpdatingItem form error
      // instead of propagating out of the handler.
      addFormException(new DropletFormException(
                                    ResourceUtils.getMsgResource("errorUpdatingItem", 
                                         "atg.repository.servlet.RepositoryServletResources",
                                        sResourceBundle), 
                                    e, "errorUpdatingItem"));
      if (isLoggingError()) 
        logError(e);
    }
  }

  //---------------------------------------  
  /**
   * Sets the content path property in the value hashtable based on the
   * content name property and the path of the parent folder.
   * 
   * @param pRequest
   * @param pResponse
   */
  void setContentItemPath(DynamoHttpServletRequest pRequest, 
                          DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    String contentName;
    try {
      // One leading and one trailing slash are removed from the name. For example, "/docs/"
      // becomes "docs".
      contentName = (String)getValueProperty(getContentNameProperty());
      if (contentName.startsWith("/"))
        contentName = contentName.substring(1,contentName.length());
      if (contentName.endsWith("/"))
        contentName = contentName.substring(0,contentName.length()-1);
      String parentPath = null;
      // The parent folder id is read from the nested key "<folderIdProperty>.repositoryId".
      String parentFolderId = (String)
        getValueProperty(getFolderIdProperty()
            + "." + "repositoryId");
      // The literal text "null" is treated the same as a missing folder id.
      if (parentFolderId != null && !("null".equals(parentFolderId))) {
        RepositoryItem parentFolder = 
          getRepository().getItem(parentFolderId, 
                                  getContentItemDescriptor().
                                  getFolderIdProperty().
                                  getPropertyItemDescriptor().
                                  getItemDescriptorName());
        if (parentFolder != null) {
          parentPath = 
            ((FolderItem)parentFolder).getItemPath();
          // A trailing slash on the folder path is removed so the join adds exactly one. For
          // example, folder "/a/" and name "docs" give "/a/docs".
          if (parentPath.endsWith("/"))
            parentPath = parentPath.substring(0,parentPath.length()-1);
        }
      }
        String path = null;
      // With no parent folder, the item is placed at the root, for example "/docs".
      if (parentPath != null)
        path = parentPath + "/" + contentName;
      else
        path = "/" + contentName;
      if (isLoggingDebug())
        logDebug("setting property " + getContentPathProperty() + " to " + path);
      setValueProperty(getContentPathProperty(), path);
    } catch (RepositoryException re) {
      // A repository failure here is only logged. No form error is added, and the path property is
      // left as it was.
      if (isLoggingError())
        logError(re);
    }
  }

  //---------------------------------------
  /**
     * Sets the content path of a content item if it is not
     * already set in the value hashtable.
     * 
     * @param pRequest
     * @param pResponse
     */
  protected void updateContentItemValues(DynamoHttpServletRequest pRequest,
                                         DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Nothing is done unless a content path property can be determined.
    if (getContentPathProperty() == null)
      return;

    if (isLoggingDebug())
      logDebug("updateContentItemValues");
    String contentPathProperty = getContentPathProperty();
    // An explicitly entered, non-blank path is kept. Only a missing or blank path is derived from
    // the name and folder.
    if (contentPathProperty != null 
        && (getValueProperty(contentPathProperty) == null ||
        StringUtils.isBlank((String)getValueProperty(contentPathProperty)))) {
      setContentItemPath(pRequest, pResponse);
    }
  }

  //---------------------------------------
  /**
   * Set (overwrite) the properties on the given mutable RepositoryItem
   * based on the value Hashtable.
   *
   * @param pItem the item to update with properties
   * @param pValues values hashtable of this
   * @exception RepositoryException if the property cannot be set
   **/
  void updateItemProperties(MutableRepositoryItem pItem, Dictionary pValues)
      throws RepositoryException
  {
    // A null path marks the top-level item, not a child item.
    updateItemProperties(pItem, pValues, null);
  }
     
  //---------------------------------------  
  /**
   * Set (overwrite) the properties on the given mutable RepositoryItem
   * based on the value Hashtable.
   *
   * @param pItem the item to update with properties
   * @param pValues values hashtable of this
   * @param pItemPath the path for the item.
   * @exception RepositoryException if the property cannot be set
   */
   protected void updateItemProperties(MutableRepositoryItem pItem, Dictionary pValues, String pItemPath)
       throws RepositoryException {
     getRepositoryItemEditor().
       updateItemProperties(pItem, pValues, pItemPath);
   } // end-method: updateItemProperties(MutableRepositoryItem,Dictionary,String)

  //---------------------------------------
  /**
   * Update a child item
   * @param pDesc the descriptor
   * @param pValue - the form value of the property
   * @param pKey - a key to use to find the property, if it is a map
   * @param pItem the RepositoryItem to set the property on
   * @param pItemPath the path of the item to set
   */
   protected void updateChildItemProperty(
                                          RepositoryPropertyDescriptor pDesc,
                                          Object pValue,
                                          String pKey,
                                          MutableRepositoryItem pItem,
                                          String pItemPath)
       throws RepositoryException {
     getRepositoryItemEditor().
       updateChildItemProperty(pDesc, pValue, pKey, pItem, pItemPath);
   } // end-method: updateChildItemProperty(RepositoryPropertyDescriptor,Object,String,MutableRepositoryItem,String)

  //---------------------------------------
  /**
   * Update an item property that is a list
   * @param pItem the repository item to update
   * @param pFormList a RepositoryFormList
   */
  protected void updateListProperty(MutableRepositoryItem pItem,
                                    RepositoryFormList pFormList)
      throws RepositoryException
  {
    getRepositoryItemEditor().updateListProperty(pItem, pFormList);      
  }

  //---------------------------------------
  /**
   * Update an item property that is a map
   * @param pItem the repository item to update
   * @param pFormMap a RepositoryFormMap
   */
  protected void updateMapProperty(MutableRepositoryItem pItem,
                                   RepositoryFormMap pFormMap)
      throws RepositoryException
  {
    getRepositoryItemEditor().updateMapProperty(pItem, pFormMap);      
  }

  //---------------------------------------
  /**
   * Performs special work to be done after the update properties to the
   * item There may be other work to do
   */
  protected void postUpdateItemProperties(MutableRepositoryItem pItem) 
    throws ServletException, IOException
  {
  }

  //---------------------------------------
  /** 
   * This method will delete a repository item, if there are
   * no errors.  Depending on the URLs current supplied, it will
   * either redirect or return.
   *
   * @param pRequest  the servlet's request 
   * @param pResponse the servlet's response
  **/
  public boolean handleDelete(DynamoHttpServletRequest pRequest, 
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Same flow as handleCreate: errors from setters stop the delete, and postDeleteItem runs even
    // when deleteItem was skipped.
    TransactionDemarcation td = getTransactionDemarcation();
    TransactionManager tm = getTransactionManager();

    int status;
    try {
      if (tm != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);

      status = checkFormError(getDeleteErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
        return (status == STATUS_ERROR_STAY);

      preDeleteItem(pRequest, pResponse);

      if (! getFormError())
        deleteItem(pRequest, pResponse);

      postDeleteItem(pRequest, pResponse);

      status = checkFormError(getDeleteErrorURL(), pRequest, pResponse);
      if (status != STATUS_SUCCESS)
        return (status == STATUS_ERROR_STAY);

      return checkFormSuccess(getDeleteSuccessURL(), pRequest, pResponse);
    }
    catch (TransactionDemarcationException e) {
      throw new ServletException(e);
    }
    finally {
      try { if (tm != null) td.end(); }
      catch (TransactionDemarcationException e) {}
    }
  }

  //---------------------------------------
  /**
   * Performs special work to be done before the delete.
   * This is needed to support various use cases, such
   * as uploading files.
   **/
  protected void preDeleteItem(DynamoHttpServletRequest pRequest, 
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  //---------------------------------------
  /**
   * Performs special work to be done after the delete.
   * This is needed to support various use cases, such
   * as uploading files.
   **/
  protected void postDeleteItem(DynamoHttpServletRequest pRequest, 
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  //---------------------------------------  
  /**
   *Delete an existing repository item using the id supplied
   **/
  protected void deleteItem (DynamoHttpServletRequest pRequest, 
                         DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
    {
      // Failures are recorded as the errorDeletingItem form error, which handleDelete's second
      // check then handles.
      try {
        // If the removeReferencesToDeletedItems flag is set,
        // null out references to the item to be deleted.
        if (getRemoveReferencesToDeletedItems()) {
          // The item is fetched and its references removed before removeItem, because the item is
          // needed to find the references. An id with no item skips this step.
          RepositoryItem item = getRepository().getItem(
            getRepositoryId(), getItemDescriptorName());
          if (item != null)
            RepositoryUtils.removeReferencesToItem(item);
        }

        // The removal uses the current repositoryId and item descriptor name, whether or not
        // references were removed first.
        getRepository().removeItem(getRepositoryId(), getItemDescriptorName());

        if (isLoggingDebug())
          logDebug("deleted repository item " + getRepositoryId()
                   + " removing references=" + getRemoveReferencesToDeletedItems());
      } 
      catch (RepositoryException e) {
        addFormException(new DropletException(
                                 ResourceUtils.getMsgResource("errorDeletingItem", 
                                 "atg.repository.servlet.RepositoryServletResources", 
                                 sResourceBundle), 
                                 e, "errorDeletingItem"));
        if (isLoggingError()) 
          logError(e);
      }
    }

  //---------------------------------------
  // static convenience methods for classes that use this
  //---------------------------------------

  //---------------------------------------
  /**
   * Test the value of an attribute of a repository property descriptor.
   * The attribute name and test value must be 'String' type.
   */
  public static boolean testPropertyAttribute(DynamicPropertyDescriptor pDpd, 
                                              String pAttrName, 
                                              String pTest
                                              ) {
     // The attribute value is cast to String, so an attribute of any other type raises
     // ClassCastException.
     String attrVal = (String)pDpd.getValue(pAttrName);
     // A null or empty attribute never matches, and the comparison ignores case. For example,
     // "TRUE" matches a test value of "true".
     return !StringUtils.isEmpty(attrVal) && attrVal.equalsIgnoreCase(pTest);
  }
}
