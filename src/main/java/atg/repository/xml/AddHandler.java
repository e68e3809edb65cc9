package atg.repository.xml;

import atg.core.util.StringUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is a SAX handler used by the ModifyService to deal with
 * the ADD keyword.
 */
public class AddHandler extends ModifyHandler
{
    /** Class Version string. */

    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/AddHandler.java#2 $$Change: 651448 $";

    //
    // member variables
    //

    /**
     * The RepositoryItem which results from the add.
     */
    MutableRepositoryItem mAddedItem;

    /**
     * Get the item representing the add.
     */

    public MutableRepositoryItem getAddedItem()
    { return mAddedItem; }

    /**
     * Set the item representing the add.
     */

    public void setAddedItem(MutableRepositoryItem pAddedItem)
    { mAddedItem = pAddedItem; }

    /** Forgets the last document, its added item too (the handler is pooled). */
    public void clearContext()
    { super.clearContext(); mAddedItem = null; }

    /**
     * This is called when the end of the document root is reached.  The item
     * is added as part of the processing.
     * @param pNamespaceURI the namespace.
     * @param pLocalName the name of the item.
     */

    public void handleEndRootElement(String pNamespaceURI, String pLocalName)
        throws SAXException, RepositoryException
    {
      // The added item is recorded only when the root element ends. Until then getAddedItem
      // returns whatever was set before, which starts as null.
      MutableRepositoryItem item = processEndOfItem(getCurrentItemInfo());
      setAddedItem(item);
    }
  
  /**
   * Handles an inline element within the addItem document by either creating
   * a new item within the repository with the given item descriptor, or by
   * updating an existing item with a given ID.
   * @param pNamespaceURI the namespace of the item to add
   * @param pLocalName the name of the element being worked on
   * (which should be the item's name).
   * @param pAttributes the attributes of the element.
   * @param pIDValue the id value passed on to the created RepositoryItemInfo.
   * @exception SAXException The XML document wasn't properly formatted.
   * @exception RepositoryException something else happened with the
   * repository (e.g, item not found)
   */

  public RepositoryItemInfo handleInlineElement(String pNamespaceURI,
                                                String pLocalName,
                                                Attributes pAttributes,
                                                String pIDValue)
    throws SAXException, RepositoryException
  {
    String idValue = null;
    ArrayList itemInfos = getRepositoryItemInfos ();
    //------------------------------------
    //  get our item descriptor and repository
    //------------------------------------
    RepositoryItemDescriptor itemDescriptor = getItemDescriptor(pNamespaceURI,
                                                                pLocalName);
    // An element with no matching item descriptor is skipped. A warning is logged only if warnings
    // are enabled, and nothing is added to the item infos.
    if (itemDescriptor == null) {
      if(isLoggingWarning())
      {
        String warningMsg = XMLSchemaConstants.UNABLE_TO_OBTAIN_ITEM_DESC;
        Object [] args = 
        {
          pLocalName
        };
        logWarning (MessageFormat.format(warningMsg, args));
      }
      return (null);
    }

    MutableRepository repository =
      (MutableRepository)itemDescriptor.getRepository();
    boolean useCache = getModifyService().isUseGsaIdCache();
    HashSet idCache = null;

    //------------------------------------
    if(useCache)
    {
      // The key joins the repository name and descriptor name with a colon, for example
      // "myRepo:product".
      String cacheKey = repository.getRepositoryName() + ":" +
                        itemDescriptor.getItemDescriptorName();
      idCache = getModifyService().prepopulateCache(cacheKey, itemDescriptor);
      // If no cache can be prepared, this element falls back to looking up each id directly in the
      // repository.
      if(idCache == null)
      {
        useCache = false;
      }
    }
    //------------------------------------
    //  if we have a top level ID and this is the root element,
    //  then create the repository item with it.
    //------------------------------------
    RepositoryItem item = null;

    // The top-level id applies only to the root element. On this path an item is always created
    // and no lookup for an existing item is made.
    if(mTopLevelId != null && isRootElement(pNamespaceURI, pLocalName, true))
    {
      item = repository.createItem(mTopLevelId, itemDescriptor.getItemDescriptorName());
    }
    //------------------------------------
    //  otherwise use the repositoryid attribute, if there is one
    //------------------------------------
    else
    {
      // Missing attributes are treated the same as a missing id attribute.
      if (pAttributes != null)
      {
        idValue = pAttributes.getValue(XMLSchemaConstants.REPOSITORY_ID);
      }
      // A blank id lets the repository generate one.
      if (StringUtils.isBlank (idValue))
      {
        item = repository.createItem(itemDescriptor.
                                     getItemDescriptorName ());
      }
      else
      {
        // The id is converted before both the cache check and the lookup, so both see the same
        // form of it.
        idValue = getXMLTools().getRepositoryIdentifier(idValue);
        RepositoryItem existingItem = null;

        if(useCache)
        {
          // ULP cache was populated from the ID values in the current docs.
          // If the current ID being used is not in that cache, then we know for certain
          // that it must not be in the repository already.
          // This optimization is specific to update load processing
          if(idCache.contains(idValue))
          {
            existingItem = repository.getItem(idValue, itemDescriptor.
                                       getItemDescriptorName ());
          }
        }
        else
        // Attempt to retrieve an item given the repository id attribute
        {
          existingItem = repository.getItem(idValue, itemDescriptor.
                                     getItemDescriptorName ());
        }
        // An unknown id is created with exactly that id. A known one is fetched again for update,
        // using the id stored on the existing item.
        if (existingItem == null)
        {
          item = repository.createItem(idValue, itemDescriptor.
                                       getItemDescriptorName ());
        }
        else
        {
          item = repository.getItemForUpdate(existingItem.getRepositoryId(),
                                             itemDescriptor.getItemDescriptorName ());
        }
      }
    }

    if(useCache)
    // cache the id in all cases (even if create item was called)
    // so that the second occurrence of attempting to add will be found in the cache.
    {
      // The item's own id is used, because a generated id is only known after createItem.
      idCache.add(item.getRepositoryId());
    }

    // Both createItem and getItemForUpdate results are held as RepositoryItem, so the item is
    // converted here before the item info is built.
    MutableRepositoryItem mutableItem = insureMutable (item);

    RepositoryItemInfo itemInfo = createRepositoryItemInfo 
                                  (pNamespaceURI,
                                   pLocalName,
                                   mutableItem, 
                                   pIDValue, 
                                   false,
                                   false);

    // Item infos are appended in the order elements are met. The same info is also returned to the
    // caller.
    itemInfos.add (itemInfo);
    return (itemInfo);
  }
}
