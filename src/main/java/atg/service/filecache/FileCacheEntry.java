/*
 * Base cache entry: records a file's name, encoding, size and modification time, and links into
 * FileCache's doubly linked LRU list through mPrev and mNext. FileCache moves hits after its MRU
 * sentinel and evicts from before its LRU sentinel, both made with the empty constructor, while
 * subclasses hold the data.
 */
package atg.service.filecache;

import java.io.File;

class FileCacheEntry implements FileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileCacheEntry.java#2 $$Change: 651448 $";

    //-------------------------------------
    String mFileName,
	   mEncoding;
    File mFile;
    long mLastModified;
    /**
     * Bytes counted against FileCache's total, as given by the subclass.
     */
    int mSize;

    FileCacheEntry mNext, mPrev;

    //---------------------------------------
    public FileCacheEntry() {

    } // of FileCacheEntry()

    //---------------------------------------
    public FileCacheEntry(String pFileName,
			  String pEncoding,
			  File pFile,
			  int pSize)

    {
	mFileName = pFileName;
	mEncoding = pEncoding;
	mFile = pFile;
	// Captured once; isUpToDate later compares against it to detect a changed file.
	mLastModified = mFile.lastModified();

        mSize = pSize;

    } // of constructor()

    //---------------------------------------
    public long getLastModified()
    {
        return mLastModified;

    } // of getLastModified()         
 
    //---------------------------------------
    /**
     * Returns size of the file in bytes
     **/
   public int getSize()
    {
        return mSize;
        
    } // of getSize()
 
    //---------------------------------------
    public boolean isUpToDate() {
	// A deleted file or any change in modification time makes the entry stale.
	return (mFile.exists() && mFile.lastModified() == mLastModified);

    } // of isUpToDate()

    // The references are there for doubly linked list manipulation

    //---------------------------------------
    public void remove() {
	// Joins the neighbours to each other; on an unlinked entry this only clears the links.
	if (mNext != null) mNext.mPrev = mPrev;
	if (mPrev != null) mPrev.mNext = mNext;
	mNext = null;
	mPrev = null;

    } // of remove()

    //---------------------------------------
    public void insertBefore(FileCacheEntry pEntry) {
	// Unlinks first so an entry already in the list is moved, not linked twice.
	remove();
	mPrev = pEntry.mPrev;
	mNext = pEntry;
	if (mPrev != null) mPrev.mNext = this;
	if (mNext != null) mNext.mPrev = this;

    } // of insertBefore()

    //---------------------------------------
    public void insertAfter(FileCacheEntry pEntry) {
	remove();
	mPrev = pEntry;
	mNext = pEntry.mNext;
	if (mPrev != null) mPrev.mNext = this;
	if (mNext != null) mNext.mPrev = this;

    } // of insertAfter()

    //---------------------------------------
    /**
     * Required by FileData
     **/
    public void close()
    {
			

    } // of close()


    //---------------------------------------
} // of FileCacheEntry
