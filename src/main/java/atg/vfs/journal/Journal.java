package atg.vfs.journal;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

//--------------------------------------------------------------------------------------------------
/**
 * A journal of virtual file system operations in a local file system.
 * All operations are recorded to the journal in a sequential, checksummed log file structure.
 * In combination with a LocalFileSystem, the Journal can be configured to maintain a duplicate
 * of a virtual file system.
 *
 */

public final
class Journal 
  implements ResourceConstants, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/Journal.java#2 $$Change: 651448 $";

  /**
   * Changing this value makes previously serialized Journal instances unreadable.
   */
  static final long serialVersionUID = 8090531814838176270L;

  //------------------------------------------------------------------------------------------------

  public static final String INDEX_FILE_NAME = "journal.idx";
  public static final String DATA_DIRECTORY_NAME = "files";

  //------------------------------------------------------------------------------------------------

  /**
   * Creates a Journal instance in the given directory.
   *
   * @param pDirectory the directory in which the journal log file resides.
   */

  public Journal (File pDirectory)
  {
    this(pDirectory, false);
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Creates a Journal instance in the given directory with the specified datat/file setting.
   *
   * @param pDirectory the directory in which the journal log file resides.
   * @param pJournalFileContent specifies whether to journal all file contents as well
   * as recording all operation.
   */

  public Journal (File pDirectory,
		  boolean pJournalFileContent)
  {
    super();

    mDirectory = pDirectory;

    // -- Set up journal index file.

    mIndexFileHandle = new File(pDirectory, INDEX_FILE_NAME);

    // -- If 'journalfileContent' is true, then make a VFS in the 'files' subdir

    if (pJournalFileContent) {
      File dataDirectory = new File(pDirectory, DATA_DIRECTORY_NAME);
      // Mirrors file contents in the 'files' subdirectory. When this stays null, every mirror step
      // below is skipped.
      mData = new LocalFileSystem(dataDirectory);
    } else {
      mData = null;
    }
  }

  //------------------------------------------------------------------------------------------------
  
  private File mIndexFileHandle = null;
  /**
   * Non-null exactly while the journal is open. isOpen and EntryIterator.hasNext test it.
   */
  transient RandomAccessFile mIndexFile = null;

  // -- -- Use a CRC32 checksum value to discover errors in the index file.

  private transient Checksum mCheckSum = null;
  /**
   * Checksum as read from the header. It is held only until validate compares it, and is -1 before
   * any header has been read.
   */
  private transient long mCheckSumValue = -1L;

  /**
   * The transient fields are rebuilt by open(), so a deserialized Journal has to be opened before
   * use.
   */
  private transient ByteArrayOutputStream mObjectBuffer = null;
  private transient CheckedOutputStream mCheckedOut = null;
  private transient ObjectOutputStream mObjectOut = null;

  /**
   * Offset of the first entry record: 16 once a header has been read or written, -1 before that.
   */
  long mFirstReadPosition = -1L;
  /**
   * Offset at which the next record is appended. close resets it to -1, so the next open
   * recomputes it.
   */
  private long mWritePosition = -1L;

  private LocalFileSystem mData = null;

  //------------------------------------------------------------------------------------------------
  /**
   * Returns the directory path containing the journal index file.
   *
   * @return the journal index file directory.
   */

  public File getDirectory ()
  {
    return mDirectory;
  }

  private File mDirectory = null;

  //------------------------------------------------------------------------------------------------
  /**
   * Returns the number of entries maintained in the journal.
   * 
   * @return the number of maintained entries.
   */

  public long getCount ()
  {
    return mCount;
  }

  /**
   * Stays -1 until open() reads or creates the header.
   */
  transient long mCount = -1L;

  //------------------------------------------------------------------------------------------------
  /**
   * Returns the most recently entered log entry in the journal.
   *
   * @return the most recently added journal entry.
   */

  public Entry getLastEntry ()
  {
    return mLastEntry;
  }

  /**
   * Set by validate to the last entry found, and by each successful write. It is null for a new
   * journal.
   */
  private transient Entry mLastEntry = null;

  //------------------------------------------------------------------------------------------------
  /**
   * Returns true if the journal is open.
   */

  public synchronized boolean isOpen ()
  {
    return mIndexFile != null;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Opens the journal index file. If the file does not exist, then a new file is created. If the
   * file does exist, then it is validated for size and checksum integrity.
   *
   * @return true if the file existed, false if not.
   * @exception JournalException if an error occurs.
   */

  public synchronized boolean open ()
    throws JournalException
  {
    // -- Make sure nested calls aren't destructive.

    if (isOpen())
      return true;

    // The directory has to exist before RandomAccessFile in "rw" mode can create the index file
    // inside it.
    mDirectory.mkdirs();
    
    // -- Open existing.
    
    boolean foundHeader = false;

    try {
      // "rw" creates an absent file. An empty file then yields no header, and the journal is
      // treated as new.
      mIndexFile = new RandomAccessFile(mIndexFileHandle, "rw");
      foundHeader = readHeader();
    }
    catch (IOException ioe) {
      JournalException je = Util.error(EJO_READ, mIndexFileHandle, ioe);
      releaseIndexFile();
      throw je;
    }

    try {
      if (foundHeader) 
	validate();      
      else {
	// -- New file, create required data.
	mCount = 0;
	// A new journal starts from an empty CRC32, so the first header records count 0 and the
	// initial checksum value.
	mCheckSum = new CRC32();
	writeHeader();
      }
      
      // -- Prepare for values I/O.
      
      mObjectBuffer = new ByteArrayOutputStream();
      // Every entry serialized through mCheckedOut updates mCheckSum, the same object whose value
      // writeHeader stores. For an existing file this is the sum validate computed, so appends
      // extend the checksum over the entries already present.
      mCheckedOut = new CheckedOutputStream(mObjectBuffer, mCheckSum);
    }

    catch (JournalException je) {
      releaseIndexFile();
      throw je;
    }
    catch (IOException ioe) {
      JournalException je = Util.error(EJO_CREATE, mIndexFileHandle, ioe);
      releaseIndexFile();
      throw je;
    }

    // True means an existing journal passed validation. False means a fresh header was written.
    return foundHeader;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Closes and clears the index file handle after a failed open, so the journal reports closed.
   */

  private void releaseIndexFile ()
  {
    if (mIndexFile != null) {
      try {
	mIndexFile.close();
      }
      catch (IOException ignore) {
      }
      mIndexFile = null;
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Adds an entry to the journal that a VirtualFile has been created.
   *
   * @param pFile the virtual file that was created.
   * @return the index of the written Entry.
   * @exception JournalException if an error occurs.
   */

  public synchronized long addFile (VirtualFile pFile)
    throws JournalException
  {
    // The journal must be open: writeEntry uses the buffers and file handle that open() creates.
    Entry e = new Entry(Entry.OP_ADD, pFile.getVirtualPath());
    long index = writeEntry(e);
    return index;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Adds an entry to the journal that a VirtualFile contents have been written.
   *
   * @param pFile the virtual file that was written.
   * @return the index of the written Entry.
   * @exception JournalException if an error occurs.
   */

  public synchronized long updateFile (VirtualFile pFile)
    throws JournalException
  {
    Entry e = new Entry(Entry.OP_UPDATE, pFile.getVirtualPath());
    long index = writeEntry(e);
    return index;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Adds an entry to the journal that a VirtualFile last modified time has been changed.
   *
   * @param pFile the virtual file that was touched.
   * @param pTime the new modified time.
   * @return the index of the written Entry.
   * @exception IOException if an error occurs.
   */
  public synchronized long updateFileLastModified(VirtualFile pFile, long pTime)
    throws IOException
  {
    // The entry records only the path and its own construction time, not pTime. The mirror's
    // timestamp changes only after the entry is written.
    Entry e = new Entry(Entry.OP_UPDATE_MODIFIED, pFile.getVirtualPath());
    long index = writeEntry(e);
    VirtualFile f = getMirror(pFile);
    if (f != null)
      f.setLastModified(pTime);
    return index;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Adds an entry to the journal that a VirtualFile has been removed.
   *
   * @param pFile the virtual file that was removed.
   * @return the index of the written Entry.
   * @exception JournalRuntimeException if an error occurs.
   */

  public synchronized long deleteFile (VirtualFile pFile)
    throws JournalRuntimeException
  {
    Entry e = new Entry(Entry.OP_DELETE, pFile.getVirtualPath());
    try {
      // JournalException is checked, but this method declares only an unchecked exception, so the
      // error is wrapped below.
      long index = writeEntry(e);

      // The mirror is deleted only after the entry is recorded. The result of that delete is not
      // checked.
      VirtualFile f = getMirror(pFile);
      if (f != null) 
	f.delete();
      
      return index;
    }
    catch (JournalException je) {
      throw new JournalRuntimeException(je);
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Adds an entry to the journal that a VirtualFile has been renamed.
   *
   * @param pFrom the virtual file object that was previously renamed.
   * @param pTo the virtual file object after being successfully renamed.
   * @return the index of the written Entry.
   * @exception JournalRuntimeException if an error occurs.
   */

  public synchronized long renameFile (VirtualFile pFrom, 
					VirtualFile pTo)
    throws JournalRuntimeException
  {
    Entry e = new Entry(pFrom.getVirtualPath(), pTo.getVirtualPath());
    try {
      // As with delete, the entry is recorded before the mirror is renamed.
      long index = writeEntry(e);

      VirtualFile f = getMirror(pFrom);
      if (f != null) {
	VirtualFile newF = getMirror(pTo);
	f.renameTo(newF);
      }
      return index;
    }
    catch (JournalException je) {
      throw new JournalRuntimeException(je);
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Closes the journal file. Has no effect if the file is already closed.
   * 
   * @return true if the file was closed, false if not.
   * @exception JournalException if an error occurs.
   */

  public synchronized boolean close ()
    throws JournalException
  {
    if (mIndexFile != null) {
      try {
	mIndexFile.close();
	// If close throws, mIndexFile stays set and isOpen still reports true.
	mIndexFile = null;
	// Resetting this lets writeHeader set the positions again if the next open finds no header.
	mWritePosition = -1;
	return true;
      }
      catch (IOException ioe) {
	throw Util.error(EJO_CLOSE, ioe);
      }
    }
    return false;
  }
  
  //------------------------------------------------------------------------------------------------
  /**
   * Returns an EntryIterator that provides all entries maintained in the journal.
   *
   */

  public EntryIterator getEntryIterator ()
  {
    return new EntryIterator();
  }
  
  //------------------------------------------------------------------------------------------------
  /**
   * Delete the journal data.
   */

  public synchronized boolean clear ()
    throws JournalException
  {
    // The file handle is released before the index file is deleted.
    close();

    if (mData != null) {
      // A path with no components is used as the mirror root, so all mirrored content is removed.
      VirtualPath rootPath = new VirtualPath(new String[0],0,0);
      VirtualFile root = mData.getFile(rootPath);
      VirtualFileUtils.deleteAll(root);
    }

    // The result of the delete is ignored. The next open creates a new header.
    mIndexFileHandle.delete();
    return true;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Writes the journal contents to the given writer.
   * The file is opened and closed by this operation using close() and open().
   */

  public void dump (PrintWriter pWriter)
    throws JournalException
  {
    try {
      open();
      pWriter.println(this);

      EntryIterator i = getEntryIterator();
      while (i.hasNext()) {
	Entry e = i.nextEntry();
	pWriter.println(e);
      }
      pWriter.flush();
    }
    finally {
      // This runs even if the journal was already open before the call, so a caller holding an
      // open journal finds it closed afterwards.
      close();
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Writes journal contents to the returned String.
   * The file is opened and closed by this operation using close() and open().
   */

  public String dump ()
    throws JournalException
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    Journal.this.dump(printWriter);
    return stringWriter.toString();
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Returns a compound OutputStream that writes the given stream and an 
   * OutputStream for the Journal, or simply the given stream when journaling
   * to a file is turned off.
   *
   * @param pPath the VirtualFile's virtual path for which specified.
   * @param pOutputStream the virtual file's output stream to be routed to the journal file.
   * @return a compound or the given output stream.
   * @exception IOException if an I/O error occurs.
   */

  public OutputStream getOutputStream (VirtualPath pPath, 
					OutputStream pOutputStream)
    throws IOException
  {
    VirtualFile f = getMirror(pPath);
    if (f != null) {
      OutputStream journalOutputStream = f.getOutputStream();
      // The caller's stream is first, so it receives each byte before the mirror. Closing the
      // returned stream closes both streams.
      return new DualOutputStream(pOutputStream, journalOutputStream);
    }
    else
      return pOutputStream;
  }

  //------------------------------------------------------------------------------------------------
  //
  // INTERNAL METHODS.
  //
  //------------------------------------------------------------------------------------------------
  /**
   * Validates the index file contents by reading the journal entries and verifying entry count and
   * checksum values. This method also sets the next append position in the index file.
   *
   * @exception IOException if an IO exception occurs.
   * @exception JournalException if an exception occurs.
   */

  private void validate ()
    throws JournalException, IOException
  {
    // -- Iterate through journal entries summing the journal entries.

    long foundCount = 0;
    // Payloads are summed in file order, the same order writeEntry fed them to the running CRC. A
    // matching value therefore covers every payload.
    Checksum foundSum = new CRC32();
    
    // Iteration stops at end of file, not at mCount. Records beyond the header count show up as a
    // count mismatch.
    EntryIterator i = getEntryIterator();
    while (i.hasNext()) {
      Entry e = i.nextEntry(foundSum);
      foundCount++;
      mLastEntry = e;
    }
    
    // -- Validate iteration with header values.

    if ((mCount == foundCount) && 
	(mCheckSumValue == foundSum.getValue())) {
      // Appends resume at the current end of the file.
      mWritePosition = mIndexFile.length();
      // Keeping the validated sum lets later appends continue the same running checksum.
      mCheckSum = foundSum;
    }
    else {
      // The arguments are, in order: header count, counted entries, header checksum, computed
      // checksum (both checksums in hex).
      Object args[] = { new Long(mCount),
			new Long(foundCount),
			"0x" + Long.toHexString(mCheckSumValue),
			"0x" + Long.toHexString(foundSum.getValue()) };
      throw Util.error(EJO_CHECKSUM, args, null);
    }
  }  

  //------------------------------------------------------------------------------------------------
  /**
   * Writes the header values to the start of the journal index file.
   *
   * @exception IOException if an I/O error occurs.
   */

  private void writeHeader ()
    throws IOException
  {
    // Header layout: the count as 8 bytes, then the CRC32 value as 8 bytes. Entry records start at
    // offset 16.
    mIndexFile.seek(0);
    mIndexFile.writeLong(mCount);
    mIndexFile.writeLong(mCheckSum.getValue());

    // Only the first header write on a new file sets the positions. Later rewrites must not move
    // mWritePosition back to 16. For an existing file, validate has already set it to the file
    // length.
    if (mWritePosition == -1) {
      mWritePosition = mIndexFile.getFilePointer();
      mFirstReadPosition = mWritePosition;
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Reads the header values from the read start of the journal index file and
   * sets the next read position. Returns true if header present in the file, 
   * or false if not.
   *
   * @exception IOException if an I/O error occurs.
   */

  private boolean readHeader ()
    throws IOException
  {
    boolean success = false;

    try {
      // A file shorter than 16 bytes ends in EOFException and counts as having no header, so
      // open() rewrites it as a new journal with count 0.
      mCount = mIndexFile.readLong();
      mCheckSumValue = mIndexFile.readLong();
      mFirstReadPosition = mIndexFile.getFilePointer();
      success = true;
    }
    catch (EOFException eof) {
      // -- No header in the file yet.
    }

    return success;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Appends a single journal entry to the end of the journal index file.
   * The method returns the entry number of the written entry, or throws an exception.
   * The entry number is the journal count before the entry was added.
   *
   * @param pEntry the entry to be added to the journal.
   * @return the entry number.
   * @exception JournalException if an exception occurs.
   */

  private long writeEntry (Entry pEntry)
    throws JournalException
  {
    // -- OBJECT --> CHECKSUM --> BUFFER

    try {
      // -- Record count value before changing it in case of exception.

      long answer = mCount++;

      // -- Write value to resetable object buffer.

      mObjectBuffer.reset();                    
      // A fresh ObjectOutputStream per entry writes its own stream header. That lets nextEntry
      // decode every record alone with a new ObjectInputStream. The bytes pass through
      // mCheckedOut, so the running CRC absorbs exactly the payload stored in the file.
      mObjectOut = new ObjectOutputStream(mCheckedOut);
      mObjectOut.writeObject(pEntry);
      mObjectOut.flush();
      // This also closes mCheckedOut and mObjectBuffer. ByteArrayOutputStream.close has no effect,
      // so the buffer stays usable after the next reset().
      mObjectOut.close();
      mObjectOut = null;
      
      // -- Get the byte array and write its length.
      
      byte[] data = mObjectBuffer.toByteArray();
      // A record is a 4-byte length followed by that many payload bytes, and the length is not
      // checksummed. Example: a 120-byte payload appended at 16 fills bytes 16..139 and moves the
      // write position to 140.
      int length = data.length;
      // An explicit seek is needed because writeHeader leaves the file pointer at 16, not at the
      // end of the file.
      mIndexFile.seek(mWritePosition);
      mIndexFile.writeInt(length);      

      // -- Write raw byte array.
      
      mIndexFile.write(data);
      
      // -- Remember the last entry.
      
      mLastEntry = pEntry;
      
      // -- Update write position for next invocation.

      mWritePosition = mIndexFile.getFilePointer();
      
      // -- Update header info.

      writeHeader();
      
      // The header is rewritten after every entry. If the payload is written but the header is
      // not, validate later finds one entry more than the header count and rejects the file.
      return answer;
    }
    catch (IOException ioe) {
      // Undoing the increment means the next successful entry receives the same index.
      mCount--;
      throw Util.error(EJO_WRITING_ENTRY, pEntry, ioe);
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Returns the virtual file within the journal or null.
   *
   * @param pFile the virtual file from the VFS outside the journal.
   * @return the virtual file within the journal or null.
   */

  private VirtualFile getMirror (VirtualFile pFile)
  {
    return getMirror(pFile.getVirtualPath());
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Returns the virtual file within the journal or null.
   *
   * @param pPath the virtual path from a VFS.
   * @return the virtual file within the journal or null.
   */

  private VirtualFile getMirror (VirtualPath pPath)
  {
    if (mData != null) 
      return mData.getFile(pPath);
    else
      return null;
  }
  
  //------------------------------------------------------------------------------------------------

  public String toString ()
  {
    StringBuffer b = new StringBuffer();
    b.append("[Journal:");
    b.append(" index=").append(mIndexFileHandle);
    b.append(" count=").append(mCount);
    b.append(']');
    return b.toString();
  }

  //------------------------------------------------------------------------------------------------
  //
  // PUBLIC INTERFACES.
  //
  //------------------------------------------------------------------------------------------------
  /**
   * Defines a journal entry value enclosed in a journal file.
   *
   */

  public static class 
  Entry
    implements Serializable
  {
    /**
     * These codes are stored inside serialized entries. Renumbering them changes the meaning of
     * existing index files.
     */
    public static final byte OP_ADD = 1;
    public static final byte OP_UPDATE = 2;
    public static final byte OP_UPDATE_MODIFIED = 3;
    public static final byte OP_DELETE = 4;
    public static final byte OP_RENAME = 5;

    /**
     * These fields form the serialized record that writeEntry stores and nextEntry reads back.
     */
    private byte mOperation;
    private VirtualPath mVirtualPath;
    private VirtualPath mNewVirtualPath;
    private long mTime;

    Entry (byte pOperation, 
	   VirtualPath pVirtualPath)
    {
      mOperation = pOperation;
      mVirtualPath = pVirtualPath;
      mNewVirtualPath = null;
      mTime = System.currentTimeMillis();
    }

    Entry (VirtualPath pVirtualPath,
	   VirtualPath pNewVirtualPath)
    {
      mOperation = OP_RENAME;
      mVirtualPath = pVirtualPath;
      mNewVirtualPath = pNewVirtualPath;
      mTime = System.currentTimeMillis();
    }

    public byte getOperation ()
    {
      return mOperation;
    }
    
    public VirtualPath getVirtualPath ()
    {
      return mVirtualPath;
    }

    public VirtualPath getNewVirtualPath ()
    {
      return mNewVirtualPath;
    }

    public void setTime (long pTime)
    {
      mTime = pTime;
    }

    public long getTime ()
    {
      return mTime;
    }

    public String toString ()
    {
      StringBuffer b = new StringBuffer();
      b.append(" op=").append(mOperation);
      b.append(" ms=").append(mTime);
      b.append(" file=").append(mVirtualPath);
      return b.toString();
    }
  }
  
  //------------------------------------------------------------------------------------------------
  /**
   * Iterates over the journal entries of a journal index file.
   *
   */

  public class 
  EntryIterator
    implements Iterator
  {
    private long mIterCount;
    private long mReadPointer;
    private int mLength;
    /**
     * True after hasNext has read the next length and before nextEntry consumes it, so repeated
     * hasNext calls do not reread.
     */
    private boolean mHaveNext = false;
    private boolean mFileCreated = false;

    //----------------------------------------------------------------------------------------------
    /**
     * Creates an instance of EntryIterator.
     * The EntryIterator begins iterating at the first entry of the journal.
     *
     */

    EntryIterator ()
    {
      mIterCount = Journal.this.mCount;
      // If the journal is closed, hasNext reopens the file and reloads both values.
      mReadPointer = mFirstReadPosition;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Returns the next entry in the journal.
     * If the iterator has exhausted access to the underlying file index, then it throws a
     * NoSuchElementException. An IO or journal exception will be wrapped by a 
     * JournalRuntimeException.
     *
     * @return the next entry.
     * @exception NoSuchElementException if no further entries exist.
     * @exception JournalRuntimeException if an IO or internal exception occurs.
     */

    public Entry nextEntry ()
      throws JournalRuntimeException
    {
      // -- No checksum handling.

      return nextEntry(null);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Returns the next entry in the journal.
     * If a non-null checksum object is provided, then the raw entry byte array (without the length
     * integer prefix) is applied to the checksum object before being turned into an object.
     * If the iterator has exhausted access to the underlying file index, then it throws a
     * NoSuchElementException. An IO or journal exception will be wrapped by a 
     * JournalRuntimeException.
     *
     * @return the next entry.
     * @exception JournalRuntimeException if an IO or internal exception occurs.
     * @exception NoSuchElementException if no further entries exist.
     */

    public Entry nextEntry (Checksum pSum) 
      throws JournalRuntimeException
    {
      try {
	// This loads mLength, so nextEntry also works without a preceding hasNext.
	if (!hasNext())
	  throw new NoSuchElementException();
	
	// -- Read from integer following length.
	
	mIndexFile.seek(mReadPointer + 4);
	
	// -- Read into a byte buffer of length bytes.
	
	byte[] data = new byte[mLength];
	// The payload starts 4 bytes past mReadPointer, after the length int. Example: a record at 16
	// with length 120 reads bytes 20..139. read may return fewer bytes than requested, or -1 at
	// end of file.
	int bytesRead = mIndexFile.read(data);
	if (bytesRead != mLength) {
	  JournalException je = Util.error(EJO_READ_BYTE_COUNT,
					   new Integer(mLength),
					   new Integer(bytesRead));
	  
	  throw new JournalRuntimeException(je);
	}
	
	// -- Checksum specified.
	
	if (pSum != null)
	  pSum.update(data, 0, mLength);
	
	// -- Increment read pointer and reset have next to false;
	
	mReadPointer = mIndexFile.getFilePointer();
	// Clearing the flag forces the next hasNext to read the length at the new mReadPointer (140 in
	// the example).
	mHaveNext = false;
	
	ByteArrayInputStream bufferIn = new ByteArrayInputStream(data);
	// Each record carries its own stream header, so each needs a new ObjectInputStream.
	ObjectInputStream dataIn = new ObjectInputStream(bufferIn);
   	return (Entry)dataIn.readObject();
      }
      catch (IOException ioe) {
	JournalException je = Util.error(EJO_READING_ENTRY, ioe);
	throw new JournalRuntimeException(je);
      }
      catch (ClassNotFoundException cnfe) {
	throw new JournalRuntimeException(EJO_READING_ENTRY, cnfe);
      }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Returns true if the next entry exists and can be read.
     * If the index file is not open, then it is opened (and created if it does not exist).
     *
     * @return if the next entry exists.
     */

    public boolean hasNext ()
    {
      // -- Next entry length already read.

      if (mHaveNext)
	return true;

      // -- Get the length of the next entry.
      
      try {
	// -- Open the index file if we need to.

	if (mIndexFile==null) {
	  // Opening here lets an iterator run on a closed journal. It leaves the journal open, and
	  // "rw" creates an absent file.
	  mIndexFile = new RandomAccessFile(mIndexFileHandle, "rw");
	  readHeader();
	  mIterCount = mCount;
	  mReadPointer = mFirstReadPosition;
	}
	
	// Entries end at the end of the file, not at mCount.
	if (mReadPointer >= mIndexFile.length())
	  return false;
	
	mIndexFile.seek(mReadPointer);
	// A file ending inside the 4-byte length raises EOFException, which is reported as a read
	// error.
	mLength = mIndexFile.readInt();
      }
      catch (IOException ioe) {
	JournalException je = Util.error(EJO_READING_ENTRY, ioe);
	throw new JournalRuntimeException(je);	
      }
      
      // A zero or negative length can only come from a damaged file. Rejecting it also prevents a
      // negative array size in nextEntry.
      if (mLength <= 0)
	throw new JournalRuntimeException(EJO_READING_ENTRY);

      mHaveNext = true;
      return true;
    }

    //----------------------------------------------------------------------------------------------

    public Object next ()
    {
      return nextEntry();
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Unsupported operation for remove.
     *
     * @exception UnsupportedOperationException to indicate that the operation is unsupported.
     */

    public void remove ()
    {
      throw new UnsupportedOperationException();
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Throws a ConcurrentModification exception if the journal value count is different than when
     * this iterator was instantiated.
     *
     */

    private void checkModified ()
      throws ConcurrentModificationException
    {
      if (mIterCount != Journal.this.mCount)
	throw new ConcurrentModificationException();
    }

    //----------------------------------------------------------------------------------------------
  }

  //------------------------------------------------------------------------------------------------
  //
  // TEST METHOD.
  //
  //------------------------------------------------------------------------------------------------

  public static void main (String[] argv)
    throws Throwable
  {
    String directoryName = "test-journal";
    String journalFileName = null;
    boolean clearFlag = false;

    for (int i = 0; i < argv.length; i++) {
      String arg = argv[i];
      if (arg.equals("-print")) {
	// Both "-print" and a bare argument end option parsing. The journal is opened on the parent
	// directory of that path, where the index must be named journal.idx.
	journalFileName = argv[++i];
	break;
      }
      else if (arg.equals("-d")) {
	directoryName = argv[++i];
      }
      else if (arg.equals("-clear")) {
	clearFlag = true;
      }
      else {
	journalFileName = argv[i];
	break;
      }
    }

    if (journalFileName != null) {
      File journalIndex = new File(journalFileName);
      File directory = journalIndex.getCanonicalFile().getParentFile();
      Journal j = new Journal(directory);
      j.dump(new PrintWriter(System.out));
    }
    else {
      File testDir = new File(directoryName);
      testDir.mkdirs();
      
      // The journal lives under <dir>/j and the virtual files under <dir>/vfs.
      File journalDir = new File(directoryName, "j");
      journalDir.mkdir();
      
      File vfsRoot = new File(testDir, "vfs");
      vfsRoot.mkdir();
      
      VirtualFileSystem localVfs = new LocalFileSystem(vfsRoot);
      
      JournalingFileSystem vfs = new JournalingFileSystem(localVfs, journalDir);
      vfs.setJournalFileContent(true);
      vfs.open();

      if (clearFlag) {
	// Clearing exits before any test files are written.
	vfs.getJournal().clear();
	System.exit(0);
      }

      for (int i = 1; i <= 3; i++) {
	VirtualFile f = vfs.getFile("file-" + String.valueOf(i));
	OutputStream out = f.getOutputStream();
	out.write(i);
	out.close();
      }

      VirtualFile f = vfs.getFile("foo/bar");
      OutputStream out = f.getOutputStream();
      // Only the low 8 bits are written: 777 = 3*256 + 9, so the stored byte is 9.
      out.write(777);
      out.close();

      f = vfs.getFile("a/b/c");
      f.mkdirs();

      vfs.close();
      
      vfs.getJournal().dump(new PrintWriter(System.out));
    }
  }

  //------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------
