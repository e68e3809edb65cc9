package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	/**
	* This class implements a MemVirtualFile.  It is only a MemVirtualFile for this <code> atg.vfs.mem </code>
	* package classes. It is basically a Path that will lazily associate with MemContent.  Basically, if
	* MemContent exists at a path (in the file system) for this MemVirtualFile, an attempt will be made
	* to associate the MemContent with this MemVirtualFile.  Otherwise, this MemVirtualFile remains "potential"
	* until some other file specifically is written to this path (this MemVirtualFile).
	*
	*/
public class MemPotentialVirtualFile extends VirtualFileImpl implements MemVirtualFile {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemPotentialVirtualFile.java#2 $$Change: 651448 $";

	/**
	* kDebug enables debugging features in the class.
	*/
	final static boolean kDebug = false;

	/*
	 * These are instance variables.
	 */

	String mPath;
	/**
	 * Cached content. updateContent drops it once it stops existing.
	 */
	MemContent mContent;

	protected MemPotentialVirtualFile(VirtualFileSystemImpl fileSystem, VirtualPath path) {
		super(fileSystem, path);

		// The root is stored as "/" to match its table key.
		if (path.size() == 0) mPath = "/";
		else mPath = getPath();
	}

	/**
	 * Every query goes through here. A cached content that no longer exists is dropped and the
	 * table is read again. That lookup can return content that does not exist, so callers ask the
	 * content itself.
	 */
	final synchronized MemContent updateContent () {

		// If content exists, then we return what we have.
		if (mContent != null) {
			if (mContent.exists()) {
				return(mContent);
			}
			mContent = null;  // don't know if it will leak from File system, but don't know why it would
		}  

		MemFileSystem mfs = (MemFileSystem)getFileSystem();

	  mContent = mfs.getContent(mPath);
	  return mContent;
	}

	/*
	 * VirtualFile interface...
	 *
	 */

	public InputStream getInputStream() throws IOException {
		MemContent content;
		if (null != (content = updateContent())) {
			return(content.getInputStream());
	  }
		throw(new IOException("File "+mPath+" does not exist"));
	}

	/**
	* This method throws an IOException if the parent directory does not exist.
	* If this MemFile actually has a MemContent associated with it, then the
	* content's OutputStream is returned.  Otherwise, a new MemContent
	* is created and the newly created MemContent's OutputStream is returned.  Note
	* that the MemContent's OutputStream isn't read until close() is called
	* on the OutputStream.
	*
	*/
	public OutputStream getOutputStream() throws IOException {

		MemContent content;

	  if (null != (content = updateContent())) {
			return(content.getOutputStream());
		}

		// A new file needs an existing parent directory that is not a link. No parents are created
		// here.
		MemVirtualFile mvfParentDir = getParentDirIfExistsAndModifiable(false);
		if (mvfParentDir == null) {
			throw(new IOException("Parent dir of "+mPath+" does not exist"));
		}

		// We have a parent directory: the bytes written become the content of a new file when the
		// stream is closed, through setContentBytes, which registers it with the file system.
		return new java.io.ByteArrayOutputStream() {
			boolean mClosed;
			public void close() throws IOException {
				super.close();
				if (!mClosed) {
					mClosed = true;
					setContentBytes(toByteArray());
				}
			}
		};
	}

	/**
	* Returns true if we type "ls" in this dir, we'll see it.
	*/
	public boolean exists() {
		MemContent content;
	  if (null != (content = updateContent())) {
			return(content.exists());
		}
		return(false);
	}

	public boolean canWrite() {
		MemContent content;
		if (null != (content = updateContent())) {
		  // We have content, e.g. we've written to it already.
			return(content.canWrite());
	  }
		// no content means we can or cannot write, depending on whether we could write to our parent dir.
		VirtualFile fileParent = getFileSystem().getFile(getParent());
		if (fileParent.exists() && fileParent.canWrite()) {
			return(true);
		}
		return(false);
	}

	/**
	* Returns true if we have content and we are a directory.  If we don't have content, we're sure
	* not a directory.
	*/
	public boolean isDirectory() {
		MemContent content;
	  if (null != (content = updateContent())) {
			return(content.isDirectory());
		}
		return(false);
	}

	/**
	* If don't have content, return 0;
	*/
	public long lastModified() {
		MemContent content;
	  if (null != (content = updateContent())) {
			return(content.lastModified());
		}
		return(0);
	}

  public void setLastModified(long pTime) throws IOException {
		MemContent content;
	  if (null != (content = updateContent())) {
		  content.setLastModified (pTime);
			return;
		}
		throw(new IOException("File "+mPath+" does not exist"));
  }



	public long length() {
		MemContent content;
	  if (null != (content = updateContent())) {
			return(content.length());
		}
		return(0);
	}

	public String[] list() {
		MemContent content;
	  if (null != (content = updateContent())) {
			return(content.list());
		}
		return(new String[0]);
	}

	/**
	 * Only content that is also a MemVirtualFile can report itself as a link. MemContentImpl never
	 * does.
	 */
	public boolean isLink () {
		MemContent content;
	  if (null != (content = updateContent())) {
			if (content instanceof MemVirtualFile) {
				return(((MemVirtualFile)content).isLink());
			}
		}
		return(false);
	}

  /*
	 * Methods to modify.
	 */

  public synchronized void addChildFile (MemVirtualFile pChild) throws IOException {

	  MemContent content = updateContent();
	  if (null != content) {
	    content.addChildFile(pChild);
	    return;
		}
    throw(new IOException("Can't add a child to something that doesn't exist"));
	}


	/**
	* Creates a directory from the VirtualFile.  Return true only if it succeeds.
	*/
	public boolean mkdir() {
		return(mkdir(false));
	}

	public boolean mkdirs() {
		return(mkdir(true));
	}


	/**
	 * New content gets its bytes before it is registered. A missing parent therefore throws
	 * IOException before anything is put in the table.
	 */
	public synchronized void setContentBytes (byte pByteArray[]) throws IOException {
		MemContent memContent = updateContent();
		if (memContent == null) {
			// No content yet: create it and register it in the file system
			MemFileSystem mfs = (MemFileSystem)getFileSystem();
			MemContentImpl mciNew = new MemContentImpl(mfs, getVirtualPath());
			mciNew.setContentBytes(pByteArray);
			addContentToFileSystem(mciNew);
		} else {
			memContent.setContentBytes(pByteArray);
		}
	}

	/*
	* Here are the real mkdir/linkTo helper routines...
	*/

	synchronized boolean mkdir(boolean pMakeParentDirs) {

		MemContent content = updateContent();
		if (content != null && content.exists()) {
			if (content.isDirectory()) {
				return (true);
			}
			return (false);
		}

		try {
			// Deleted content stays in the file system's table, so it is made a directory again.
			if (content instanceof MemContentImpl) {
				((MemContentImpl)content).mkdir();
				return(true);
			}
			// Create the directory, creating missing parents first if requested
			MemFileSystem mfs = (MemFileSystem)getFileSystem();
			if (pMakeParentDirs) {
				MemVirtualFile mvfDirectory = mfs.getDirectory(getVirtualPath(), pMakeParentDirs);
				// An ancestor that is a file, or that no longer exists, stops the creation.
				if (mvfDirectory != null && (!mvfDirectory.isDirectory() || !mvfDirectory.exists())) {
					return(false);
				}
			}
			MemContentImpl mciNew = new MemContentImpl(mfs, getVirtualPath());
			mciNew.mkdir();
			// Without pMakeParentDirs, a missing parent throws IOException here, which is printed
			// and turned into false.
			addContentToFileSystem(mciNew);
			return(true);
		} catch (IOException e) {
			// This is an instance of something broken: the content of a memfs currently doesn't require IO
			e.printStackTrace();
			return(false);
		}
	}

	/**
	* This creates a link to an external VirtualFile, e.g. the VirtualFile argument must not reside in the same
	* VirtualFileSystem.  The MemContent doesn't know other than what its String prefix is, e.g. if we're going
	* to try to write to an existing link, then this method must be used.  There is no resolveLink method...
	* We don't need to check for predecessor links, as symbolic links aren't inspected until we encounter a
	* potential MemVirtualFile.
	*/
	public synchronized void linkTo (VirtualFile pExternalVirtualFile) throws IOException {

		// This only works on non-existing entries...
		if (null != updateContent() && mContent.exists()) {
			throw(new IOException(mPath+" should not already exist."));
		}

		if (!pExternalVirtualFile.exists()) {
			throw(new IOException("Cannot create link to non-existant file "+pExternalVirtualFile));
		}

		MemContent mcNew = new MemVirtualFileLink(pExternalVirtualFile, (MemFileSystem)getFileSystem(), getVirtualPath());

		addContentToFileSystem(mcNew);

	}

	/**
	 * Returns the parent only if it exists, is a directory and is not a link, so files cannot be
	 * added directly below a link. Even with pMakeParentDirs false, getDirectory may create levels
	 * beneath a link.
	 */
	public MemVirtualFile getParentDirIfExistsAndModifiable(boolean pMakeParentDirs)  throws IOException{
		VirtualPath vpParent = getVirtualPath().getParent();
		MemFileSystem mfs = (MemFileSystem)getFileSystem();
		MemVirtualFile mvfParentDir = mfs.getDirectory(vpParent, pMakeParentDirs);
		if (mvfParentDir != null && mvfParentDir.isDirectory() && !mvfParentDir.isLink() && mvfParentDir.exists()) {
			return(mvfParentDir);
		}
		return (null);
	}

	 MemFileSystem getMemFileSystem () {
		return ((MemFileSystem)getFileSystem());
	}

	/**
	 * This routine adds a MemContent to the fileSystem.  It does all the required work to validate the
	 * link and set the potential virtual file's MemContent instance variable appropriately.
	 */
	synchronized void addContentToFileSystem(MemContent pContent) throws IOException {

		MemFileSystem mfs = getMemFileSystem();
		MemVirtualFile mvfParentDir = getParentDirIfExistsAndModifiable(false);
		if (mvfParentDir == null) {
			throw(new IOException("Parent dir of "+mPath+" does not exist"));
		}

		// We have a parent directory... register the content and add ourselves to the parent.
    mContent = pContent;
		mfs.addContent(getVirtualPath(), mContent);
		// If the parent already lists this name, the old child is replaced in place.
		mvfParentDir.addChildFile(this);
	}

	public String toExternalForm() {
		return("mem:"+getFileSystem()+getVirtualPath());
	}

	public boolean delete () {
		MemContent content = updateContent();
		// A path with no content cannot be deleted, and neither can a directory that still has
		// children.
		if (null == content) {
			return(false);
		}
		return(content.delete());
	}
}
