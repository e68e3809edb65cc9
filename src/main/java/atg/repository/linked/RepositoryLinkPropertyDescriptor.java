package atg.repository.linked;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.text.MessageFormat;

//-----------------------------------

/**
 * This RepositoryPropertyDescriptor type facilitates access between 
 * repository items which are located in two different repositories.
 * It may be helpful to think of the two related repositories as
 * "local" and "remote".
 * <P>
 * To establish the link, two pieces of link information
 * are needed: one in the local repository and one in the remote repository.
 * The first link datum is the value of the <code>uniqueIdPropertyLocal</code>
 * property of the local item.  The second link datum is the name of the
 * <code>uniqueIdPropertyRemote</code> property on the remote items; the
 * remote view is queried for items whose property equals the first datum.
 * This allows items in the local repository to identify a remote item.
 */
public class RepositoryLinkPropertyDescriptor 
    extends RepositoryPropertyDescriptor
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/linked/RepositoryLinkPropertyDescriptor.java#2 $$Change: 651448 $";
  

  static {
    // This runs when the class is first loaded. Until then, the "repositoryLink" type name does
    // not map to this class.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass
    (RepositoryLinkConstants.TYPE_NAME,
     RepositoryLinkPropertyDescriptor.class);
  }

  //-------------------------------------
  // Private Properties
  //-------------------------------------
 
  /**
   * The name of the local property that is used as the basis
   * link to its remote item.
   */
  String mUniqueIdPropertyLocal = null;

  /**
   * The name of the uid property on the remote items.
   */
  String mUniqueIdPropertyRemote = null;


  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Creates a PropertyDescriptor for a repositoryLink property.
   */
  public RepositoryLinkPropertyDescriptor 
    ()
  {
    super();
    // The value is fetched by a query against the linked view and never stored on the item, so it
    // cannot be queried on.
    setQueryable(false);
  }
    
  //-------------------------------------
  // Properties
  //-------------------------------------
  
  /**
   * The name of the local repository item property that contains the
   * uid to look for in the remote repository.
   */
  public String getUniqueIdPropertyLocal () {
    return mUniqueIdPropertyLocal;
  }

  /**
   * @beaninfo
   *   description: The local repository uid property that is used
   *                to look for the paired remote id.
   */
  public void setUniqueIdPropertyLocal (String pUniqueIdPropertyLocal) {
    mUniqueIdPropertyLocal = pUniqueIdPropertyLocal;
  }
  
  /**
   * The name of the remote item property to compare against the
   * locally defined uniqueIdPropertyLocal property.
   */
  public String getUniqueIdPropertyRemote () {
    return mUniqueIdPropertyRemote;
  }

  /**
   * @beaninfo
   *   description: The name of the remote item property that contains the
   *                uid value to look for.
   */
  public void setUniqueIdPropertyRemote (String pUniqueIdPropertyRemote) {
    mUniqueIdPropertyRemote = pUniqueIdPropertyRemote;
  }

  //-------------------------------------
  /**
   * Sanity-checks the properties to ensure that all of the
   * required properties are present.
   **/
  void checkAttributes () {
    // Both attributes are required. NullPointerException is not a RepositoryException, so a
    // misconfigured descriptor escapes the catch in getPropertyValue on the first uncached read.
    if (getUniqueIdPropertyLocal() == null) {
      throw new NullPointerException
        (MessageFormat.format
         (RepositoryLinkConstants.NO_LINKED_DESCRIPTOR_ATTRIBUTE,
          getName(),
          getItemDescriptor().getItemDescriptorName(),
          "uniqueIdPropertyLocal"));
      
    }
    if (getUniqueIdPropertyRemote() == null) {
      throw new NullPointerException
        (MessageFormat.format
         (RepositoryLinkConstants.NO_LINKED_DESCRIPTOR_ATTRIBUTE,
          getName(),
          getItemDescriptor().getItemDescriptorName(),
          "uniqueIdPropertyRemote"));
    }            
  }
  

  //-------------------------------------
  /**
   *	@return  RepositoryItem.class	
   **/
  public Class getPropertyType () {
    return RepositoryItem.class;
  }

  //-------------------------------------

  /**
   * Returns {@link RepositoryLinkConstants#TYPE_NAME}, the type name
   * for the RepositoryLinkPropertyDescriptor class.
   *
   * @return the repositoryLink type name
   */
  public String getTypeName () {
    return RepositoryLinkConstants.TYPE_NAME;
  }


  //-------------------------------------
  /**
   * Also picks up the uniqueIdPropertyLocal and uniqueIdPropertyRemote
   * attributes.
   **/
  public void setValue (String pAttributeName, Object pValue) {
    // The base class records every attribute first. Only the two link attributes are also copied
    // into fields, matched ignoring case. A null name or value leaves both fields unchanged.
    super.setValue(pAttributeName, pValue);

    if ( (pValue == null) || (pAttributeName == null) ) {	
      return;
    }
    else if (pAttributeName.equalsIgnoreCase
             (RepositoryLinkConstants.UNIQUE_ID_PROPERTY_LOCAL))
    {
      setUniqueIdPropertyLocal(pValue.toString());
    }
    else if (pAttributeName.equalsIgnoreCase
             (RepositoryLinkConstants.UNIQUE_ID_PROPERTY_REMOTE))
    {
      setUniqueIdPropertyRemote(pValue.toString());
    }

  }  


  //-------------------------------------------------------------------------
  // PROPERTY VALUE OPERATIONS
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Returns the remote item whose uniqueIdPropertyRemote value equals
   * the local item's uniqueIdPropertyLocal value.  Returns null if the
   * local value is null, no remote item matches, or the query fails.
   *
   *	@param  pItem, pCachedValue  
   **/
  public Object getPropertyValue (RepositoryItemImpl pItem, 
				  Object pCachedValue)
  {
    if (isLoggingDebug()) {
      logDebug("getting linked repository property of item " +
               pItem.getRepositoryId());
    }
    // See if value exists in cache
    if (pCachedValue != null) {
      if (isLoggingDebug())
        logDebug("returning cached value of linked item " + pCachedValue);
      return pCachedValue;
    }

    try {
      checkAttributes();

      // Get the uniqueId value off the local item
      Object localUniqueId = 
        pItem.getPropertyValue(getUniqueIdPropertyLocal());

      // A null local id means there is no link. No remote query is run.
      if (localUniqueId == null) {	
        return null;
      }

      // get the remote item descriptor
      RepositoryItemDescriptor linkedItemDescriptor = 
        getPropertyItemDescriptor();

      if (linkedItemDescriptor == null) {
        // The linked item descriptor decides which repository and view are searched. Without it
        // there is nothing to query.
        throw new NullPointerException(MessageFormat.format
                                       (RepositoryLinkConstants.NO_PROPERTY_ITEM_DESCRIPTOR, 
                                        getName(), getItemDescriptor().getItemDescriptorName()));
      }

      Repository linkedRepository = 
        linkedItemDescriptor.getRepository();

      RepositoryView linkedView = 
        linkedItemDescriptor.getRepositoryView();

      QueryBuilder linkedQueryBuilder = 
        linkedView.getQueryBuilder();
        
      // Remote repositoryItem query using uniqueIdRemote prop for operand
      QueryExpression propertyExpression =
        linkedQueryBuilder.createPropertyQueryExpression
        (getUniqueIdPropertyRemote());
      
      QueryExpression constantExpression =
        linkedQueryBuilder.createConstantQueryExpression(localUniqueId);

      Query linkedQuery = 
        linkedQueryBuilder.createComparisonQuery
        (propertyExpression, constantExpression, QueryBuilder.EQUALS);

      // Run the query against the remote repositoryItem view.
      RepositoryItem[] linkedItems = 
        linkedView.executeQuery(linkedQuery);

      // If there isn't a matching item in the remote repository,
      // this method returns null.
      if ( (linkedItems == null) || (linkedItems.length == 0) ) {
        if (isLoggingDebug()) {
          logDebug
            ("No item with the link id property " +
             getUniqueIdPropertyRemote() +
             " value of " + localUniqueId +
             " was found in the view " +
             linkedView.getViewName() + 
             " of the linked repository " +
             linkedRepository.getRepositoryName());
        }
        return null;
      } 

      // if more then one matching remote item exists, arbitrarily
      // use the first one and report a warning message.
      if ( (linkedItems.length > 1) && isLoggingWarning() ) {
        logWarning(MessageFormat.format
                   (RepositoryLinkConstants.MULTI_LINKED_UNIQUE_IDS,
                    linkedRepository.getRepositoryName(),
                    localUniqueId));
      }

      // The query asks for no sort order, so when several items match, the linked view decides
      // which one comes first.
      RepositoryItem linkedItem = linkedItems[0];

      if (isLoggingDebug()) {
        logDebug("Returning the linked item: " +
                 linkedItem.getRepositoryId());
      }
      return linkedItem;
    }
    catch (RepositoryException e) {
      // A RepositoryException is logged and turned into null, so callers cannot tell a failed
      // query from an empty result.
      if (isLoggingError()) {
        logError(e.toString());
      }
    }

    return null;
  }  

  //-------------------------------------
  /**
   * Only invalidates the cached linked item; the value itself is not stored.
   *
   *	@param pItem, pValue  
   **/
  public void setPropertyValue (RepositoryItemImpl pItem, Object pValue) {
    // pValue is ignored. Removing the cached value makes the next read run the query again.
    pItem.removePropertyValueFromCache(this);
  }


  //-------------------------------------
  /**
   * Indicates whether logging of an error had been enabled.
   */
  boolean isLoggingError() {
    // These logging helpers delegate to the owning repository only when it is ApplicationLogging.
    // Otherwise the is* checks return false and the log* calls discard the message.
    Repository rep = getItemDescriptor().getRepository();
    if (! (rep instanceof ApplicationLogging))
      return false;
    return ((ApplicationLogging)rep).isLoggingError();
  }
  
  //-------------------------------------
  /**
   * Logs an error if the data source is an ApplicationLogging object.
   */
  void logError (String pError) {
    Repository rep = getItemDescriptor().getRepository();
    if (rep instanceof ApplicationLogging)
      ((ApplicationLogging)rep).logError(pError);
  }
  
  //-------------------------------------
  /**
   * Indicates whether logging of debug messages had been enabled.
   */
  public boolean isLoggingDebug() {
    Repository rep = getItemDescriptor().getRepository();
    if (! (rep instanceof ApplicationLogging))
      return false;
    return ((ApplicationLogging)rep).isLoggingDebug();
  }
  
  //-------------------------------------
  /**
   * Logs a debug message if the data source is an ApplicationLogging object.
   */
  void logDebug (String pDebug) {
    Repository rep = getItemDescriptor().getRepository();
    if (rep instanceof ApplicationLogging)
      ((ApplicationLogging)rep).logDebug(pDebug);
  }
  
  //-------------------------------------
  /**
   * Indicates whether logging of warnings had been enabled.
   */
  boolean isLoggingWarning() {
    Repository rep = getItemDescriptor().getRepository();
    if (! (rep instanceof ApplicationLogging))
      return false;
    return ((ApplicationLogging)rep).isLoggingWarning();
  }
  
  //-------------------------------------
  /**
   * Logs a warning if the data source is an ApplicationLogging object.
   */
  void logWarning (String pWarning) {
    Repository rep = getItemDescriptor().getRepository();
    if (rep instanceof ApplicationLogging) {
      ((ApplicationLogging)rep).logWarning(pWarning);
    }
  }

}
