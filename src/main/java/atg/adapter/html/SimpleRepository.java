package atg.adapter.html;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Simple implementation of a readable, writable content repository over the file system.
 */

public class SimpleRepository extends ImmutableSimpleRepository
    implements  MutableRepository
{
    
    //---------------------------------------------------------------------------
    /** Class version string */    
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/SimpleRepository.java#2 $$Change: 651448 $";


    static final String MY_RESOURCE_NAME = "atg.adapter.html.MessageResources";
    /** Used to retrieving localized messages **/
    private static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //---------------------------------------------------------------------------
    
    /**
     * IdGenerator class used for creating id objects
     */
    private static String sDefaultIdGeneratorPath = 
      "/atg/dynamo/service/IdGenerator";

    /**
     * IdGenerator property
     */
    IdGenerator mIdGenerator;

    /**
     * Sets idGenerator property
     */
    public void setIdGenerator(IdGenerator pIdGenerator) 
    {
	mIdGenerator = pIdGenerator;
    }

    /**
     * Returns the idGenerator property
     */
    public IdGenerator getIdGenerator() 
    {
	// A generator set through setIdGenerator wins over the default one.
	if (mIdGenerator == null)
	    return getDefaultIdGenerator();
	else return mIdGenerator;
    }

    /**
     * Default IdGenerator
     */
    IdGenerator mDefaultIdGenerator = null;

    /**
     * Default IdGenerator
     */
    public IdGenerator getDefaultIdGenerator() 
    {
	// Resolved from the global Nucleus on first use and then kept. If the lookup yields null, it
	// is repeated on every call.
	if (mDefaultIdGenerator == null) {
	    Nucleus n = Nucleus.getGlobalNucleus();
	    mDefaultIdGenerator = (IdGenerator)n.resolveName(sDefaultIdGeneratorPath);
	}
	return mDefaultIdGenerator;
    }


    //---------------------------------------------------------------------------
    /**
     * DefaultFileExtension property
     */
    String mDefaultFileExtension = ".html";

    /**
     * Sets defaultFileExtension property
     */
    public void setDefaultFileExtension(String pDefaultFileExtension) 
    {
	mDefaultFileExtension = pDefaultFileExtension;
    }

    /**
     * Returns the defaultFileExtension property
     */
    public String getDefaultFileExtension() 
    {
	return mDefaultFileExtension;
    }
  

    //---------------------------------------------------------------------------

    /**
     * Returns a mutable copy of this item
     */   
    public MutableRepositoryItem getItemForUpdate(String pId)
		    throws RepositoryException
  {
    if (isLoggingDebug())
      logDebug("requesting RepositoryItem for update with id=" + pId);

 	  // The returned item is a clone, so edits stay off the shared item until updateItem stores
 	  // them. The clone is marked as a copy, which updateItem requires.
 	  RepositoryItem ri = getItem(pId);

    if (ri == null)
      // no such item
      return null;

    // only SimpleRepositoryItems can be copied for update
    if (!(ri instanceof SimpleRepositoryItem)) {
      Object[] args = { ri.getRepositoryId() };
      throw new RepositoryException(
				    ResourceUtils.getMsgResource("cannotGetItemForUpdate",
							     MY_RESOURCE_NAME,
							     sResourceBundle,
							     args));
    }
    
    return (MutableRepositoryItem)
	((SimpleRepositoryItem) ri).clone();
  }

    /**
     * Returns a mutable copy of this item
     */   
    public MutableRepositoryItem getItemForUpdate(
                    String pId,
                    String pItemDescriptorName)
		    throws RepositoryException
  {
    // The descriptor name is ignored; lookup is by id alone.
    return getItemForUpdate(pId);
  }

    /**
     * Returns an array of mutable copies of the specified repository items.
     */
    public MutableRepositoryItem[] getItemsForUpdate(String[] pIds)
        throws RepositoryException
  {
    if (pIds == null)
      return null;

    // Ids that resolve to no item are skipped, so the result can be shorter than pIds and
    // positions need not match. For ids {a, missing, b} the array holds two items. If none
    // resolve, null is returned rather than an empty array.
    Vector v = null; // Let's be lazy about allocating this
    int len = pIds.length;
    for (int c=0; c<len; c++)
      {                                      
	MutableRepositoryItem ri = getItemForUpdate(pIds[c]);
	if (ri == null)
	  continue;
	if (v == null)
	  v = new Vector(len);
	
	v.addElement(ri);
      }

    if (v != null)
      {
	MutableRepositoryItem[] riArray = new MutableRepositoryItem[v.size()];
	v.copyInto(riArray);
	return riArray;
      }

    return null;
  }

    /**
     * Returns an array of mutable copies of the specified repository items.
     */
    public  MutableRepositoryItem[] getItemsForUpdate(
                    String[] pIds,
                    String pItemDescriptorName)
        throws RepositoryException
  {
    // The descriptor name is ignored; lookup is by id alone.
    return getItemsForUpdate(pIds);
  }

    /**
     * Returns a new repository item.  If the id of the new item is
     * unique (e.g. not found in the repository), the item can be later added
     */
    public MutableRepositoryItem createItem(String pItemDescriptorName)
        throws RepositoryException
  {

    // generate the new id
	if (getIdGenerator() == null) {
	    
	    // Checked before generating, so a missing generator raises a localized RepositoryException
	    // instead of a NullPointerException.
	    throw new RepositoryException(
		   ResourceUtils.getMsgResource("nullIdGenerator",
						MY_RESOURCE_NAME,
						sResourceBundle));
	}
	String id = null;
	try {
	    id = getIdGenerator().generateStringId();
	} catch (IdGeneratorException ie) {
	    // A generator failure is rethrown with the original exception as its cause.
	    throw new RepositoryException(
	       ResourceUtils.getMsgResource("idGeneratorError",
					    MY_RESOURCE_NAME,
					    sResourceBundle),
	       ie);
	}

	// place the item under the first monitored path
	String	paths[] = getDataStore().getMonitoredFiles();
	String	sep		= "/";

	// For a first monitored path "docs", a generated id "1001" and the extension ".html", the id
	// becomes "/docs/1001.html". With no monitored path it becomes "1001.html". A non-null array
	// needs at least one element here.
	if( (paths != null) && (paths[0] != null) )
		id = sep + paths[0] + sep + id;

	// always add the appropriate extension.
	id += getDefaultFileExtension();

	return createItem(id, pItemDescriptorName);
    }

    /**
     * Returns a new repository item.  If the id of the new item is
     * unique (e.g. not found in the repository), the item can be later added
     */
    public MutableRepositoryItem createItem(String pId, String pItemDescriptorName)
		    throws RepositoryException
  {
    if (isLoggingDebug())
      logDebug("creating RepositoryItem with id " + pId);    

    // A null id is rejected before the descriptor is looked up.
    if (pId == null)
      throw new RepositoryException(
		   ResourceUtils.getMsgResource("createItemCalledWithNullId",
						MY_RESOURCE_NAME,
						sResourceBundle));
    
    // get the item descriptor
    RepositoryItemDescriptor descriptor = getItemDescriptor(pItemDescriptorName);
    if (descriptor == null) {
      // Substitutes "null" so the message still names the missing descriptor.
      Object[] args = { pItemDescriptorName == null ? "null" : pItemDescriptorName };
      throw new RepositoryException(
				    ResourceUtils.getMsgResource("invalidDescriptorName",
							     MY_RESOURCE_NAME,
							     sResourceBundle,
							     args));
    }

    // Requires the data store to be a MutableMetaDataStore; any other store fails here with a
    // ClassCastException.
    SimpleRepositoryItem newItem = ((MutableMetaDataStore)mDataStore).createItemForStore(pId);

    IndexedContent.initializeItem(newItem, this, descriptor);

    return newItem;
  }


    /**
     * Adds a new repositoryItem to the repository.
     */
    public RepositoryItem addItem(
		    RepositoryItem pItem, String pItemDescriptorName)
		    throws RepositoryException
  {
    if (isLoggingDebug())
	logDebug("adding RepositoryItem " + pItem);    

    if (pItem == null)
    throw new RepositoryException(
		   ResourceUtils.getMsgResource("addItemCalledWithNullItem",
						MY_RESOURCE_NAME,
						sResourceBundle));
    
    // only SimpleRepositoryItems can be added
    if (!(pItem instanceof SimpleRepositoryItem)) {
      Object[] args = { pItem.toString() };
      throw new RepositoryException(
				    ResourceUtils.getMsgResource("addItemCalledWithInvalidItem",
							     MY_RESOURCE_NAME,
							     sResourceBundle,
							     args));
    }
    
    // get the item descriptor
    RepositoryItemDescriptor descriptor = getItemDescriptor(pItemDescriptorName);
    if (descriptor == null) {
      Object[] args = { pItemDescriptorName == null ? "null" : pItemDescriptorName };
      throw new RepositoryException(
				    ResourceUtils.getMsgResource("invalidDescriptorName",
							     MY_RESOURCE_NAME,
							     sResourceBundle,
							     args));
    }

    // The store returns the item it keeps, so that item's id, not pItem's, is used to reload data.
    // The query cache is flushed only after the store changes, so cached results cannot miss the
    // new item.
    SimpleRepositoryItem addedItem =
	((MutableMetaDataStore)mDataStore).addItemToStore((SimpleRepositoryItem) pItem, descriptor);

    loadDataForItem(addedItem.getRepositoryId());

    // flush query cache, if enabled
      if (getQueryCache() != null)
	getQueryCache().flush();
      return addedItem;
  }

  /**
    * Adds a new repositoryItem to the repository, based on the item's item descriptor
    */
    public RepositoryItem addItem(MutableRepositoryItem pItem)
		    throws RepositoryException
  {
    if (pItem == null)
    throw new RepositoryException(
		   ResourceUtils.getMsgResource("addItemCalledWithNullItem",
						MY_RESOURCE_NAME,
						sResourceBundle));

    // The descriptor name comes from the item itself. The null check above must stay first because
    // the item is dereferenced here.
    return addItem(pItem, pItem.getItemDescriptor().getItemDescriptorName());
  }


    /**
     * Saves changes made to a MutableRepositoryItem back into the repository
     * and updates those items in all caches.
     */
    public void updateItem(MutableRepositoryItem pItem) 
		    throws RepositoryException
  {
    if (isLoggingDebug())
      logDebug("updating RepositoryItem " + pItem);

    // Only copies made by getItemForUpdate pass this check. An original item, a null item or any
    // other item type falls through to the exception below.
    if (pItem instanceof SimpleRepositoryItem)
      {
	SimpleRepositoryItem item = (SimpleRepositoryItem)pItem;
	if (item.isCopy())
	  {
	    ((MutableMetaDataStore)mDataStore).updateMetaData(item, getItemDescriptor());
	    
	    // Data is reloaded and the query cache flushed only after the metadata is written, so
	    // neither is refreshed from the old values.
	    loadDataForItem(item.getRepositoryId());

	    // flush query  cache, if enabled
	    if (getQueryCache() != null)
	      getQueryCache().flush();
            return;
	  }
      }

    Object[] args = new Object[1];
    if (pItem != null)
      args[0] = pItem.getRepositoryId();
    else
      args[0] = "null";

    throw new RepositoryException(
		   ResourceUtils.getMsgResource("cannotUpdateItem",
						MY_RESOURCE_NAME,
						sResourceBundle, args));
  }

    /**
     * Removes a repository item.
     **/
    public void removeItem(String pId)
		    throws RepositoryException
  {
    if (pId == null)
    throw new RepositoryException(
		   ResourceUtils.getMsgResource("removeItemCalledWithNullId",
						MY_RESOURCE_NAME,
						sResourceBundle));

    ((MutableMetaDataStore)mDataStore).removeItemFromStore(pId);

    // flush query  cache, if enabled
    if (getQueryCache() != null)
      getQueryCache().flush();
  }

    /**
     * Removes a repository item.
     **/
    public void removeItem(String pId, String pItemDescriptorName)
		    throws RepositoryException
  {
    // The descriptor name is ignored; removal is by id alone.
    removeItem(pId);
  }
}
