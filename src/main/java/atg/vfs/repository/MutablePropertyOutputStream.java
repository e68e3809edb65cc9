package atg.vfs.repository;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.vfs.FileChecksum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * An OutputStream that writes the output to a Repository Item Property
 */
public class MutablePropertyOutputStream extends OutputStream {

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/MutablePropertyOutputStream.java#2 $$Change: 651448 $"; 

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  /**
   * ByteArrayOutputStream which receives the stream data until flush is called
   */
  private ByteArrayOutputStream mOutputStream;

  /**
   * MutableRepositoryItem which receives the output as a property value
   */
  private MutableRepositoryItem mItem;

  /**
   * The name of the repository item property to which we are writing the data
   */
  private String mContentPropertyName;
  
  /**
   * The type of the repository item property to which we are writing the data
   */
  private String mContentPropertyType;
  
  /**
   * The name of the repository item property to which we are writing the modtime of the file
   */
  private String mModtimePropertyName;

  /**
   * The type of the repository item property to which we are writing the modtime
   */
  private String mModtimePropertyType;

  /**
   * The name of the repository item property to which we are writing the length of the file
   */
  private String mLengthPropertyName;

  /**
   * The type of the repository item property to which we are writing the length of the file
   */
  private String mLengthPropertyType;
  
  /**
   * The name of the repository item property to which we are writing the checksum of the content of the file
   */
  private String mChecksumPropertyName;

  /**
   * The type of the repository item property to which we are writing the checksum of the content of the file
   */
  private String mChecksumPropertyType;
  
  /**
   * The virtual file being written
   */
  private RepositoryVirtualFile mFile;
  
  /**
   * FileOutputStream used for the file:bytes property if stored as a File
   */
  private FileOutputStream mFileOutputStream;
  
  /**
   * File for the file:bytes property if stored as a File
   */
  private File mOSFile;

  /**
   * Is the output stream flushed
   */
  private boolean mFlushed = false;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Construct the OutputStream from a MutableRepositoryItem, a property name,
   * a modified time property name, and a length property name
   *
   * @param pFile the virtual file being written
   * @param pItem the MutableRepositoryItem that will store the content
   * @param pContentPropertyName the name of the property to store the content
   * @param pContentPropertyType the type of the property to store the content
   * @param pModtimePropertyName the name of the property to store the modification time
   * @param pModtimePropertyType the type of the property to store the modification time
   * @param pLengthPropertyName the name of the property to store the file length
   * @param pLengthPropertyType the type of the property to store the file length
   * @param pChecksumPropertyName the name of the property to store the file checksum
   * @param pChecksumPropertyType the type of the property to store the file checksum
   */

  public MutablePropertyOutputStream( RepositoryVirtualFile pFile,
                                      MutableRepositoryItem pItem, 
                                      String pContentPropertyName,
                                      String pContentPropertyType, 
                                      String pModtimePropertyName,
                                      String pModtimePropertyType, 
                                      String pLengthPropertyName,
                                      String pLengthPropertyType,
                                      String pChecksumPropertyName,
                                      String pChecksumPropertyType)
  {
    mFile = pFile;
    mItem = pItem;
    mContentPropertyName = pContentPropertyName;
    mContentPropertyType = pContentPropertyType;
    mModtimePropertyName = pModtimePropertyName;
    mModtimePropertyType = pModtimePropertyType;
    mLengthPropertyName = pLengthPropertyName;
    mLengthPropertyType = pLengthPropertyType;
    mChecksumPropertyName = pChecksumPropertyName;
    mChecksumPropertyType = pChecksumPropertyType;
    // All written bytes collect in memory here; nothing reaches the item or the disk until flush.
    mOutputStream = new ByteArrayOutputStream();
  }

  //-------------------------------------
  // Member Methods
  //-------------------------------------

  @Override
  public void close()
    throws IOException
  {
    // Flushing first stores any buffered bytes before the file stream, which exists only for the
    // java.io.File type, is closed.
    try {
    flush();
    } finally {
    if("java.io.File".equals(mContentPropertyType))
       {
           if(mFileOutputStream != null)
               mFileOutputStream.close();
       }
    }
  }

  @Override
  public void flush()
    throws IOException
  {
    // If any of these is null, flush does nothing, and close then only closes a file stream if one
    // is open.
    if( mItem == null |
        mOutputStream == null |
        mContentPropertyName == null |
        mContentPropertyType == null )
      return;

    // nothing to do until more data has been written
    if(mFlushed)
      return;

    // content property is a byte array
    if("[B".equals(mContentPropertyType)) { 

      // "[B" is the JVM class name of byte[].
      MutableRepository repository;

      byte [] content = mOutputStream.toByteArray();
      boolean success = false;
      String itemDescriptorName;
      try {
        setModtimeAndLength();
        mItem.setPropertyValue( mContentPropertyName, content );
        repository = (MutableRepository) mItem.getRepository();
        // isAddItem marks an item not yet in the repository. The first successful flush adds it,
        // and the finally block clears the flag so later flushes update it. After a failed add the
        // flag stays set and the next flush adds again.
        if(mFile.isAddItem())
          {
          itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
          if(itemDescriptorName == null || itemDescriptorName.trim().length() == 0)
          {
          	// fall back to the file system's mutable item descriptor name
          	itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
          }

          repository.addItem(mItem);
          }
        else
          repository.updateItem(mItem);
        success = true;
      } catch ( RepositoryException e ) {
        e.printStackTrace();
        throw new IOException( MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY, 
                                                    mContentPropertyName, 
                                                    mItem.getItemDisplayName(), 
                                                    e.toString() ) );
      } 
      finally {            
        if(mFile.isAddItem() && success)
          mFile.setAddItem(false);
        // mFlushed is set even when storing failed, so a following flush or close does not retry
        // until more bytes are written.
        mFlushed = true;
      }
    }
    else if("java.io.File".equals(mContentPropertyType)) {
      
      MutableRepository repository;
      boolean success = false;
      String itemDescriptorName;
      try {
        
        if(mFileOutputStream == null)
          {
            // create the file
            mOSFile = (java.io.File)mItem.getPropertyValue( mContentPropertyName );
      
            File parentFile = mOSFile.getParentFile();

            if ((parentFile.exists()) ||
                (parentFile.mkdirs() == true)) {

              if ((mOSFile.exists()) ||
                  (mOSFile.createNewFile() == true)) {
                mFileOutputStream = new FileOutputStream(mOSFile);
              } else {
                throw new IOException(MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_FILE, 
                                                           mFile.getAbsolutePath()));
              }
            } else {
              throw new IOException(MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_PARENT_DIRS,
                                                         mFile.getAbsolutePath()));
            }
          }
    
        // write the accumulated output buffer to the file, from its start
        mFileOutputStream.getChannel().position(0);
        mOutputStream.writeTo(mFileOutputStream);
        // Bytes are written and flushed before setModtimeAndLength, so the last-modified time it
        // sets on the disk file is not replaced by this write.
        mFileOutputStream.flush();
        
        
        setModtimeAndLength();
        repository = (MutableRepository) mItem.getRepository();
        if(mFile.isAddItem())
          {

          itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
          if(itemDescriptorName == null || itemDescriptorName.trim().length() == 0)
          {
          	// fall back to the file system's mutable item descriptor name
          	itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
          }
          repository.addItem(mItem);
          }
        else
          repository.updateItem(mItem);
        
        success = true;
      } 
      catch ( RepositoryException e ) {
        throw new IOException( MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY,
                                                    mContentPropertyName,
                                                    mItem.getItemDisplayName(),
                                                    e.toString() ) );
      } catch ( RuntimeException e ) {
        // Runtime failures, such as a content property that holds no File or a File without a
        // parent, are reported as IOException like repository failures.
        throw new IOException( MessageFormat.format(RVFSConstants.RUNTIME_EXCEPTION_SETTING_PROPERTY,
                                                    mContentPropertyName,
                                                    mItem.getItemDisplayName(),
                                                    e.toString() ) );
      }      
      finally {    
            if(mFile.isAddItem() && success)
              mFile.setAddItem(false);
            mFlushed = true;
      }

    }
    else if("java.lang.String".equals(mContentPropertyType)) {
      byte [] content = mOutputStream.toByteArray();
      // Decoded with the platform default charset, so non-ASCII content depends on the JVM's
      // setting.
      String contentString = new String(content);
      boolean success = false;
      try {
        // Only this branch stores a checksum; it is computed over the raw bytes, before decoding.
        setModtimeAndLength();
        // update this file with the new information
        setChecksum(content);
        mItem.setPropertyValue( mContentPropertyName, contentString );
        MutableRepository repository = (MutableRepository) mItem.getRepository();
        if(mFile.isAddItem())
          {
          String itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
          if(itemDescriptorName == null || itemDescriptorName.trim().length() == 0)
          {
          	// fall back to the file system's mutable item descriptor name
          	itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
          }

          // Added under the item type from RepositoryVFSContext, or under the file system's
          // mutable item descriptor name when that context is null or blank.
          repository.addItem(mItem, itemDescriptorName);
          }
        else
          repository.updateItem(mItem);
        
        success = true;
      } catch ( RepositoryException e ) {
        throw new IOException( MessageFormat.format( RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY,
                                                     mContentPropertyName,
                                                     mItem.getItemDisplayName(),
                                                     e.toString() ) );
      }    
      finally {  
            if(mFile.isAddItem() && success)
              mFile.setAddItem(false);
            mFlushed = true;
      }
    } 
    else {
      // An unrecognized type throws on every flush and also makes close throw, since mFlushed is
      // not set here.
      throw new IOException( MessageFormat.format(RVFSConstants.INVALID_CONTENT_PROPERTY_TYPE, 
                                                  mContentPropertyName,
                                                  mContentPropertyType ) );
    }
    
  }


  /**
   * Writes the modtime and the length of the property
   * @exception RepositoryException if an error occurs while updating the repository item
   */
  protected void setModtimeAndLength() throws RepositoryException {
    // The same timestamp goes to the item and, for file content, to the disk file, so both agree.
    // Only "long", "date" and "timestamp" types set the property; any other type leaves it
    // unchanged.
    if(mModtimePropertyName != null && mModtimePropertyType != null) {
      // set the modtime property
      Object modtime = null;
      long currentTime = System.currentTimeMillis();
      
      if("long".equals(mModtimePropertyType))
        modtime = new Long(currentTime);
      else if("date".equals(mModtimePropertyType))
        modtime = new Date(currentTime);
      else if("timestamp".equals(mModtimePropertyType))
        modtime = new Timestamp(currentTime);
      if(modtime != null)
        mItem.setPropertyValue( mModtimePropertyName, modtime );
      if("java.io.File".equals(mContentPropertyType)) {
        if ( mOSFile != null ) {
          mOSFile.setLastModified( currentTime );
        }
      } 
    }
    if(mLengthPropertyName != null && mLengthPropertyType != null) {
      // set the length property
      Object length = null;
      // The length is everything written since this stream was created, e.g. writes of 100 and 50
      // bytes give 150, even across flushes. An unrecognized length type stores null.
      int currentSize = mOutputStream.size();
      if("long".equals(mLengthPropertyType))
        length = new Long(currentSize);
      else if("int".equals(mLengthPropertyType))
        length = new Integer(currentSize);
      mItem.setPropertyValue( mLengthPropertyName, length );
    }
  }
  
  /**
   * Calculates the checksum of the specified input and stores it in the repository item.
   * @param pContent Content for which a checksum must be calculated
   * @exception RepositoryException if an error occurs while updating the repository item
   */
  protected void setChecksum(byte[] pContent) throws RepositoryException {
    // The checksum is stored only when its property type is "long"; otherwise the property is left
    // unchanged.
    if(mChecksumPropertyName != null && "long".equals(mChecksumPropertyType)) {
      // calculate the checksum and store the value in the property
      mItem.setPropertyValue( mChecksumPropertyName, new Long(FileChecksum.calculateChecksum(pContent)));
    }
  }
  
  //-------------------------------------
  // Overridden Methods
  //-------------------------------------

  @Override
  public void write(byte[] pBytes) 
    throws IOException
  {
    // Delegates to the ranged write so mFlushed is cleared the same way.
    if(mOutputStream != null) write(pBytes,0,pBytes.length);
  }

  @Override
  public void write(byte[] pBytes, int pOffset, int pLength)
    throws IOException
  {
    // Any write clears mFlushed, so the next flush stores the content again.
    if(mFlushed)
      mFlushed = false;
    if(mOutputStream != null) mOutputStream.write(pBytes,pOffset,pLength);
  }

  @Override
  public void write(int pByte)
    throws IOException
  {
    if(mFlushed)
      mFlushed = false;
    if(mOutputStream != null) mOutputStream.write(pByte);
  }
  
}
