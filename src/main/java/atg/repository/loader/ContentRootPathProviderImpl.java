package atg.repository.loader;

import atg.repository.content.ContentRootPathProvider;

import java.io.File;
import java.io.IOException;

/**
 * An implementation of the {@code ContentRootPathProvider} interface.
 */

public class ContentRootPathProviderImpl implements ContentRootPathProvider
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ContentRootPathProviderImpl.java#2 $$Change: 651448 $";

  String mContentRootPath;
  File mContentRootFolder;
  
  /**
   * Gets the canonical path of the content backing store's home folder.
   */
  public String getContentRootPath() { return mContentRootPath; }
  
  /**
   * Gets the value of the content root folder.
   */
  public File getContentRootFolder() { return mContentRootFolder; }  
  
  /**
   * Sets the value of the content backing store's home folder.
   * 
   * @param pContentRootFolder - content root path as a File property value.
   */
  public void setContentRootFolder(File pContentRootFolder) {

    // A null folder is rejected before any field changes.
    if (pContentRootFolder == null) {
      throw new IllegalArgumentException("The content root folder property cannot be null.");
    }

    mContentRootFolder = pContentRootFolder;

    // set the content root path property from the File instance
    try {
      // The canonical form resolves relative segments and symbolic links. If this throws,
      // mContentRootFolder already holds the new folder while mContentRootPath keeps its earlier
      // value.
      mContentRootPath = mContentRootFolder.getCanonicalPath();
    }
    catch (IOException ioe) {
	    throw new IllegalArgumentException("Could not set content root folder property: " 
                                         + ioe.getMessage());
    }    
  }
  
}
