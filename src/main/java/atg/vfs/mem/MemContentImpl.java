/*
 * Holds the state of one in-memory entry: a file's byte array, or a child list that makes it a
 * directory. A non-null child Vector marks a directory, and mBytesContent holds a file's data.
 * Writes go through MemByteOutputStream, which buffers bytes and stores them through
 * setContentBytes only when closed. State-reading and state-changing methods synchronize on the
 * instance, and getVirtualFile hands out the path view made in the constructor.
 */
package atg.vfs.mem;

import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MemContentImpl implements atg.vfs.mem.MemContent {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemContentImpl.java#2 $$Change: 651448 $";

  /**
	* kDebug enables debugging features in the class.
	*/
	final static boolean kDebug = false;

  /**
   * A new content starts with exists true but with neither bytes nor children, so it reads as an
   * empty file until mkdir or setContentBytes runs.
   */
  public MemContentImpl (VirtualFileSystemImpl pFileSystem, VirtualPath pPath) {

    mVirtualFile = new MemPotentialVirtualFile(pFileSystem, pPath);
  }

  public MemVirtualFile getVirtualFile () {

    return (mVirtualFile);
  }


  /**
   * Null means a file and non-null means a directory, even when empty; isDirectory and list depend
   * on this.
   */
  Vector mChildrenVector;

  /**
   * The first call creates the Vector, turning this entry into a directory. A child whose name
   * matches an existing one replaces it in place without touching mLastModified. For example, with
   * children "a" and "b", adding another "b" overwrites index 1 and list still returns ["a","b"].
   */
  public synchronized void addChildFile (MemVirtualFile pContent) {

    if (!pContent.exists()) {
			throw new RuntimeException("Can only add existent children");
    }

    if (mChildrenVector == null) {
      mChildrenVector = new Vector();
    } else if (mChildrenVector.size() > 0) {
      String strName = pContent.getName();
			for (int i = 0; i < mChildrenVector.size(); i++) {
				MemVirtualFile mfsCur = (MemVirtualFile)mChildrenVector.elementAt(i);
				if (strName.equals(mfsCur.getName())) {
          mChildrenVector.set(i, pContent);
					return;
				}
			}
    }
    mChildrenVector.add(pContent);
    mLastModified = System.currentTimeMillis();
  }

  /**
	* This is very simple, but remember it's the directory whose list
	* we want, not our parent.
	*/
	public synchronized String[] list() {

		// A non-directory gets the shared empty array; a directory gets its children's names in
		// insertion order.
		if (mChildrenVector == null) {
			return(EMPTY_STRING_ARRAY);
    }

    int size = mChildrenVector.size();
    String rgstrChildren[] = new String[size];

    for (int i=0; i < size;i++) {
      rgstrChildren[i] = ((MemVirtualFile)mChildrenVector.elementAt(i)).getName();
    }

    return rgstrChildren;
  }


  boolean mExists = true;
  byte[] mBytesContent;
	
  public synchronized InputStream getInputStream () throws IOException {

    // The field is read once, so a later setContentBytes call that swaps in a new array does not
    // change the bytes seen by a stream already returned.
    byte rgbytes[] = mBytesContent;

    if (rgbytes == null) {
      rgbytes = EMPTY_BYTE_ARRAY;
    }

    return new ByteArrayInputStream(rgbytes);
  }

  public synchronized OutputStream getOutputStream () throws IOException {

    if (isDirectory()) {
      throw new IOException("Cannot write a directory "+mVirtualFile+" as an OutputStream!");
    }

    // Nothing is stored until the returned stream is closed.
    return new MemByteOutputStream(this);
  }

  public synchronized void setContentBytes (byte[] pByteArray) throws IOException {

    if (isDirectory()) {
      throw new IOException("Can't turn a directory into a file.");
    }
    mBytesContent = pByteArray;
    // Passing null marks the entry non-existent and leaves the timestamp unchanged.
    if (mBytesContent != null) {
      mExists = true;
      mLastModified = System.currentTimeMillis();
    } else {
      mExists = false;
    }
  }


  /*
   * This inner class wraps the output stream to set the content bytes on the MemContent
   * when the stream is closed.
   */
  protected static class MemByteOutputStream extends ByteArrayOutputStream {
    MemContentImpl mMemFileOwner;
    public MemByteOutputStream (MemContentImpl pMemFileOwner) {
      mMemFileOwner = pMemFileOwner;
    }
    public MemByteOutputStream (MemContentImpl pMemFileOwner, int pSize) {
      super(pSize);
      mMemFileOwner = pMemFileOwner;
    }

    public void close () throws IOException {

      super.close();

      if (mMemFileOwner != null) {
        mMemFileOwner.setContentBytes(this.toByteArray());
        // Clearing the owner makes any later close a no-op, so the bytes are committed once.
        mMemFileOwner = null;
      }
    }
  }

  public synchronized boolean exists () {
		return(mExists);
	}

  public boolean canWrite () {
	// For now	
    return (true);
  }

  public synchronized boolean isDirectory () {
    return (mChildrenVector != null);
  }

  long mLastModified;
  public synchronized long lastModified () {
    return (mLastModified);
  }

  /**
   * Returns 0 for directories and for entries without bytes.
   */
  public synchronized long length () {
    if (mBytesContent == null) {
      return (0);
    }
    return (mBytesContent.length);
  }
    
	static final String EMPTY_STRING_ARRAY[] = new String[0];
  static final byte EMPTY_BYTE_ARRAY[] = new byte[0];

  public String getName() {
    return (mVirtualFile.getName());
  }


  public synchronized void setLastModified(long pTime) throws IOException {
    mLastModified = pTime;
  }

  public String toString() {
    StringBuffer strbuf = new StringBuffer(super.toString());
    if (isDirectory()) {
      strbuf.append(" dir");
    } else {
      strbuf.append(" file");
    }
    strbuf.append(" ").append(mVirtualFile);
    return (strbuf.toString());
  }

  public boolean isLink() {
    return (false);
  }
    
  MemPotentialVirtualFile mVirtualFile;

  /**
   * Marks this object as a directory.
   */
  synchronized void mkdir() throws IOException {
    // A deleted file, whose bytes are null, can become a directory, and an existing child list is
    // kept.
    if (mBytesContent != null) {
      throw new IOException("Cannot create directory "+mVirtualFile);
    }
    if (mChildrenVector == null) {
      mChildrenVector = new Vector();
    }
    mExists = true;
  }

  public synchronized boolean delete () {
		
		// A non-empty directory refuses deletion. Otherwise the children or bytes are dropped and
		// exists turns false, but only this object changes.
		if (isDirectory()) {
      if (mChildrenVector.size() > 0) {
        return(false);
      }
			mChildrenVector = null;
	  } else {
		  mBytesContent = null;
    }
		mExists = false;
    return (true);
  }
}
