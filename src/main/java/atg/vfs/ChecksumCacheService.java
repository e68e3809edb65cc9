package atg.vfs;

import atg.nucleus.GenericService;

import java.io.File;

/**
 * <P>The ChecksumCacheService returns a ChecksumCache object which
 * stores the checksums of files.</P>
 *
 */
public class ChecksumCacheService extends GenericService
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ChecksumCacheService.java#2 $$Change: 651448 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------

  /**
   * Determines whether the checksum cache is enabled.
   **/
  private boolean mChecksumCacheEnabled = false;

  
  /**
   * Sets whether the checksum cache is enabled.
   **/
  public void setChecksumCacheEnabled (boolean pChecksumCacheEnabled)
    {
    mChecksumCacheEnabled = pChecksumCacheEnabled;
    }

  public boolean getChecksumCacheEnabled ()
    {
    return mChecksumCacheEnabled;
    }

  /**
   * A null encoding makes the cache fall back to UTF-8.
   */
  private String mChecksumCacheEncoding = null;

  /**
   * The encoding used by the checksum cache file.
   **/
  public void setChecksumCacheEncoding (String pChecksumCacheEncoding)
    {
    mChecksumCacheEncoding = pChecksumCacheEncoding;
    }

  public String getChecksumCacheEncoding ()
    {
    return mChecksumCacheEncoding;
    }

  /**
   * The file used to save the checksum data cache.
   **/
  private File mChecksumCacheDataFile = null;

  public void setChecksumCacheDataFile (File pChecksumCacheDataFile)
    {
    mChecksumCacheDataFile = pChecksumCacheDataFile;
    }

  public File getChecksumCacheDataFile ()
    {
    return mChecksumCacheDataFile;
    }

  /**
   * The string used to separate elements in the checksum data cache file.
   **/
  private String mChecksumCacheSeparatorString = ":";

  /**
   * Must match the separator used when the existing data file was written, or its lines fail to
   * parse on load.
   */
  public void setChecksumCacheSeparatorString (String pChecksumCacheSeparatorString)
    {
    mChecksumCacheSeparatorString = pChecksumCacheSeparatorString;
    }

  public String getChecksumCacheSeparatorString ()
    {
    return mChecksumCacheSeparatorString;
    }
  
  /**
   * The number of changes after which we should attempt to save the cache data.
   **/
  private int mChecksumCacheChangeThreshold = 10000;
  
  /**
   * This and the stale threshold are read only when the cache is created. Later changes do not
   * reach an existing cache.
   */
  public void setChecksumCacheChangeThreshold (int pChecksumCacheChangeThreshold)
    {
    mChecksumCacheChangeThreshold = pChecksumCacheChangeThreshold;
    }

  public int getChecksumCacheChangeThreshold ()
    {
    return mChecksumCacheChangeThreshold;
    }
  
  /**
   * The number of stale entries since last save after which we should attempt a save.
   **/
  private int mChecksumCacheStaleChangeThreshold = 100;
  
  public void setChecksumCacheStaleChangeThreshold (int pChecksumCacheStaleChangeThreshold)
    {
    mChecksumCacheStaleChangeThreshold = pChecksumCacheStaleChangeThreshold;
    }

  public int getChecksumCacheStaleChangeThreshold ()
    {
    return mChecksumCacheStaleChangeThreshold;
    }
  
  /**
   * This is the checksum cache.  It is created lazily by getChecksumCache().
   **/
  private volatile ChecksumCache mChecksumCache = null;

  /**
   * If the checksum cache is enabled and a data file is set, this returns
   * the ChecksumCache, creating it on first use.  Otherwise it returns null.
   **/
  public ChecksumCache getChecksumCache ()
    {
    // Once created, the cache is returned even if the enabled flag or data file changes
    // afterwards.
    if (this.mChecksumCache != null)
      return this.mChecksumCache;

    // While disabled or without a data file this returns null on every call, so callers must
    // handle null.
    if (getChecksumCacheEnabled () && getChecksumCacheDataFile () != null)
      {
      // Create a new instance of the cache; synchronized and re-checked
      // so that only one instance is created.
      synchronized (this)
        {
        // Checked again inside the lock so two threads cannot each build a cache and each load the
        // file.
        if (this.mChecksumCache == null)
          this.mChecksumCache = new ChecksumCache
                                      (
                                       getChecksumCacheDataFile (),
                                       this,
                                       getChecksumCacheChangeThreshold (),
                                       getChecksumCacheStaleChangeThreshold (),
                                       getChecksumCacheSeparatorString (),
                                       getChecksumCacheEncoding ()
                                       );
        
        return this.mChecksumCache;
        }
      }
    
    return null;
    }  
  }
