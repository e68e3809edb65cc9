package atg.adapter.html;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * The data store of an HTML repository: each HTML file is an item whose
 * properties are the file's meta tags, read and written by the parser.
 */
public class HTMLMetaDataStore extends IndexedContent implements MutableMetaDataStore
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/HTMLMetaDataStore.java#2 $$Change: 651448 $";

  HTMLMetaTagParser mParser;

  /** the parser reading and writing the meta tags */
  public HTMLMetaTagParser getParser() {
    if (mParser == null)
      mParser = new HTMLMetaTagParser();
    return mParser;
  }
  public void setParser(HTMLMetaTagParser pParser) { mParser = pParser; }

  //-------------------------------------
  protected void loadMetaData(File pFile, SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    getParser().readMetaData(pFile, pItem, pDescriptor);
  }

  //-------------------------------------
  // MutableMetaDataStore
  //-------------------------------------

  public SimpleRepositoryItem createItemForStore(String pId) throws RepositoryException {
    SimpleRepositoryItem item = new SimpleRepositoryItem(pId, fileForId(pId));
    item.mTransient = true;
    return item;
  }

  public SimpleRepositoryItem addItemToStore(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    File file = fileForId(pItem.getRepositoryId());
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    // a new file starts empty: writeMetaData parses it as the template, then writes the item's tags;
    // an item it refuses leaves no file behind
    boolean created;
    try { created = file.createNewFile(); }
    catch (IOException exc) { throw new RepositoryException(exc.toString(), exc); }
    try { getParser().writeMetaData(file, pItem, pDescriptor, pDescriptor.getPropertyDescriptors()); }
    catch (RepositoryException exc) { if (created) file.delete(); throw exc; }
    pItem.mTransient = false;
    return pItem;
  }

  public void updateMetaData(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    getParser().writeMetaData(fileForId(pItem.getRepositoryId()), pItem, pDescriptor,
                              pDescriptor.getPropertyDescriptors());
  }

  public void removeItemFromStore(String pId) throws RepositoryException {
    File file = fileForId(pId);
    if (file.exists() && !file.delete())
      throw new RepositoryException("cannot delete " + file);
    if (mRepository != null && mRepository.getContentIndex() != null)
      mRepository.getContentIndex().removeItem(pId);
  }
}
