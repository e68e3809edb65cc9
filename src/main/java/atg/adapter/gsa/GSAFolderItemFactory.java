package atg.adapter.gsa;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.pagecompile.PageEncodingTyper;
import atg.xml.service.XMLDeclaration;
import atg.xml.service.XMLDeclarationParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts a file on disk to a GSAItem. Subclasses of this class have an opportunity to
 * customize the creation of an item.
 */
public abstract class GSAFolderItemFactory
  extends GenericService 
{

  /** Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAFolderItemFactory.java#2 $$Change: 651448 $";



  //-------------------------------------
  // properties

  // a handle on the item descriptor
  GSAItemDescriptor mItemDescriptor;
  GSAItemDescriptor getItemDescriptor()
  { return mItemDescriptor; }

  // the root directory on disk. this can be null
  File mRoot;
  File getRootDirectory()
  { return mRoot; }

  // a handle to the encoding typer (if enabled)
  PageEncodingTyper mEncodingTyper;
  public PageEncodingTyper getEncodingTyper() { return mEncodingTyper; }


  //-------------------------------------
  /**
   * Create a content item factory
   **/
  public GSAFolderItemFactory(GSAItemDescriptor pItemDescriptor)
  {
    // Without a typer, the text encoding comes only from the file's XML declaration.
    mItemDescriptor = pItemDescriptor;
  }

  //-------------------------------------
  /**
   * Create a content item factory
   **/
  public GSAFolderItemFactory(GSAItemDescriptor pItemDescriptor, PageEncodingTyper pTyper)
  {
    mItemDescriptor = pItemDescriptor;
    mEncodingTyper = pTyper;
  }


  //-------------------------------------
  /**
   * Create a new GSAItem from a file.
   * @param pFile the file on disk to turn into a RepositoryItem
   * @param pParent the root directory that item paths are computed relative to
   * @param pParentFolderId the id of the (already existing) parent folder that this item is a
   *                        member of
   **/
  public GSAItem create(File pFile, File pParent, GSAId pParentFolderId) throws IOException, RepositoryException
  {
    GSARepository repository = (GSARepository)mItemDescriptor.getRepository();

    if (repository == null)
      throw new RepositoryException("no repository configured for item descriptor");

    GSAItem item = null;

    // When ids are paths, the item id is the path relative to pParent. A null path, from a null
    // root or a file outside it, is rejected.
    if (mItemDescriptor.getUseIdForPath()) {
      String relativePath = computeGSARootRelativePath(pParent, pFile);
      
      if (relativePath == null) {
        throw new RepositoryException("cannot compute path of "
                                      + pFile.getAbsolutePath()
                                      + " relative to root, "
                                      + pParent.getAbsolutePath()
                                      + ". Configuration error?");
      }

      item = (GSAItem)repository.createItem(relativePath, mItemDescriptor.getItemDescriptorName());

    } else {
      item = (GSAItem)repository.createItem(mItemDescriptor.getItemDescriptorName());
    }

    //Establish folder relationship.
    RepositoryPropertyDescriptor folderIdProperty = mItemDescriptor.getFolderIdProperty();

    //If folder property is of repository item type, look up the folder item and set it.
    //Otherwise, only the id is set.
    if (folderIdProperty.getPropertyItemDescriptor() != null
        && pParentFolderId != null) {
      RepositoryItemDescriptor fid = folderIdProperty.getPropertyItemDescriptor();
      RepositoryItem parentItem = fid.getRepository().getItem(pParentFolderId.toString(),
                                                              fid.getItemDescriptorName());
      //Set folder item.
      item.setPropertyValue(folderIdProperty, parentItem);

    } else {
      item.setPropertyValue(folderIdProperty, pParentFolderId);
    }

    // try to set up the content name property if it was
    // declared in the item descriptor
    RepositoryPropertyDescriptor contentNameProperty =
      mItemDescriptor.getContentNameProperty();
      
    if (contentNameProperty != null) {
      // set the property name
      String name = pFile.getName();
      item.setPropertyValue(contentNameProperty, name);
    }
    
    // try to set up the content path property if it was
    // declared in the item descriptor
    RepositoryPropertyDescriptor contentPathProperty =
      mItemDescriptor.getContentPathProperty();

    if (contentPathProperty != null) {
      // This is null when the file lies outside pParent or pParent is null. The property is then
      // set to null.
      String relativePath = computeGSARootRelativePath(pParent, pFile);
      item.setPropertyValue(contentPathProperty, relativePath);
    }


    // try to set up the last-modified stamp property if it was
    // declared in the item descriptor
    RepositoryPropertyDescriptor lastModProperty =
      mItemDescriptor.getLastModifiedProperty();

    if (lastModProperty != null) {
      long lastmodMS = pFile.lastModified();
      // Only Timestamp or Long property types get a value. For any other type the property is left
      // unset.
      Object lastmod = lastModForPropertyType(lastModProperty, pFile);

      if (lastmod != null) {
        item.setPropertyValue(lastModProperty, lastmod);
      }
    }
    
    // Content is loaded last, after the id, folder, name, path and timestamp have been set.
    loadContent(pFile, item);
    
    return item;
  }

  //-------------------------------------
  public void loadContent(File pFile, GSAItem pItem) throws IOException
  {
    //Try to set up first content property if it is present.
    RepositoryPropertyDescriptor contentProperty = mItemDescriptor.getContentProperty();

    // A String property gets the decoded text. Any array type gets the raw bytes. Other types
    // leave the property unset.
    if (contentProperty != null) {
      Class type = contentProperty.getPropertyType();
      if (type == String.class) {
        String buffer = fileToString(pFile, pItem);
        pItem.setPropertyValue(contentProperty, buffer);
        
        //Else if array of any type, treat as LOB.
      } else if (type.isArray()) {
        byte[] buffer = fileToBytes(pFile);
        pItem.setPropertyValue(contentProperty, buffer);
      }
    }
  }


  //-------------------------------------
  // the item on the file system was turned into a RepositoryItem.
  // build a relative path from the GSARoot
  String computeGSARootRelativePath(File pRoot, File pChild)
  {
    if (pRoot == null || pChild == null)
      return null;

    String rootPath = pRoot.getAbsolutePath();
    String childPath = pChild.getAbsolutePath();

    // Prefix match on absolute paths. Example with separator "/": root /data/gsa and child
    // /data/gsa/docs/a.xml give "/docs/a.xml". A child equal to the root gives "/".
    if (childPath.equals(rootPath)
        || childPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
      String relativePath = childPath.substring(rootPath.length());
      if ("".equals(relativePath))
        relativePath = File.separator;

      GSARepository repository = (GSARepository)mItemDescriptor.getRepository();
      String pathSeparator = repository.getPathSeparator();
      // File separators become the repository separator, so on Windows "\docs\a.xml" becomes
      // "/docs/a.xml".
      relativePath = StringUtils.replace(relativePath, File.separator, pathSeparator);
      if (!relativePath.startsWith(pathSeparator))
        return pathSeparator + relativePath;
      else
        return relativePath;
        
    } else {
      return null;
    }
  }

  //-------------------------------------
  Object lastModForPropertyType(RepositoryPropertyDescriptor pPropertyDescriptor, File pFile)
  {

    Class type = pPropertyDescriptor.getPropertyType();
    
    if (type == null)
      return null;

    // File.lastModified returns 0 for a file that does not exist, which yields the epoch rather
    // than null.
    long milliseconds = pFile.lastModified();

    if (type == Timestamp.class) {
      // on an item
      Date date = new Date(milliseconds);
      Timestamp timestamp = new Timestamp(date.getTime());
      return timestamp;
    } else if (type == Long.class) {
      // on an item
      return ((java.lang.Long)milliseconds).longValue();
    } else {
      return null;
    }
  }

  //-------------------------------------
  long lastModLongFromObject(Object pTimestampObject)
  {
    // pTimestampObject could be Timestamp or Long
    if (pTimestampObject instanceof Timestamp) {
      // Accepts the two forms lastModForPropertyType produces. Anything else, including null, maps
      // to 0.
      Timestamp ts = (Timestamp)pTimestampObject;
      return ts.getTime();
      
    } else if (pTimestampObject instanceof Long) {
      java.lang.Long ts = (java.lang.Long)pTimestampObject;
      return ts.longValue();

    } else {
      return 0;
    }
  }

  /**
   * @param pFile
   * @return encoding as specified in the XML Declaration or null 
   * if no XML declaration
   */
  private String parseXMLEncoding(File pFile){
    InputStream inputStream = null;
    BufferedInputStream bufferedStream = null;
    String encoding = null; 
    // Any failure, including a missing declaration, leaves encoding null, so the caller falls back
    // to the platform default charset.
    try {
      bufferedStream = new BufferedInputStream
        (new FileInputStream(pFile));
      XMLDeclarationParser encodingParser = new XMLDeclarationParser();
      XMLDeclaration declaration = encodingParser.
      parseXMLDeclaration(bufferedStream);
      encoding = declaration.getXMLEncoding();
    } catch(Exception e) { 
      // do nothing.  Just return default encoding
    } finally {
      try {
        if (bufferedStream != null)
          bufferedStream.close();
      } catch (IOException ioe) {}
    }
    return encoding;
  }

  //-------------------------------------
  // go off and do the file IO necessary to get the contents of the file into a String
  String fileToString(File pFile, GSAItem pItem)
    throws FileNotFoundException, SecurityException, IOException
  {
    BufferedReader br = null;
    StringBuffer buf = null;
    String encoding = null; 
    try {

      // A configured encoding typer takes precedence over the file's XML declaration and is keyed
      // by the item's repository id.
      if (getEncodingTyper() != null){
        //Get encoding type and read file with encoding
        encoding = getEncodingTyper().getEncodingType(pItem.getRepositoryId());  
      }
      else {
        // parse encoding from "<?xml version="1.0" encoding="encoding"?>"
        encoding = parseXMLEncoding(pFile);
      }

      FileInputStream fis = new FileInputStream(pFile);

      InputStreamReader isr = null; 
      // With no encoding known, the platform default charset is used. An unknown encoding name
      // fails with an IOException.
      if (encoding == null){
        isr = new InputStreamReader(fis);
      }
      else{
        try {
          isr = new InputStreamReader(fis, encoding);
        } catch (IOException e) {
          fis.close();
          throw e;
        }
      }

      br = new BufferedReader(isr, 2048);

      //No file length information, so grow dynamically.
      buf = new StringBuffer();
      char[] block = new char[2048];
      int read = 0;
      int charsRead = 0;

      // Reads until end of stream. The buffer is grown as needed because the length is not known
      // in advance.
      while ((read = br.read(block)) > 0) {
        buf.append(block, 0, read);
        charsRead += read;
      }
    } finally {
        if (br != null)
          br.close();
    }

    return buf.toString();

  }

  //-------------------------------------
  byte[] fileToBytes(File pFile)
    throws FileNotFoundException, SecurityException, IOException
  {
    FileInputStream fis = null;
    byte[] b = null;

    try {
      fis = new FileInputStream(pFile);
      b = new byte[fis.available()];
      fis.read(b);
    } finally {
      if (fis != null)
        fis.close();
    }
      return b;

  }

  //-------------------------------------
  void p(String msg)
  {
    System.out.println("ContentItemFactory: " + msg);
  }

  //-------------------------------------
  // human-readable print method
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append(getClass().getName());
    buf.append(" [itemDescriptor: ");
    buf.append(mItemDescriptor.getItemDescriptorName());
    buf.append(']');
    
    return buf.toString();
  }

  

}
