/*
 * Provides a virtual file system held in memory, with a Hashtable that maps path strings to
 * MemContent and has the root stored under "/". getFile returns the virtual file of a registered
 * entry; for a missing path it returns an unregistered MemPotentialVirtualFile, or a link entry
 * when the nearest existing ancestor is a link. getDirectory walks from the full path up to the
 * deepest registered ancestor, then can create the missing intermediate levels as directories or
 * link nodes. addContent registers new entries, rejects duplicate paths and advances the file
 * system's timestamp.
 */
package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
	* A <code>MemFileSystem</code> is a VirtualFileSystem that stores all the stuff
	* in memory.
	*
	* @version $Change: 651448 $
	*/
 public class MemFileSystem extends VirtualFileSystemImpl {

	  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemFileSystem.java#2 $$Change: 651448 $";

	  public static final VirtualPath EMPTY_VIRTUAL_PATH = new VirtualPath("", "/");

	  /**
	   * kDebug enables debugging features in the class.
	   */
	  final static boolean kDebug = false;

	  public MemFileSystem(String pName) throws IOException {
	    mName = pName;

	    MemContentImpl mci = new MemContentImpl(this, EMPTY_VIRTUAL_PATH);
	    // The root has no parent, so it goes straight into the table rather than through
	    // addContent. It must be stored before the existence check below, because its virtual file
	    // finds its content by looking up "/".
	    getEntriesHash().put("/", mci);
	    mci.mkdir();
	    if (!mci.getVirtualFile().exists()) {
	      throw new RuntimeException("Top directory does not exist");
	    }
	  }

	  public VirtualFileSystemDescriptor getDescriptor() {
	    VirtualFileSystemDescriptor vfsd = super.getDescriptor();
	    // The descriptor is marked writable, since entries can be created and changed.
	    vfsd.setReadOnly(false);
	    return (vfsd);
	  }


	  public void newGetFile (VirtualPath pVirtualPath) {

	    int len = pVirtualPath.size();
	    String strPath;
	    if (len == 0) strPath = "/";
			else strPath = pVirtualPath.getPath("/");

	    MemVirtualFile mvfFound = getEntry(strPath);
	    if (mvfFound == null) {
	      String strParentPath;
	      if (len == 1) {
	        strParentPath = "/";
	      } else {
          pVirtualPath.getPathPrefix(len-1, "/");
	      }
	    }

	  }

	  /*
	  * This method should create any/all directory entries that need creating.
	  * If the parse of the path encounters a symbolic link, the pCreateVirtual
	  * determines whether we will create non-existing child symbolic links.
	  */
	  synchronized MemVirtualFile getDirectory(VirtualPath pPath, boolean pCreateVirtual) throws IOException {

	    int len = pPath.size();
	    String strCurPath;
	    MemVirtualFile mvf = null;

	    // It would be nice to do a binary search, but alas, when we get to a link node, we need to search down.
	    int i;
	    // Tries the full path, then shorter prefixes, then "/" when i reaches 0. For a
	    // three-element path it checks 3, 2, 1 and then 0 elements. Nothing shown removes the root
	    // registered by the constructor, so the search stops at the root at the latest.
	    for (i = len; i >= 0; i--) {
	      if (i == 0) strCurPath = "/";
				else if (i == len) strCurPath = pPath.getPath("/");
				else strCurPath = pPath.getPathPrefix(i, "/");

	      mvf = getEntry(strCurPath);
	      if (mvf != null) break;
	    }
	    // A registered full path is returned as is, whether or not it is a directory or exists.
	    if (i == len) {
	      return (mvf);
	    }

	    // non-existent directory
	    if (!mvf.isLink() && !pCreateVirtual) {
	      // A plain ancestor with no creation asked for yields null; a link ancestor goes on to be
	      // resolved.
	      return (null);
	    }

	    // The search above ran under this same lock. Creation stops below len, so the full path's own
	    // entry is never made here, and the result is the deepest level created.
	    synchronized (this) {
    	  // Moves to the first missing level. For example, with len 3 and a match at i = 1, only
    	  // the two-element prefix is created.
    	  i++;
	      for (;i < len; i++) {   // minus one, because it's not there
	        if (null != getEntriesHash().get(pPath.getPathPrefix(i, "/"))) {
	           throw new RuntimeException(pPath.getPathPrefix(i, "/")+" shouldn't exist yet!!!");
	        }

  				MemVirtualFile mvfParent = mvf;
					mvf = null;

	        if (mvfParent.isLink()) {
	          // Under a link, the next element is looked up in the link's target. When it is
	          // missing, an unregistered link with a null target is returned for the full path and
	          // creation stops.
	          VirtualFile vfTarget = ((MemVirtualFileLink)mvfParent).getTargetChild(pPath.getElement(i-1));
						if (!vfTarget.exists()) {
	          	mvf = new MemVirtualFileLink(null, this, pPath);
							return (mvf);
						}
						VirtualPath vpTemp = pPath.getPrefix(i);
						mvf = new MemVirtualFileLink(vfTarget, this, vpTemp);
						// addContent stores this link only if it reports itself as a directory.
						addContent(vpTemp, (MemContent)mvf);
          } else {
						VirtualPath vpTemp = pPath.getPrefix(i);
	          MemContentImpl mci = new MemContentImpl(this, vpTemp);
	          addContent(vpTemp, mci);
						mci.mkdir();
	          mvf = mci.getVirtualFile();
   	      }
				// Each new level joins its parent's child list, so it appears in list().
				mvfParent.addChildFile(mvf);
	      }
	    }
	    return (mvf);
	  }

	  public VirtualFile addFile(VirtualPath pPath, boolean pMakeParentDirs, byte[] pBytes) throws IOException {

	    VirtualFile vfile = getFile(pPath);

	    VirtualFile vfileParent = vfile.getParentFile();
	    // Missing parents are created only when the caller allows it; otherwise an IOException is
	    // thrown.
	    if (!vfileParent.exists()) {
	      if (!pMakeParentDirs) {
	        throw new IOException("Parent directory does not exist: "+vfileParent);
	      }
	      vfileParent.mkdirs();
	    }   

	    if (vfile.exists()) {
	      throw new IOException("File already exists.");
	    }
	    ((MemPotentialVirtualFile)vfile).setContentBytes(pBytes);
	    return(vfile);
	  }

	  public VirtualFile getFile(VirtualPath pPath) {

	    MemVirtualFile mvfResult = null;
			int sizePath = pPath.size();
	    if (sizePath == 0) {
	      mvfResult = ((MemContent)getEntriesHash().get("/")).getVirtualFile();
	      return (mvfResult);
	    }

			String pathParent;
			String strPath = pPath.getPath("/");
	    MemContent mcTemp = (MemContent)getEntriesHash().get(strPath);
	    if (mcTemp != null) {
	      mvfResult = mcTemp.getVirtualFile();
	      return (mvfResult);
	    }

	    if (sizePath == 1) {
	      pathParent = "/";
	    } else {
	      pathParent = pPath.getPathPrefix(sizePath-1, "/");
	    }

			MemVirtualFile mvfParent = null;
			try {
				// The full path is passed. It is unregistered, so this yields null under a plain
				// ancestor, or the deepest link node built under a link ancestor.
				mvfParent = getDirectory(pPath, false);
			} catch (IOException ioe) {
				// An IOException is printed and treated as having no parent, so a potential file
				// is returned.
				ioe.printStackTrace();
				mvfParent = null;
			}

	    if (null != mvfParent && mvfParent.isLink()) {
	      synchronized(this) {
		      // The lookup is repeated under the lock because the path may have been registered
		      // since the unsynchronized check above.
		      mcTemp = (MemContent)getEntriesHash().get(strPath);
		      if (mcTemp == null) {
		        VirtualFile vfTarget = ((MemVirtualFileLink)mvfParent).getTargetChild(pPath.getName());
		        if (vfTarget != null && vfTarget.exists()) {
		          mvfResult = new MemVirtualFileLink(vfTarget, this, pPath);
		          addContent(pPath, (MemContent)mvfResult);
		        } else {
		          mvfResult = new MemPotentialVirtualFile(this, pPath);
		        }
		        return (mvfResult);
		      }
		      return (mcTemp.getVirtualFile());
	      }
	    }
			// This is unregistered; it binds to content once something writes to or creates this
			// path.
			mvfResult = new MemPotentialVirtualFile(this, pPath);
    	return (mvfResult);
	  }

	  public String separator() {
	    // TBD - stop hard coding this.
	    return ("/");
	  }
		
  long mLastModified = System.currentTimeMillis();

  public long lastModified () {
    return (mLastModified);
  }

  /**
   * Only addContent calls this, so the timestamp tracks registrations and not content writes.
   */
  void updateLastModified () {
    mLastModified = System.currentTimeMillis();
  }

  protected VirtualFile getVirtualFile(String pName) {
    return  getEntry(pName);
  }

	protected final static String NO_ENTRIES[] = new String[0];

  protected String[] listEntries(String name) {
    MemContent mc = (MemContent)getEntriesHash().get(name);
    // An unknown name gets the shared empty array.
    if (mc == null) return(NO_ENTRIES);
    return (mc.getVirtualFile().list());
  }

  protected String toLocalPath(VirtualPath path) {
    return path.getPath(separator());
  }

  protected String getDefaultName() {
    return(mName);
  }

	public MemVirtualFile getEntry (String pPath) {

		MemContent mc = (MemContent)getEntriesHash().get(pPath);
		if (mc != null) {
			return(mc.getVirtualFile());
		}
		return(null);
	}

	MemContent getContent (String pPath) {
		return (MemContent)getEntriesHash().get(pPath);
	}

  void addContent (VirtualPath pPath, MemContent pContent) {
    // Links that are not directories return before the duplicate check and never enter the table.
    if (pContent.isLink() && !pContent.isDirectory()) {
      return; // links that are not directories are not stored in the entries table
    }
		String strPath = pPath.size() == 0 ? "/" : pPath.getPath("/");
    // A second registration of one path throws rather than replacing the first.
    if (null != getEntriesHash().get(strPath)) {
			throw new RuntimeException (strPath+" already has an entry here: "+getEntriesHash().get(strPath));  
    }
    getEntriesHash().put(strPath, pContent);
    updateLastModified();
  }

	public static void main(String pArgs[]) throws IOException {

    if (pArgs.length < 2) {
	System.out.println("zip file [file2 [file 3 [etc]]] output");
	System.exit(1);
    }

    String strOutput = pArgs[pArgs.length - 1];
    File fileOutput = new File(strOutput);
    if (fileOutput.exists()) {
      System.out.println("Output file " + strOutput + " already exists.");
    }

    boolean bFinished = false;
  }

  /**
   * Keys are path strings built with "/", with "/" for the root; values are MemContent.
   */
  Hashtable mEntriesHash = new Hashtable();

  protected Hashtable getEntriesHash () {
    return (mEntriesHash);
  }

	String mName;
}
