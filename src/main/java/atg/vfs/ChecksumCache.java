package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <P>This is a cache for checksum data.</P>
 * 
 * <P>It can add and retrieve ChecksumCacheData objects for given keys.  These keys
 * are either absolute or relative paths for files in the filesystem.</P>
 * 
 * @see atg.vfs.ChecksumCacheData
 * 
 */
public class ChecksumCache
  {
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ChecksumCache.java#2 $$Change: 651448 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------

  /**
   * Data structure for checksum data lookup.
   **/
  Map mFilePathToChecksum = new HashMap();
  
  /**
   * Data structure for stale checksum data lookup.  Keeps track of all the
   * data that has been changed since the last save.
   **/
  Map mStaleData = new HashMap();

  /**
   * File where checksum data is stored.
   **/
  File mCacheFile = null;

  /**
   * Lock object for reading and writing to the file.
   **/
  Object mFileLock = new Object ();

  /**
   * Logger object for logging errors while saving/loading data.
   **/
  ApplicationLogging mLogger = null;

  /**
   * True if data has been loaded from the file, otherwise it has not been.
   * 
   * This is used to implement lazy loading.  Loading happens the first time
   * the cache is requested to look up or store a new value.
   **/
  boolean mValid = false;

  /**
   * Number of changes, either updates to the cache or new values added to the
   * cache, beyond which we should consider saving the current data to 
   * persistent storage (effectively write-behind).
   **/
  int mChangeThreshold = 10000;
  
  /**
   * Number of stale entries since the last save at which the cache
   * will attempt to save itself to file.
   **/
  int mStaleChangeThreshold = 100;

  /**
   * Number of changes made since the last save.
   **/
  int mCurrentNumChanges = 0;
  
  /**
   * String for separating components (checksum, file size, etc.) in output 
   * file.
   **/
  String mSeparator = ":";
  
  /**
   * Encoding for writing data to file.
   **/
  String mEncoding = "UTF-8";
  
  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  /**
   * @param pDataStore (REQUIRED) File which will act as a store for the cache's data.
   *                   This can be any file, but preferably one that is just used for
   *                   the cache and not for any other purpose.
   * @param pLogger (REQUIRED) If we encounter errors reading or writing data, this will
   *                log them.
   * @param pChangeThreshold Number of changes beyond
   *                         which we should consider committing pending changes to file.
   * @param pStaleChangeThreshold Number of stale entries since last write beyond 
   *                              which we should write to file.
   * @param pSeparator (OPTIONAL - non-null) String for separating elements on each line of the file (checksum, file size, etc.)  
   * @param pEncoding (OPTIONAL - non-null) String for encoding the data written to the file.
   **/
  public ChecksumCache(
                       File pDataStore,
                       ApplicationLogging pLogger,
                       int pChangeThreshold,
                       int pStaleChangeThreshold,
                       String pSeparator,
                       String pEncoding
                       )
    {
    // pLogger is not checked here. Every method calls it without a null test, so it must be
    // non-null.
    if (pDataStore == null)
      throw new IllegalArgumentException (
                                          VFSConstants.getStringResource ("CHECKSUM_CACHE_NO_FILE_SPECIFIED")
                                          );

    mCacheFile = pDataStore;
    mLogger = pLogger;
    
    mChangeThreshold = pChangeThreshold;
    mStaleChangeThreshold = pStaleChangeThreshold;
    
    // A null separator keeps ":" and a null encoding keeps "UTF-8". Both must match what was used
    // when the existing file was written, or its lines will not parse.
    if (pSeparator != null)
      mSeparator = pSeparator;
    
    if (pEncoding != null)
      mEncoding = pEncoding;
    
    // The file is loaded here, at construction. A missing file only logs a warning and leaves the
    // cache empty.
    if (!checkValid())
      {
      Object [] args = {mCacheFile.getAbsolutePath()};

      throw new IllegalArgumentException (
                                          MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_BAD_FILE_READ"),
                                                                args)
                                          );
      }
    }
  
  //--------------------------------------------------
  // public methods
  //--------------------------------------------------
  
  /**
   * @param pFilePath (REQUIRED) The path to the file.  This can be either absolute or
   *                  relative; the cache does NOT attempt to resolve this and so
   *                  relative paths may return multiple entries depending on what
   *                  they are being compared to.
   * @return null if the object is not found, otherwise the data is returned
   **/
  public ChecksumCacheData get (String pFilePath)
    {    
    // After purgeMemory has cleared mValid, the next lookup reloads the file first.
    checkValid ();
    
    if (mLogger.isLoggingDebug ())
      {
      if (mFilePathToChecksum.get (pFilePath) != null)
        mLogger.logDebug ("ChecksumCache: returning " + 
            ((ChecksumCacheData)mFilePathToChecksum.get (pFilePath)).toString () +
            " for file path " + pFilePath
            );
      else
        mLogger.logDebug ("ChecksumCache: returning null for file path " + pFilePath);
      }
  synchronized (this)
    {
    return (ChecksumCacheData)mFilePathToChecksum.get (pFilePath);
    }
  }

  /**
   * @param pFilePath (REQUIRED) The path to the file.  This can be either absolute or
   *                  relative; the cache does NOT attempt to resolve this and so
   *                  relative paths may return multiple entries depending on what
   *                  they are being compared to.
   * @param pData The data to be added to the cache for the given path
   **/
  public void put (String pFilePath, ChecksumCacheData pData)
    {
    checkValid ();

    if (mLogger.isLoggingDebug ())
      mLogger.logDebug ("CheksumCache: adding entry for path " + pFilePath + " and data " + pData.toString ());

    synchronized (this)
      {
      // Only the first differing value since the last save is kept as stale. A change to
      // lastModified alone does not count. Example: with size 10 and checksum 5 stored, a put of
      // size 10, checksum 5 and a new time adds no stale entry, while a put of size 12 records the
      // old data.
      ChecksumCacheData oldData = (ChecksumCacheData)mFilePathToChecksum.get (pFilePath);
      ChecksumCacheData staleData = (ChecksumCacheData)mStaleData.get (pFilePath);
      
      //  If this is a stale-cache invalidation, save it.
      if (staleData == null && oldData != null && !oldData.equalsExceptLastModified (pData))
        mStaleData.put (pFilePath, oldData);

      mFilePathToChecksum.put (pFilePath, pData);

      // If the data is back to its stale value, it is no longer stale.
      if (staleData != null && staleData.equalsExceptLastModified (pData))
        mStaleData.remove (pFilePath);

      // Every put counts as a change, even one that stores identical data. The save check below
      // runs outside the instance lock.
      ++mCurrentNumChanges;
      }

    // Save to file, if we've accumulated enough changes.
    if (checkForSave ())
      saveFromDataCall ();
    }

  /**
   * @param pFilePath (REQUIRED) The path to the file.  This can be either absolute or
   *                  relative; the cache does NOT attempt to resolve this and so
   *                  relative paths may return multiple entries depending on what
   *                  they are being compared to.
   **/
  public void invalidate (String pFilePath)
    {
    checkValid ();

    if (mLogger.isLoggingDebug ())
      mLogger.logDebug ("CheksumCache: invalidating for path " + pFilePath);

    synchronized (this)
      {
      ChecksumCacheData oldData = (ChecksumCacheData)mFilePathToChecksum.get (pFilePath);
      ChecksumCacheData staleData = (ChecksumCacheData)mStaleData.get (pFilePath);

      //  If this is a stale-cache invalidation, save it.
      if (staleData == null && oldData != null)
        mStaleData.put (pFilePath, oldData);

      mFilePathToChecksum.remove (pFilePath);

      ++mCurrentNumChanges;
      }

    // Save to file, if we've accumulated enough changes.
    if (checkForSave ())
      saveFromDataCall ();
    }

  /**
   * <p>Writes out the current data, and then flushes it from main memory.</p>
   * 
   * <p>This does NOT perform validation of the data.</p>
   **/
  public void purgeMemory ()
    {
    if (mLogger.isLoggingDebug ())
        mLogger.logDebug ("CheksumCache: purging from memory");

    Map data = null;

    synchronized (this)
      {
      // The map is swapped out under the lock, so the file write below holds only mFileLock while
      // new puts go to the fresh map.
      data = mFilePathToChecksum;

      mFilePathToChecksum = new HashMap ();
      mStaleData = new HashMap ();
      mCurrentNumChanges = 0;
      }

    // Save to file.
    saveToFile (data);

    // mValid is cleared after the write, so the next access reloads what was just written.
    mValid = false;
    }

  /**
   * <p>Save cache contents to file.</p>
   * 
   * <p>This can be used if, for whatever reason, you want to flush the contents
   * of the cache to the file right away.</p>
   **/
  public void save ()
    {
    Map data = null;

    synchronized (this)
      {
      data = mFilePathToChecksum;
      mStaleData = new HashMap ();
      mCurrentNumChanges = 0;
      }

    // Save to file.
    saveToFile (data);
    }

  // --------------------------------------------------
  // private or internal classes
  //--------------------------------------------------      

  /**
   * Checks that the data has been loaded.
   * 
   * @return true if the data has been loaded from the file, false otherwise
   **/
  boolean checkValid ()
    {
    // The file is loaded at most once until purgeMemory clears mValid.
    if (!mValid)
      loadFromFile (false);

    return mValid;
    }

  /**
   * Determines if we need to save data to the file.
   * 
   * @return true if we need to save data, false otherwise
   **/
  boolean checkForSave ()
    {
    // Either limit triggers a save. With the defaults that is 100 stale paths or 10000 changes
    // since the last save, whichever comes first.
    return (mStaleData.size () >= mStaleChangeThreshold ||
        mCurrentNumChanges >= mChangeThreshold);
    }

  /**
   * Tell the cache that it needs to try and save its data to the file.  This
   * will bring stale data up to date and wipe out the stale data structure;
   * in other words, after calling this the cache will be up to date with all
   * of the write-behind changes.
   **/
  void saveFromDataCall ()
    {
    Map data = null;

    synchronized (this)
      {
      mStaleData = new HashMap ();
      mCurrentNumChanges = 0;
      // A copy is written so the file I/O runs outside the instance lock while puts continue.
      data = new HashMap (mFilePathToChecksum);
      }

    // Save to file.
    saveToFile (data);
    }

  /**
   * <p>Loads checksums and file paths from the cache file.</p>
   * 
   * <p>This should be called only when the data structure has been checked
   * for validity and the cache file has been checked for readability (not writability!).</p>
   *
   * @param pForce If set to true, load from file even if already valid.
   **/
  void loadFromFile (boolean pForce)
    {
    // Lines are collected into a separate map so reading the file holds only mFileLock, not the
    // instance lock.
    Map output = new HashMap ();
    
   synchronized (mFileLock)
      { 
      // Do not attempt to load if we have already done so, unless forced.
      if (!pForce && mValid)
        return;
  
      if (mLogger.isLoggingDebug ())
        mLogger.logDebug ("ChecksumCache: loading data from file");
  
      // If the file doesn't exist yet, there's nothing to load.
      if (!mCacheFile.exists ())
        {
        if (mLogger.isLoggingWarning ())
          mLogger.logWarning (
                              VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_DOES_NOT_EXIST")
                              );
        }
      else
        {
        try
          {
          BufferedReader fileReader = null;
  
          try
            {
            fileReader = new BufferedReader 
                            (
                             new InputStreamReader (new FileInputStream (mCacheFile), mEncoding),
                             10000
                             );
            
            String line = fileReader.readLine ();
            // Example of the limits below: 51 bad lines before any good one stop the read. After
            // one good line, reading stops only at the 201st bad line.
            int successes = 0;
            int failures = 0;
            
            // Go until we reach the failure limit (unless there have been successes) or the hard failure limit.
            while (line != null && (failures <= 50 || successes != 0) && failures <= 200)
              {
              if (readFromLine (line, output))
                ++successes;
              else 
                ++failures;
              
              line = fileReader.readLine ();
              }
            
            // Note failure to load
            if ((failures > 50 && successes == 0) || failures > 200)
              if (mLogger.isLoggingError ())
                {
                Object [] args = {mCacheFile.getAbsolutePath ()};
    
                mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_BAD_FILE_READ"),
                                                        args
                                                        )
                                  );
                }
            }
          finally
            {
            try
              {
              // A failure to close is logged, not thrown.
              if (fileReader != null)
                fileReader.close ();
              }
            catch (IOException exc)
              {
              if (mLogger.isLoggingError ())
                {
                Object [] args = {mCacheFile.getAbsolutePath ()};
    
                mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_IOEXC"),
                                                        args),
                                  exc);
                }
              }
            }
          }
        catch (IOException exc)
          {
          if (mLogger.isLoggingError ())
            {
            Object [] args = {mCacheFile.getAbsolutePath ()};
  
            mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_IOEXC"),
                                                    args),
                              exc);
            }
          }
        }
      }
    
    if (mLogger.isLoggingDebug ())
      mLogger.logDebug ("ChecksumCache: loading data from file: loaded " + output.size () + " entries");

   // In-memory entries take precedence over file values for the same path. mValid becomes true
   // even when the file was missing or unreadable, so a failed load is not retried.
   synchronized (this)
     {
     // Merge the loaded data into the data already held in memory.
     output.putAll (mFilePathToChecksum);
     mFilePathToChecksum = output;
     mStaleData = new HashMap ();
     mValid = true;
     }
    }

  /**
   * <p>Saves checksums and file paths to the cache file.</p>
   * 
   * <p>This should be called only when the data structure has been checked
   * for validity and the cache file has been checked for writability.</p>
   *
   * @param pMap Data to persist
   **/
  void saveToFile (Map pMap)
    {
    synchronized (mFileLock)
      {
      if (mLogger.isLoggingDebug ())
        mLogger.logDebug ("ChecksumCache: saving data to file, " + pMap.size () + " entries");

      // Parent directories are created only for a new file, and only when the path has a parent.
      if (!mCacheFile.exists ())
        {
        File parentDir = mCacheFile.getParentFile ();
        if (parentDir != null)
          parentDir.mkdirs (); 
        }

      try
        {
        BufferedWriter fileWriter = null;

        try
          {
          // FileOutputStream truncates the file, so it is rewritten whole from pMap. Write errors
          // are logged, not thrown.
          fileWriter = new BufferedWriter 
                               (
                                new OutputStreamWriter (new FileOutputStream (mCacheFile), mEncoding),
                                10000
                                );

          Iterator iter = pMap.entrySet ().iterator ();
          
          while (iter.hasNext ())
            {
            Map.Entry entry = (Map.Entry)iter.next ();
            
            fileWriter.write (toLine ((String)entry.getKey (),
                                      (ChecksumCacheData)entry.getValue ()));
            fileWriter.write ('\n');
            }
          }
        finally
          {
          try
            {
            if (fileWriter != null)
              fileWriter.close ();
            }
          catch (IOException exc)
            {
            if (mLogger.isLoggingError ())
              {
              Object [] args = {mCacheFile.getAbsolutePath ()};

              mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_IOEXC"),
                                                      args),
                                exc);
              }
            }
          }
        }
      catch (IOException exc)
        {
        if (mLogger.isLoggingError ())
          {
          Object [] args = {mCacheFile.getAbsolutePath ()};

          mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_IOEXC"),
                                                  args),
                            exc);
          }
        }
      }
    }

  /**
   * <p>Reads data from given line, and if everything is read out correctly,
   * adds it to the given map.</p>
   * 
   * @return true if the read-out was successful, false otherwise
   **/
  boolean readFromLine (String pLine, Map pOutput)
    {
    if (pLine == null || pLine.trim ().length () == 0)
      return false;
    
    String line = pLine;
    
    try
      {
      // Checksum
      int lastSep = line.lastIndexOf (mSeparator);
      
      // Fields are split off from the right, so the path itself may contain the separator.
      // Example: "/a:b/f:1700:42:99" gives checksum 99, size 42, lastModified 1700 and path
      // "/a:b/f". A position of 0 would leave an empty prefix, so it is rejected too.
      if (lastSep <= 0)
        {
        logBadFormat (pLine);
        return false;
        }

      String checksumStr = line.substring (lastSep + mSeparator.length ());
      // Non-numeric text or surrounding spaces throw NumberFormatException, which is caught below
      // and counted as a bad line.
      long checksum = Long.valueOf (checksumStr).longValue ();
      line = line.substring (0, lastSep);
      // File size
      lastSep = line.lastIndexOf (mSeparator);

      if (lastSep <= 0)
        {
        logBadFormat (pLine);
        return false;
        }

      String sizeStr = line.substring (lastSep + mSeparator.length ());
      long size = Long.valueOf (sizeStr).longValue ();
      line = line.substring (0, lastSep);
      // Last modified
      lastSep = line.lastIndexOf (mSeparator);

      if (lastSep <= 0)
        {
        logBadFormat (pLine);
        return false;
        }

      String lastModStr = line.substring (lastSep + mSeparator.length ());
      long lastModified = Long.valueOf (lastModStr).longValue ();
      line = line.substring (0, lastSep);
      
      // A blank path is rejected even when all three numbers parsed.
      if (line.trim ().length () == 0)
        {
        logBadFormat (pLine);
        return false;
        }

      // Put in map, using line as key (file path)
      pOutput.put (line, new ChecksumCacheData (lastModified, size, checksum));
      
      return true;
      }
    catch (StringIndexOutOfBoundsException exc)
      {
      logBadFormat (pLine);
      
      if (mLogger.isLoggingError ())
        mLogger.logError (exc);
      }
    catch (NumberFormatException exc)
      {
      logBadFormat (pLine);
      
      if (mLogger.isLoggingError ())
        mLogger.logError (exc);
      }
    
    return false;
    }
  
  /**
   * Logs bad format message for given line.
   *
   * @param pLine The bad line
   **/
  void logBadFormat (String pLine)
    {
    if (mLogger.isLoggingError ())
      {
      Object [] args = {pLine};
      
      mLogger.logError (MessageFormat.format (VFSConstants.getStringResource ("CHECKSUM_CACHE_FILE_LINE_BAD_FORMAT"),
                                              args));
      }
    }
  
  /**
   * Converts input data into a line for the cache file.
   *
   * @param pFilePath The path to the file (relative or absolute).
   * @param pData The data corresponding to this path
   * @return single line for the cache file
   **/
  String toLine (String pFilePath, ChecksumCacheData pData)
    {
    // Writes path, lastModified, size and checksum in the order readFromLine takes them back from
    // the right, e.g. "/a/f:1700:42:99".
    StringBuffer sb = new StringBuffer (pFilePath);
    
    sb.append (mSeparator).append (pData.getLastModified ());
    sb.append (mSeparator).append (pData.getFileSize ());
    sb.append (mSeparator).append (pData.getChecksum ());
    
    return sb.toString ();
    }
  }
