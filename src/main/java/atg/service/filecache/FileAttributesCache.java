package atg.service.filecache;

import atg.core.cache.LRULLElement;
import atg.core.cache.TimelyLRUCache;
import atg.core.exception.ItemNotFoundException;

import java.io.File;

/**
 * A cache used to cache the results of some basic file operations 
 * to reduce I/O thru the file system.
 **/
public class FileAttributesCache extends TimelyLRUCache {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileAttributesCache.java#2 $$Change: 651448 $";

    //---------------------------------------
    /**
     * Redefinition to avoid storing null objects.
     */
    synchronized protected LRULLElement addToCache(Object iKey, Object iValue) {
	// miss returns null for paths that do not exist. Refusing nulls keeps those out, so each such
	// lookup checks the filesystem again.
	if (iValue == null) return null;
	return super.addToCache(iKey, iValue);
    } // of addToCache()

    //---------------------------------------
    /**
     * Overriding method in LRUCache
     */
    protected LRULLElement createCacheElement(Object iKey, Object iValue) {
	// Values are already FileAttributes elements, so they are linked into the list directly
	// without wrapping.
	return (LRULLElement) iValue;

    } // of createCacheElement()

    //---------------------------------------
    /**
     * Overriding method in TimelyLRUCache
     */
    protected boolean isExpiredValueStillGood(Object iValue) {
	FileAttributes attrs = (FileAttributes)iValue;
	// Once the time limit has passed, the entry is kept only while the file's current timestamp
	// equals the recorded one.
	if (attrs.getFile().lastModified() == attrs.getLastModified())
	    return true;

	return false;

    } // of isExpiredValueStillGood()

    //---------------------------------------
    /**
     * Overrides TimelyCache.miss() to create 
     * FileAttributes object based on the 
     * path.
     */
    public Object miss(Object pPath) {
	String strPath = (String)pPath;

	File file = new File(strPath);

	// Missing paths yield null rather than an attributes object with all flags false.
	if (!file.exists()) return null;

	return new FileAttributes(file);

    } // of miss()

    //---------------------------------------
    public FileAttributes getFileAttributes(String pPath) {
	return getFileAttributes(pPath, false);

    } // of getFileAttributes()

    //---------------------------------------
    public FileAttributes getFileAttributes(String pPath, boolean pCacheNonExistent) {
        try {
	    FileAttributes attrs = (FileAttributes) get(pPath);

	    // With pCacheNonExistent, a missing path is stored with all flags false and timestamp 0.
	    // Later lookups then skip the filesystem until the entry is dropped.
	    if (attrs == null && pCacheNonExistent) {
		attrs = new FileAttributes(new File(pPath));
		addToCache(pPath, attrs);

	    } // if

	    return attrs;

	} catch (ItemNotFoundException infe) {
	    // A lookup failure is reported the same way as a file that does not exist.
	    return null;

	} // catch

    } // of getFileAttributes()

    //---------------------------------------
} // of FileAttributesCache
