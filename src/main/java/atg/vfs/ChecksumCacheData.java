package atg.vfs;

/**
 * <P>Class for storing checksum data for a given path to the file system.</P>
 * 
 * @see atg.vfs.ChecksumCache
 * 
 */
public class ChecksumCacheData
  {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ChecksumCacheData.java#2 $$Change: 651448 $";

  /**
   * Basic constructor
   * @param pLastModified Last modification time for the file that the data represents
   * @param pFileSize Size of the file that the data represents
   * @param pChecksum Checksum for the file that the data represents
   **/
  public ChecksumCacheData (long pLastModified, long pFileSize, long pChecksum)
    {
    mLastModified = pLastModified;
    mFileSize = pFileSize;
    mChecksum = pChecksum;
    }
  
  /**
   * Last modification time for the file.
   **/
  long mLastModified = 0;
  
  public long getLastModified ()
    {
    return mLastModified;
    }
  
  /**
   * Size of the file.
   **/
  long mFileSize = 0;
  
  public long getFileSize ()
    {
    return mFileSize;
    }
  
  /**
   * Checksum for the file.
   **/
  long mChecksum = 0;
  
  public long getChecksum ()
    {
    return mChecksum;
    }
  
  public boolean equals (Object pOther)
    {
    // isAssignableFrom lets a subclass instance equal a base instance with the same three fields.
    if (pOther == null || !ChecksumCacheData.class.isAssignableFrom (pOther.getClass ()))
      return false;
    
    ChecksumCacheData data = (ChecksumCacheData)pOther;
    
    return (mLastModified == data.getLastModified () &&
        mFileSize == data.getFileSize () &&
        mChecksum == data.getChecksum ());
    }
  
  /**
   * <P>Compares this to other data, not to include last modified.<P>
   * 
   * @param pData Data to be compared to this one
   **/
  public boolean equalsExceptLastModified (ChecksumCacheData pData)
    {
    // ChecksumCache uses this to decide staleness, so a file whose only change is its modification
    // time is not treated as changed.
    return (
      mFileSize == pData.getFileSize () &&
      mChecksum == pData.getChecksum ()
    );
    }
  
  public String toString ()
    {
    return "ChecksumCacheData[lastModified=" + mLastModified +
    ",fileSize=" + mFileSize + ",checksum=" + mChecksum + "]";
    }
  }
