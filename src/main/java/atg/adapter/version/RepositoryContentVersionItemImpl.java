/*
 * Exposes a versioned repository item as content by forwarding the four content queries (keys,
 * stream, last-modified time, length) to the wrapped GSA version item. When no version item is
 * wrapped, each query returns an empty or zero value instead of failing. Unlike the folder path
 * accessors, these calls do not push mLine onto WorkingContext around the delegated read.
 */
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.DevelopmentLine;

import java.io.InputStream;

/**
 * Class used to represent a version item that is also a content repository item. This means that the same item can
 * be retrieved as a RepositoryItem and as a ContentRepositoryItem.
 * 
 */ 
public class RepositoryContentVersionItemImpl 
  extends RepositoryAbstractFolderVersionItem 
  implements ContentRepositoryItem 
{
  /** CVS Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryContentVersionItemImpl.java#2 $$Change: 651448 $"; 

  public RepositoryContentVersionItemImpl(String pRepositoryId, GSAItem pVersionItem, 
      VersionItemDescriptor pDescriptor, DevelopmentLine pLine) 
  {
    super(pRepositoryId, pVersionItem, pDescriptor, pLine);
  }

  /**
   * Builds the item from a raw GSA ID, passing pTrueDescriptor to the superclass unchanged.
   */
  public RepositoryContentVersionItemImpl(String pRawGSAId, 
                                          VersionItemDescriptor pDescriptor,
                                          DevelopmentLine pLine,
                                          boolean pTrueDescriptor)
  {
    super(pRawGSAId, pDescriptor, pLine, pTrueDescriptor);
  }
  
  public String [] getContentKeys() {
    GSAItem version = getVersionItem();
    // An empty array lets callers iterate the keys and simply find no content.
    if (version == null) return new String[0];
    return version.getContentKeys();
  }

  public InputStream getContentByKey(String pKey) throws RepositoryException {
    GSAItem version = getVersionItem();
    // Callers must check for a null stream before reading.
    if (version == null) return null;
    return version.getContentByKey(pKey);
  }

  public long getContentLastModified(String pKey) throws RepositoryException {
    GSAItem version = getVersionItem();
    // Zero means "no version item" here, so it cannot be told apart from a real zero timestamp.
    if (version == null) return 0;
    return version.getContentLastModified(pKey);
  }

  public long getContentLength(String pKey) throws RepositoryException {
    GSAItem version = getVersionItem();
    // A length of zero is returned for the same missing-version case.
    if (version == null) return 0;
    return version.getContentLength(pKey);
  }
}
