package atg.adapter.html;

import atg.core.util.ResourceUtils;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.content.ContentItemDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.ContentRepositoryService;
import atg.repository.groups.GroupItemDescriptor;
import atg.repository.groups.GroupProperties;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.service.dynamo.LangLicense;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * A simple directory backed repositoryItem
 */


public class SimpleRepositoryItem
  implements ContentRepositoryItem,
	  MutableRepositoryItem,
	  Serializable, Cloneable 
{
    /**
     * Keep this unchanged so items serialized earlier still deserialize.
     */
    static final long serialVersionUID = 8992300759661077436L;

    //---------------------------------------------------------------------------
    /** Class version string */    
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/SimpleRepositoryItem.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------

    static final String[] CONTENT_KEYS = { "FileContent" };

    String mId = null;

    public Dictionary mMetaInfo = null;
  
    String[]   mAncestorFolderPaths = null;
                                                                                              
    /**
     * Not serialized. After deserialization it stays null until setRepository runs again, and
     * getPropertyValue then skips the group lookup.
     */
    transient GroupProperties mGroupProperties = null;

	static final String MY_RESOURCE_NAME = "atg.adapter.html.MessageResources";
	/** Used to retrieving localized messages **/
	private static ResourceBundle sResourceBundle =
	  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    // -----------------------------------------
    // repository - repository we are created from
    transient Repository mRepository;
    public void setRepository(Repository pRepository) {
	mRepository = pRepository;
	// Group properties are refreshed only for a ContentRepositoryService. For any other repository
	// the previous value is kept.
	if ( pRepository instanceof ContentRepositoryService) {
            RepositoryGroupContainer groupRegistry =
                        ((ContentRepositoryService)pRepository).getGroupRegistry();
	    if ( groupRegistry != null)
            mGroupProperties = groupRegistry.getGroupProperties(mRepository.getRepositoryName());
	    else
		mGroupProperties = null;
        }
    }


    // -----------------------------------------
    // itemDescriptor - our ItemDescriptor
    RepositoryItemDescriptor        mItemDescriptor;
    public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
 	{
	mItemDescriptor = pItemDescriptor;
    }


    public  File		getContent()	{ return mContent;	}
    File			mContent;

    protected boolean mTransient = false;

    public boolean getTransient() {return mTransient;}
    public boolean isTransient() {return mTransient;}


    public SimpleRepositoryItem(String pId, File pContent) {
        mId = pId;
	mContent = pContent;
    }


    //---------------------------------------------------------------------------

    /**
     * Returns the repository to which this item belongs.
     */
    public Repository getRepository()
    {
	return mRepository;
    }

    /**
     * Returns a RepositoryItemDescriptor which defines the property types for
     * this repository item
     */
    public RepositoryItemDescriptor getItemDescriptor()
	throws RepositoryException
    {
	return mItemDescriptor;
    }

    /**
     * Returns the repository ID for this repositoryItem
     */
    public String getRepositoryId()
    {
	return mId;
    }

    /**
     * Returns the value of the named property
     */
    public synchronized Object getPropertyValue(String pPropertyName)
    {
        // A null name returns null before any access listener runs.
        if(pPropertyName==null)
	  return null;

	// this is required to run the access listeners on the repository item
	RepositoryUtils.notifyGetPropertyValue(pPropertyName, this);

        // A non-null group answer takes precedence over stored meta info. A null answer falls
        // through to it.
        if(mGroupProperties !=null)
        {
          // find the repository property in the group for this property 
           Boolean inGroup = mGroupProperties.getPropertyValue(pPropertyName, this);
          
            if(inGroup!=null) 
		  return inGroup;
        }

	return getMetaInfoValue(pPropertyName);
    }
    
    /**
     * Sets the value of the named property
     */
    public synchronized void setPropertyValue(String pPropertyName, Object pPropertyValue)
    {
	// this is required to run the access listeners on the repository item
	RepositoryUtils.notifySetPropertyValue(pPropertyName, this, pPropertyValue);

    setMetaInfoValue(pPropertyName, pPropertyValue );
    }

    /**
     * Returns a string representing this items location
     */

    public String getItemPath() 
    {
	// A relativePath meta value, when set, overrides the id as the item path.
	String value = (String) getMetaInfoValue("relativePath");
	if (value != null) return value;
	return getRepositoryId();
    }


    public String getItemURI() { return getItemPath(); }

    // Use the following accessors to check or set metaInformation
  
    Object getMetaInfoValue(String pPropertyName) {
	if(mMetaInfo == null) return null;

	Object obj =  mMetaInfo.get(pPropertyName);
	if(obj != null)
	    return obj;

	return null;
    }

    synchronized void setMetaInfoValue(String pPropertyName, Object pPropertyValue ) {
	// Created lazily on the first write.
	if(mMetaInfo == null)
	    mMetaInfo = new UnsyncCaseInsensitiveHashtable();
	// Dictionary rejects null values, so setting null removes the property instead.
	if(pPropertyValue == null)
	    mMetaInfo.remove(pPropertyName);
	else  mMetaInfo.put(pPropertyName, pPropertyValue);
    }
      
    //---------------------------------------------------------------------------

  
    /**
     * Returns an optional "display name" for this item. Typically this
     * would be the value of the item descriptor's "item-display-name" property
     * or, if that's not set or is unavailable, the value of the "title" or
     * "name" property, falling back to the repository id
     */
    public String getItemDisplayName()
    {
        String displayName = null;

        // The display name is tried in this order: the descriptor's display property, then
        // "title", then "name", then the repository id. Empty strings count as unset. A
        // RepositoryException from the descriptor lookup is ignored so the fallbacks still apply.
        try {
            RepositoryItemDescriptor itemDesc = getItemDescriptor();
            String displayPropertyName = null;
            // A group descriptor is unwrapped to its data source descriptor before the display
            // property is read.
            if (itemDesc instanceof GroupItemDescriptor) {
                itemDesc = ((GroupItemDescriptor)itemDesc).getDataSourceItemDescriptor();
            }
            if (itemDesc instanceof ItemDescriptorImpl) {
                displayPropertyName = ((ItemDescriptorImpl)itemDesc).getItemDisplayNameProperty();

            } else if (itemDesc instanceof ContentItemDescriptor) {
                displayPropertyName = ((ContentItemDescriptor)itemDesc).getItemDisplayNameProperty();
            }
            if (displayPropertyName != null)
                displayName = (String)getPropertyValue(displayPropertyName);

        if (displayName != null && !displayName.equals("")) {
            return displayName;
        }

        } catch (RepositoryException e) {
        }

        displayName = (String)getPropertyValue("title");
	    if (displayName != null && !displayName.equals(""))
	    {
		return displayName;
	    }
        
        displayName = (String)getPropertyValue("name");
	    if (displayName != null && !displayName.equals(""))
	    {
		return displayName;
	    }

        return getRepositoryId();        
    }


	/**
	 * Returns a list of paths to folders that contain this item.
 	 */
	public String[] getAncestorFolderPaths()
	{
		// Computed once from the item path and cached, so a later change to relativePath does not
		// update it.
		if ( mAncestorFolderPaths == null)
			mAncestorFolderPaths =
            atg.repository.content.ContentIndex.generateAncesterFolderPaths( getItemPath());

		return(mAncestorFolderPaths);
	}

	/**
	 * Returns a list of ids that contain this item.
 	 */
	public String[] getAncestorFolderIds()
	{
		// Folder ids here are the same folder paths, and both methods share one cached array.
		if ( mAncestorFolderPaths == null)
			mAncestorFolderPaths =
            atg.repository.content.ContentIndex.generateAncesterFolderPaths( getItemPath());

		return(mAncestorFolderPaths);
	}

  //
	// Content-related methods
	//
	public String[] getContentKeys()
	{
		return(CONTENT_KEYS);
	}

	public InputStream getContentByKey(String key)
	throws RepositoryException
	{
		// The key is ignored; every key reads the one content file. Each call opens a new stream,
		// which the caller must close.
		if (mContent != null) {
			try {
				return (new BufferedInputStream (new FileInputStream(mContent)));
			} catch (FileNotFoundException exc) {
				throw new RepositoryException(
				        ResourceUtils.getMsgResource("contentNotAvailable",
							     MY_RESOURCE_NAME,
							     sResourceBundle), exc );
			}
		} else
		  throw new RepositoryException(
				 ResourceUtils.getMsgResource("contentNotAvailable",
							      MY_RESOURCE_NAME,
							      sResourceBundle));
	}

	public long getContentLastModified(String key)
	throws RepositoryException
	{
		// File.lastModified returns 0 for a missing file rather than throwing.
		if (mContent != null)
			return(mContent.lastModified());
		throw new RepositoryException(
		       ResourceUtils.getMsgResource("contentNotAvailable",
						    MY_RESOURCE_NAME,
						    sResourceBundle));
	}

	public long getContentLength(String key)
	throws RepositoryException
	{
		// File.length returns 0 for a missing file rather than throwing.
		if (mContent != null)
			return(mContent.length());
		throw new RepositoryException(
		       ResourceUtils.getMsgResource("contentNotAvailable",
						    MY_RESOURCE_NAME,
						    sResourceBundle));
	}

  //---------------------------------------------------------------------------

  boolean mCopy = false;

  /**
   * Returns true if this RepositoryItem is a copy.
   */
  public boolean isCopy()
  {
    return mCopy;
  }
  

  /**
   * Clones this SimpleRepositoryItem
   */
  protected Object clone()
  {
    try {
      SimpleRepositoryItem	copy = (SimpleRepositoryItem) super.clone();
      // Marks the clone as a copy, which updateItem requires before it writes the item back.
      copy.mCopy = true;
      // give the copy its own meta info table
      if (( mMetaInfo != null ) && ( !(mMetaInfo.isEmpty())))
	{
	  Dictionary	metaInfoCopy;
	  metaInfoCopy = new UnsyncCaseInsensitiveHashtable();

	  Enumeration properties = mMetaInfo.keys();
	  while (properties.hasMoreElements()) {

	    Object propertyName = properties.nextElement();
	    Object propertyValue = mMetaInfo.get(propertyName);
	    metaInfoCopy.put(propertyName, propertyValue);
	  }
	  copy.mMetaInfo = metaInfoCopy;
	}
      else 
	  copy.mMetaInfo = null;

      return copy;
    }
    catch (CloneNotSupportedException ignore) {
      // should never happen
      throw new InternalError();
    }
    
  }

  /**
   * Returns String value for debugging identification of this repositoryItem
   */
  public String toString() 
  {
    return "RepositoryItem[" + getRepositoryId() + "]";
  }

  public int hashCode() 
  {
      // Items with the same id hash alike. Equals is still identity, so a copy and its original
      // remain distinct keys.
      if (mId != null) {
	  return mId.hashCode();
      } else {
	  return super.hashCode();
      }
  }

  /**
   * This always throws; context memberships are not available for this item.
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    // not implemented
	throw new UnsupportedOperationException("not implemented.");
  }
}
