package atg.vfs.zip;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class implements VirtualFileSystem which is write-only.
 * Files are written to it through getFile. Support for the write-only
 * requirement of standard ZIP files requires special handling not supported
 * by the current VFS interface.
 * <p>
 * The classes that complete the support for this implementation are:
 * ZipOutFileSystem : FileSystem use as root of file access in VFS.
 * ZipOutVirtualDir : VirtualDir implementation use to access directory of Zip file
 * ZipOutVirtualFile : VirtualFile implementation use to access files of Zip file
 */
public class ZipOutFileSystem extends VirtualFileSystemImpl {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipOutFileSystem.java#2 $$Change: 651448 $";

    //-------------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------------

    File mFile;

    //-------------------------------------
    // element: ZipOutputStream mZipOutputStream
    //-------------------------------------

    ZipOutputStream mZipOutputStream;

    //-------------------------------------
    // property: EntriesHash
    //-------------------------------------

    /** Hash table of all ZipEntries by full path */

    Hashtable mEntriesHash = new Hashtable();


    //-------------------------------------
    // property: DirectoryHash
    //-------------------------------------

    /** Hash table of all directories by dir name, containing vector of file names */

    Hashtable mDirectoryHash = new Hashtable();

    /** Non-null if there is an open zip entry */

    ZipEntry mOpenZipEntry;

    /**
     * When true, new entries are created as JarEntry and the stream is a JarOutputStream.
     */
    boolean mCreateJar;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Creates a ZIP format file system writing to pFile.
     * @param pFile the ZIP file to use as the file system root.
     * @exception IOException if the file could not be opened.
     */
    public ZipOutFileSystem (File pFile) throws IOException {
        this(pFile, false, null);
    }


    /**
     * Creates a ZIP format file system writing to pFile.
     * @param pFile the ZIP file to use as the file system root.
     * @param pCreateJar flag to create a JAR file.  If true, a default Manifest is created.
     * @exception IOException if the file could not be opened.
     */
    public ZipOutFileSystem (File pFile, boolean pCreateJar) throws IOException {
        this(pFile, pCreateJar, null);
    }

    /**
     * Creates a ZIP format file system writing to pFile.
     * @param pFile the ZIP file to use as the file system root.
     * @param pCreateJar flag to create a JAR file.  If true, a Manifest may be created.
     * @param pManifest if creating a JAR file, optionally specify the manifest to use.
     * If not specified, a default will be created.
     * @exception IOException if the file could not be opened.
     */
    public ZipOutFileSystem (File pFile, boolean pCreateJar, Manifest pManifest) throws IOException {
        super();
        mFile = pFile;
        mCreateJar = pCreateJar;

        // An existing empty file is accepted and overwritten. Any file with content is refused, so
        // an archive is never appended to or clobbered.
        if (pFile.exists() && pFile.length() > 0)
            throw new IOException ("file already exists: " + pFile);

        if (mCreateJar) {
            if (pManifest == null) {
                // An empty Manifest still makes the JarOutputStream write a manifest entry first,
                // ahead of every entry added later.
                pManifest = new Manifest();
            }
            // The 4096-byte buffer sits between the zip stream and the file, so small entry writes
            // are not each sent to disk.
            mZipOutputStream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(pFile), 4096), pManifest);
        } else {
            mZipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(pFile), 4096));
        }
        // Level 9 is Deflater's highest compression. It applies to every entry written after this
        // call until setCompressionLevel is called again.
        setCompressionLevel(Deflater.BEST_COMPRESSION);
    }

    //
    // implements VirtualFileSystem
    //

    /**
     * Returns virtual file system descriptor.
     * @return The VFS descriptor object
     */
    public VirtualFileSystemDescriptor getDescriptor() {
        VirtualFileSystemDescriptor vfsd = super.getDescriptor();
        // The base descriptor is changed so this file system reports itself writable.
        vfsd.setReadOnly(false);
        return vfsd;
    }

    /**
     * Gets a virtual file
     *
     * @param pVirtualPath the path of the file to get, from the root of the file system
     * @returns the VirtualFile for the given path
     */
    public VirtualFile getFile (VirtualPath pVirtualPath) {

        String name = pVirtualPath.getPath("/");

        if (name.length() > 0) {
            // Files are looked up under their plain name first, then under the trailing-slash name
            // that directory entries use.
            ZipEntry    ze = getEntry(name);

            if (ze == null) {

                String dirName = name + "/";
                ze = getEntry(dirName);
                if (ze == null) {
                    // A directory that only appears as a parent of other entries has no ZipEntry
                    // but is still returned as a directory.
                    if (mDirectoryHash.containsKey(dirName)) {
                        // Allow storing directories without zip entries
                        return new ZipOutVirtualDir(this, pVirtualPath);
                    }
                }
            }

            // ze may be null here; ZipOutVirtualFile then allocates a new, not yet written entry
            // for the path.
            return new ZipOutVirtualFile(this, ze, pVirtualPath);

        } else
            return new ZipOutVirtualDir (this, pVirtualPath);
    }


    /**
     * Gets virtual file system directory separator.
     * This is expected to be "/"
     *
     * @return "/" for slash character
     */
    public String separator() {
        return "/";
    }

    //
    // end VirtualFileSystem
    //

    /**
     * Returns the ZIP OutputStream for this ZIP file system's underlying OutputStream
     *
     * @return a ZipOutputStream for this ZipOutFileSystem
     */
    public ZipOutputStream getZipOutputStream () {
        return mZipOutputStream;
    }


    /**
     * Returns the last modified time of the archive.
     */
    public long lastModified () {
        // Reflects the archive file on disk, which changes as buffered data is flushed.
        return mFile.lastModified();
    }

    /**
     * Returns the named ZipEntry, or null if it doesn't exist.
     * @param pName the name of the ZipEntry to return.
     * @return the ZipEntry for the given pName, or null if it doesn't exist.
     */
    protected ZipEntry getEntry (String pName) {
        return (ZipEntry) mEntriesHash.get (pName);
    }


    /**
     * Adds a ZIP entry.
     * This is used to add a ZipEntry to the table of ZipEntries.
     * @param pZipEntry adds the ZipEntry to the internal table of ZipEntries.
     */
    protected void addEntry (ZipEntry pZipEntry) {
        String path = pZipEntry.getName();
        // A later entry with the same name replaces the earlier one in this table.
        mEntriesHash.put (path, pZipEntry);

        // Directory entries end in "/". The slash is dropped so the directory itself is filed
        // under its parent by its bare name.
        if (path.endsWith("/"))
            path = path.substring(0,path.length()-1);

        // Handle directory listing
        for (;;) {

            if (path.endsWith("/"))
                path = path.substring(0,path.length()-1);
            String parent, name;
            int idx = path.lastIndexOf('/');

            if (idx >= 0) {
                parent = path.substring(0, idx+1);
                name = path.substring(idx+1);
            } else {
                parent = "/";
                name = path;
            }

            Vector entries = (Vector) mDirectoryHash.get(parent);

            if (entries != null) {
                // The contains check keeps names unique when a file and its directory entry, or
                // repeated entries, share a parent.
                if (!entries.contains(name))
                    entries.addElement(name);
                break;
            }

            entries = new Vector();
            mDirectoryHash.put(parent, entries);
            entries.addElement(name);

            path = parent;
            if (parent.equals("/"))
                break;
        }
    }


    /**
     * Shared empty result, so unknown directories don't allocate a new array each time.
     */
    protected final static String [] NO_ENTRIES = new String[0];

    /**
     * Lists all the files in the parent directory.  This is different than ZipFile list method
     * as we only list files that are in the same directory as the parent.
     * @param pName the parent directory name to check if files are located in it.
     * @return an array a files (as String objects) located in the specified pName.
     */
    protected String[] listEntries (String pName) {
        // pName must carry the trailing slash used as the key by addEntry, or "/" for the top
        // level.
        Vector entries = (Vector) mDirectoryHash.get (pName);

        if (entries == null)
            return NO_ENTRIES;

        String [] list = new String[entries.size()];
        // A copy, so callers can't change the stored listing.
        entries.copyInto(list);

        return list;
    }

    /**
     * Returns the file system-specific path for the given virtual path.
     * @param pVirtualPath VirtualPath to convert to local path
     * @return local path
     */
    protected String toLocalPath (VirtualPath pVirtualPath) {
        return pVirtualPath.getPath(separator());
    }

    /**
     * Returns the default name for this archive.  This is derived from the
     * filename of the ZIP file.
     */
    protected String getDefaultName () {
        return mFile.getName();
    }

    /**
     * Opens a Zip Entry and returns the OutputStream for storing
     * data within the Zip file. If another ZIP entry is already open,
     * an IOException is thrown.
     *
     * @param pEntry the ZipEntry to open.
     * @return the OutputStream for the entry, or null for a directory entry.
     */
    synchronized OutputStream openZipEntry (ZipEntry pEntry) throws IOException {
        // If another entry is open, then an exception is thrown.
        if (mOpenZipEntry != null) {
            // A zip stream writes one entry at a time, so a second entry can't begin until the
            // first is closed.
            throw new IOException("Other zip entry " + mOpenZipEntry.getName() + " already open, so can't open " + pEntry.getName());
        }

        OutputStream ostrm = null;
        // If we're not writing a directory, then we must write content.
        if (!pEntry.isDirectory()) {
            // The wrapper is built before putNextEntry; if putNextEntry throws, the entry is
            // neither marked open nor recorded.
            ostrm = new ZipOutVirtualFileOutputStream(pEntry, this);
        }
        getZipOutputStream().putNextEntry(pEntry);
        if (pEntry.isDirectory()) {
            // Directories have no content, so they are closed at once and never block later
            // entries. null is returned for them.
            getZipOutputStream().closeEntry();
        }
        else {
            mOpenZipEntry = pEntry;
        }
        // Entries are recorded only after putNextEntry succeeds, so lookups see only entries
        // actually started in the stream.
        addEntry (pEntry);

        return ostrm;
    }

    /**
     * Called when the output stream of a zip entry is closed.  Closes the
     * entry in the underlying zip output stream.
     *
     * @param pZipEntry the ZipEntry to close.
     */
    synchronized void closeZipEntry (ZipEntry pZipEntry) throws IOException {
        // The archive was already closed, which also closed any open entry.
        if (mZipOutputStream == null)
            return;
        // Only allow the currently open entry to be closed.
        if (pZipEntry != mOpenZipEntry) {
            // The comparison is by identity, so an equal-named but different ZipEntry object is
            // refused.
            throw new IOException("Trying to close zip entry " + pZipEntry.getName() + " which is not the open zip entry " + mOpenZipEntry.getName());
        }

        mZipOutputStream.closeEntry();
        mOpenZipEntry = null;
    }

    public void close() throws IOException {
        // Finishes any entry whose stream was never closed, so the archive's central directory can
        // be written.
        if (mZipOutputStream == null)
            return;
        if (mOpenZipEntry != null)
            mZipOutputStream.closeEntry();
        mOpenZipEntry = null;
        mZipOutputStream.close();
        // After close, the file system holds no stream, and no further entries or compression
        // changes are possible.
        mZipOutputStream = null;
    }

    /**
     * This class wraps the OutputStream of a ZIP entry in order to close the
     * entry in the file system when the stream is closed.
     */
    static class ZipOutVirtualFileOutputStream extends FilterOutputStream {
        ZipEntry mZipEntry;
        ZipOutFileSystem mZipOutFileSystem;

        public ZipOutVirtualFileOutputStream (ZipEntry pZipEntry, ZipOutFileSystem pZipOutFileSystem) {
            super(pZipOutFileSystem.getZipOutputStream());
            mZipOutFileSystem = pZipOutFileSystem;
            mZipEntry = pZipEntry;
        }


        /**
         * Forwards whole arrays. FilterOutputStream's inherited version would write them one byte
         * at a time.
         */
        public void write (byte [] b, int off, int len)
                throws IOException {
            out.write(b, off, len);
        }

        /**
         * This closes only the current entry, not the shared archive stream, which must stay open
         * for later entries.
         */
        public void close() throws IOException {
            if (mZipEntry != null && mZipOutFileSystem != null)
                mZipOutFileSystem.closeZipEntry(mZipEntry);

            // Clearing the fields makes a second close a no-op instead of a second closeZipEntry.
            mZipOutFileSystem = null;
            mZipEntry = null;
            out = null;
        }
    }

    /**
     * Copy the files and directories specified by all but the last argument to
     * the zip file specified by the last argument.
     * @param pArgs input files or directories followed by the output zip file
     */
    public static void main (String [] pArgs) throws IOException {
        if (pArgs.length < 2) {
            System.out.println ("zip file [file2 [file 3 [etc]]] output");
            System.exit(1);
        }
        String strOutput = pArgs[pArgs.length-1];
        File fileOutput = new File (strOutput);
        // Only a warning; the constructor still refuses the file if it is non-empty.
        if (fileOutput.exists()) {
            System.out.println ("Output file " + strOutput + " already exists.");
        }
        boolean bFinished = false;
        ZipOutFileSystem vfsZip = new ZipOutFileSystem (fileOutput);
        try {
            for (int i=0; i < pArgs.length - 1; i++) {
                File fileInput = new File(pArgs[i]);

                if (! fileInput.exists()) {
                    throw new FileNotFoundException(pArgs[i]);
                } else if (fileInput.isDirectory()) {
                    VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput);
                    System.out.println("Calling copyDirectory");
                    // The directory's contents are copied to the root of the archive, not under
                    // the directory's own name.
                    MoreVirtualFileUtils.copyDirectory(vfsLocal.getFile("/"), vfsZip.getFile("/"), true);

                } else {
                    System.out.println("Calling copyFile");
                    VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput.getAbsoluteFile().getParentFile());
                    VirtualFile vfInput = vfsLocal.getFile(fileInput.getName());
                    MoreVirtualFileUtils.copyFilePreservingDate(vfInput, vfsZip.getFile(fileInput.getName()));
                }
            }
        } catch (Throwable t) {
            // If the copy failed, a close error is swallowed so the original Throwable is the one
            // rethrown.
            try {
                vfsZip.close();
            } catch (IOException ioe) {
                if (bFinished)
                    throw ioe;
            }
            throw t;
        }
        try {
            // Set before closing so a close failure on the normal path is always reported.
            bFinished = true;
            vfsZip.close();
        } catch (IOException ioe) {
            if (bFinished)
                throw ioe;
        }
    }

    public boolean getCreateJar () {
        return mCreateJar;
    }

    /**
     * Returns the number of entries in this zip file.
     */
    public int getEntriesCount() {
        // Counts file and directory entries started so far, with same-named entries counted once.
        return mEntriesHash.size();
    }

    /**
     * Sets the compression level for all future files added to the archive.
     * Multiple calls may be used to set different levels for subsequent entries.
     * @param pCompressionLevel the level of compression as defined by java.util.zip.Deflater
     */
    public void setCompressionLevel (int pCompressionLevel) {
        // Must not be called after close(), since the stream field is then null.
        mZipOutputStream.setLevel(pCompressionLevel);
    }
}
