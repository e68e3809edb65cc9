package atg.service.filecache;

import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.nucleus.TimedOperationService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides a basic cache for frequently accessed files.
 * Whether a file is found in the cache or not
 * the operation is recorded as a handled request. 
 **/
public class FileCache extends TimedOperationService {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileCache.java#2 $$Change: 651448 $";

    //-------------------------------------
    class Key {
	public String mFileName, mEncoding;

	public Key() {}

	public Key(String pFileName, String pEncoding) {
	    mFileName = pFileName;
	    mEncoding = pEncoding;

	} // of constructor

	//---------------------------------------
	public int hashCode() {
	    // A null encoding contributes 0, which matches equals treating two nulls as equal.
	    // mFileName must be non-null.
	    return mFileName.hashCode() + 
		((mEncoding == null)? 0 : mEncoding.hashCode());

	} // of hashCode()

	//---------------------------------------
	public boolean equals(Object pVal) {
	    if (!(pVal instanceof Key)) return false;

	    Key k = (Key)pVal;

	    // The identity check is a shortcut. Otherwise names must be equal by value.
	    if (mFileName != k.mFileName && !mFileName.equals(k.mFileName))
		return false;

	    // Two null encodings match. A null and a non-null encoding never do.
	    if (mEncoding == k.mEncoding) return true;
	    if (mEncoding == null || k.mEncoding == null) return false;

	    return mEncoding.equals(k.mEncoding);

	} // of equals()

    } // of Key

    //-------------------------------------
    /**
     * Reusable key for table lookups and removals
     **/
    Key mKey = new Key();

    /**
     * Maximum cache size in bytes
     **/
    int mTotalSize = 100000;

    /**
     * Only cache the files that are smaller than 
     * mTotalSize * mOversizeThreshold
     **/
    float mOversizeThreshold = 0.5f;

    /**
     * Currently used size
     **/
    int mUsedSize = 0;

    /**
     * Cache statistics
     **/
    int mCacheHitCount = 0,
        mOversizeRequestCount = 0,
	mNotFoundRequestCount = 0;

    //-------------------------------------
    /**
     * Hash table for quick access of the files
     **/
    protected Dictionary mTable;

    //-------------------------------------
    /**
     * Pointer to the tail of the LRU list
     **/
    protected FileCacheEntry mLRU;

    /**
     * Pointer to the head of the LRU list
     **/
    protected FileCacheEntry mMRU;

    //---------------------------------------
    public FileData getFile(String pFileName)
    {
	return getFile(pFileName, null, 0, true);

    }   //of getFile()

    //---------------------------------------
    public FileData getFile(String pFileName, String pEncoding)
    {
	return getFile(pFileName, pEncoding, 0, true);

    }   //of getFile()

    //---------------------------------------

    /**
     * Gets a FileData object for the file in question. 
     * The object is taken from the cache (if it's there), or gets to
     * the cache (if there's enough room), or is returned uncached
     * if the file is oversized.
     **/
    public synchronized FileData
	getFile(String pFileName, String pEncoding,
		long pLastModified, boolean checkTime)
    {    
        long startTime = getRequestStartTime();

	try {
	    // Get the file from cache
	    mKey.mFileName = pFileName;
	    mKey.mEncoding = pEncoding;

	    // mKey is shared and mutated in place, which works only because this method is
	    // synchronized. Keys stored in mTable are always fresh Key objects.
	    FileCacheEntry entry = (FileCacheEntry) mTable.get(mKey);

	    // See whether we've found the file.
	    if (entry != null) {

		// When checkTime is false, a cached entry is returned without touching the filesystem.
		if (!checkTime || entry.isUpToDate()) {
		    // We've found a good entry in the cache
		    // Move it up in the LRU list (if it's not at the top
		    // already)
		    if (entry.mPrev != mMRU) {
			// mMRU is a sentinel head. An entry whose predecessor is mMRU is already the most
			// recent.
			entry.insertAfter(mMRU);
			
		    } // if
		    
		    mCacheHitCount++;
		    return entry;

		} else {
		    // The entry is stale, so it should be discarded
		    // and loaded from the file
		    mUsedSize -= entry.getSize();
		    // The size is released before unlinking. mKey still holds the requested name for the
		    // table removal below.
		    entry.remove();
		    mTable.remove(mKey);

		} // if
	    } // if

	    // The file is not in the cache
	    // See whether it's a file and whether we're able to read it
	    
	    FileEntry fentry = null;

	    File f = new File(pFileName);
	    
	    if (f.isFile() && f.canRead()) {
		// A nonzero pLastModified demands that exact timestamp. On a mismatch this returns null
		// without counting as not found.
		if (pLastModified != 0 && pLastModified != f.lastModified()) {
		    // The file is that of not the right vintage
		
		    return null;
		}

		fentry = new FileEntry(new File(pFileName));
	    }
		
	    if (fentry == null) {
		mNotFoundRequestCount++;
		
		// The requested file was not found or could not be read
		
		return null;
	    }
	    
	    // Now we know the file exists and can be read
	    
	    // If the file is on oversize return an uncached object
		
	    long length = fentry.getLength();
	    
	    // Uses the byte length of the file on disk. With the defaults, 100000 * 0.5 = 50000, so a
	    // 50000-byte file is served uncached and a 49999-byte file is cached.
	    if (length >= mTotalSize * mOversizeThreshold) {
			
		// The requested file is too large to be cached
		mOversizeRequestCount++;
		// Oversized files are never added to the table or charged to mUsedSize.
		return getOversizedFile(fentry, pEncoding);
		
	    } // if
	    
	    // Empty the LRU list to free some space
	    
	    while (length > getAvailableSize() && mLRU.mPrev != mMRU) {
			
		// Free up space
			
		FileCacheEntry lru = mLRU.mPrev;
			
		// Evicts from the tail, the entry just before the mLRU sentinel, until the file fits or
		// the list is empty.
		mUsedSize -= lru.getSize();
		lru.remove();
		
		// mKey is overwritten here and no longer names the requested file. The put below therefore
		// builds a new Key.
		mKey.mFileName = lru.mFileName;
		mKey.mEncoding = lru.mEncoding;
		
		mTable.remove(mKey);

	    } // while
		    
	    // Now we can load the file in the cache
	    entry = getCachedFile(pFileName, fentry, pEncoding);
	    
	    // getCachedFile returns null when reading fails. Nothing is added then, though entries may
	    // already have been evicted.
	    if (entry != null) {
		// Add the entry to cache's MRU

		mUsedSize += entry.getSize();
		
		// New entries go straight to the head as the most recently used.
		entry.insertAfter(mMRU);

		// A fresh key is required because mKey is mutated on every call.
		mTable.put(new Key(pFileName, pEncoding), entry);
		
	    } // if
	    
	    return entry;

	} finally
        {
            // Runs for every call, including hits, nulls and oversized files. The miss count is
            // derived as handled requests minus hits.
            notifyHandledRequest(startTime);
        } // finally

    } // of getFile()

    //---------------------------------------
    /**
     * Return a FileData object for a file.
     * The object handles its data
     * right from the file, rather than caching it,
     * so this is for oversized files.
     **/
    FileData getOversizedFile(FileEntry pEntry, String pEncoding) {
	try {
	    // A null or ISO-8859-1 encoding is served as raw bytes. Any other encoding is decoded to
	    // characters.
	    if (pEncoding == null || pEncoding.equals("ISO-8859-1")) {
		return new ByteFile(pEntry);
		
	    } // if

	    return new CharFile(pEntry, pEncoding);
	    
	} catch (IOException exc) {
	    return null;

	} // catch

    } // of getOversizedFile()
    
    //---------------------------------------
    // Caches the entry in memory and returns this
    //
    FileCacheEntry getCachedFile(String pFileName, FileEntry pEntry, String pEncoding)
    {
	try {
	    // The length here is below mTotalSize * mOversizeThreshold, which bounds the int cast.
	    int len = (int) pEntry.getLength();

	    if (pEncoding == null || pEncoding.equals("ISO-8859-1")) {
		byte[] buf = new byte[len];

		InputStream in = pEntry.getInputStream();

		// A read may return fewer bytes than asked, so this repeats until the buffer is full
		// or the stream ends, and the buffer is then cut to the bytes read.
		int numtoread = buf.length;
		for (; numtoread > 0; ) {
		    int num = in.read(buf, buf.length - numtoread, numtoread);

		    if (num == -1) break;

		    numtoread -= num;

		}  // for

		if (numtoread > 0)
		    buf = java.util.Arrays.copyOf(buf, buf.length - numtoread);

		return new ByteFileCacheEntry(pFileName, pEncoding, 
					      pEntry.getFile(), buf);
  
	    }  else {
		// The buffer is sized by the byte count, an upper bound on characters. The loop also stops
		// at end of stream, and the buffer is then cut to the characters read.
		char[] buf = new char[len];
		
		InputStream in = pEntry.getInputStream();

		Reader rin =  new InputStreamReader(in, pEncoding);

		int numtoread = buf.length;
		for (; numtoread > 0; ) {
		    int num = rin.read
			(buf, buf.length - numtoread, numtoread);

		    if (num == -1) break;

		    numtoread -= num;

		}  // for

		// only the characters read: fewer than the bytes for a multi-byte encoding
		if (numtoread > 0)
		    buf = java.util.Arrays.copyOf(buf, buf.length - numtoread);
			
		return new CharFileCacheEntry(pFileName, pEncoding, 
					  pEntry.getFile(), buf);
	    } // if

	} catch (IOException exc) {
	    return null;
	    
	} finally {
	    // The entry is closed on every path, including a failed read.
	    pEntry.close();

	} // finally
	
    } // of getCachedFile()

    //---------------------------------------
    void initializeCache() {
	// Two sentinel nodes bracket the LRU list. It is empty when mMRU.mNext is mLRU, and real
	// entries always lie between them.
	mTable = new Hashtable();

	mLRU = new FileCacheEntry();
	mMRU = new FileCacheEntry();
	mMRU.insertBefore(mLRU);

    } // of initializeCache()

    //---------------------------------------
    /**
     * Set the total amount of cache memory (in bytes)
     **/
    public void setTotalSize(int pTotalSize) {
	mTotalSize = pTotalSize;

    } // of setTotalSize()

    //---------------------------------------
    /**
     * Return the total amount of cache memory (in bytes)
     **/
    public int getTotalSize() {
	return mTotalSize;

    } // of getTotalSize()

    //---------------------------------------
    /**
     * Set the TotalSize oversize threshold. Only files that are
     * smaller than mTotalSize * mOversizeThreshold will be cached.
     * All other files should get read in on request
     **/
    public void setOversizeThreshold(float pOversizeThreshold) {
	mOversizeThreshold = pOversizeThreshold;

    } // of setOversizeThreshold()

    //---------------------------------------
    /**
     * Return the oversize threshold. Only files that are less
     * than mTotalSize * mOversizeThreshold will be cached.
     * All other files should get read in on request
     **/
    public float getOversizeThreshold() {
	return mOversizeThreshold;

    } // of getOversizeThreshold()

    //---------------------------------------
    /**
     * Get the current memory usage (in bytes)
     **/
    public int getUsedSize() {
	return mUsedSize;

    } // of getUsedSize()

    //---------------------------------------
    /**
     * Get the total available memory (in bytes)
     **/
    public int getAvailableSize() {
	// Goes negative if TotalSize is lowered below the used size. The eviction loop in getFile then
	// empties the list.
	return getTotalSize() - getUsedSize();

    } // of getAvailableSize()

    //---------------------------------------
    /**
     * Get the number of entries in the cache
     **/
    public int getEntriesCount() {
	return mTable.size();

    } // of getEntriesCount()


    //---------------------------------------
    /**
     * Get the number of "cache hits"
     **/
    public int getCacheHitCount() {
	return mCacheHitCount;

    } // of getCacheHitCount()

    //---------------------------------------
    /**
     * Get the number of "cache misses"
     **/
    public int getCacheMissCount() {
	// Oversized and not-found requests are counted as misses too.
	return getHandledRequestCount() - getCacheHitCount();

    } // of getCacheMissCount()

    //---------------------------------------
    /**
     * Get the "hit ratio"
     **/
    public float getCacheHitRatio() {
	// Avoids dividing by zero before any request has been handled.
	if (getHandledRequestCount() == 0) return 0f;

	return ((float)getCacheHitCount()) / getHandledRequestCount();

    } // of getCacheHitRatio()

    //---------------------------------------
    /**
     * Get the amount of requested oversized files
     **/
    public int getOversizeRequestCount() {
	return mOversizeRequestCount;

    } // of getOversizeRequestCount()

    //---------------------------------------
    /**
     * Get the amount of requested files that were not found
     **/
    public int getNotFoundRequestCount() {
	return mNotFoundRequestCount;

    } // of getNotFoundRequestCount()

    //---------------------------------------
    public void doStartService()
        throws ServiceException
    {
        // mTable and both sentinels exist only after start. getFile before then would dereference
        // null.
        initializeCache();
    }

    //---------------------------------------
    protected Servlet createAdminServlet()
    {
        class AdminServlet extends ServiceAdminServlet {
            public AdminServlet(Object pService) {
                super(pService, FileCache.this.getNucleus());
            }

            protected void printAdmin(HttpServletRequest pRequest,
                                      HttpServletResponse pResponse,
                                      ServletOutputStream pOut)
                throws ServletException, IOException
            {
                pOut.println("<h2>Files in the Cache (from MRU to LRU)</h2>");
                pOut.println("<table border>");
                pOut.println("<tr><th>File</th><th>Encoding</th><th>Size</th></tr>");
                // Walks from the entry after the mMRU sentinel to the mLRU sentinel, excluding
                // both sentinels.
                for (FileCacheEntry e = mMRU.mNext; e != mLRU; e = e.mNext) {
                    pOut.print("<tr><td>");
                    pOut.print(e.mFileName);
                    pOut.print("</td><td>");

		    if (e.mEncoding == null)
			pOut.print("none");
		    else
			pOut.print(e.mEncoding);

                    pOut.print("</td><td>");
                    // Shows the size charged to the cache, so character entries appear at twice
                    // their length.
                    pOut.print(e.mSize);
                    pOut.println("</td></tr>");
                }
                pOut.println("</table>");
            }
        }
        return new AdminServlet(this);
    }

    //---------------------------------------
} // of FileCache
