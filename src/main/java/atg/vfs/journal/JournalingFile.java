/*
 * Wraps one file of an underlying virtual file system and records every change to it in the
 * journal of its owning JournalingFileSystem. Reads and queries go straight to the underlying
 * file. Creating, writing, touching, renaming, deleting and making directories first add a journal
 * entry and only then call the underlying file. Navigation results are wrapped again, so files
 * reached through a child or parent keep journaling. The journal is fetched from the file system
 * on each call, so it must have been opened before any changing method runs.
 */
package atg.vfs.journal;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;
import atg.vfs.owner.OwnedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JournalingFile extends VirtualFileImpl implements VirtualFile, OwnedFile {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/JournalingFile.java#2 $$Change: 651448 $";

    /**
     * The owning file system; getJournal asks it for its journal every time rather than caching
     * one here.
     */
    JournalingFileSystem mJournalingFileSystem;
    VirtualFile mUnderlyingFile;

    /**
     * A null file system or null underlying file fails with IllegalArgumentException; pVFSName is
     * stored as given, even when null.
     */
    JournalingFile(JournalingFileSystem pJournalingFileSystem,
                   VirtualFile pUnderlyingFile,
                   String pVFSName)
    {
        if (pJournalingFileSystem == null) {
            throw new IllegalArgumentException();
        }
        if (pUnderlyingFile == null) {
            throw new IllegalArgumentException();
        }

        mJournalingFileSystem = pJournalingFileSystem;
        mFileSystem = pJournalingFileSystem;
        mUnderlyingFile = pUnderlyingFile;
        // Must follow the assignment of mUnderlyingFile, because getVirtualPath reads that field
        // and would throw NullPointerException if run first.
        mVirtualPath = getVirtualPath();
        mVFSName = pVFSName;
    }

    /*
     * Return journaling file system associated with this journaling 
     * file.
     *
     * @return journaling file system
     */
    public JournalingFileSystem
    getJournalingFileSystem()
    {
        return mJournalingFileSystem;
    }

    /**
     * Returns null until JournalingFileSystem.open() has created the journal, so every journaling
     * method here throws NullPointerException before then.
     */
    public Journal
    getJournal()
    {
        return mJournalingFileSystem.getJournal();
    }

    public VirtualFile
    getUnderlyingFile()
    {
        return mUnderlyingFile;
    }

    public boolean
    createNewFile()
            throws IOException
    {
        Journal j = getJournal();

        // An existing file returns false without a journal entry. Otherwise the entry is recorded
        // before the underlying call, so it is kept whatever createNewFile returns.
        if (exists()) { return false; }
        j.addFile(this);

        return mUnderlyingFile.createNewFile();
    }
    
    /**
     * Reads are not journaled.
     */
    public InputStream
    getInputStream()
            throws IOException
    {
        return mUnderlyingFile.getInputStream();
    }

    /*
     * Return an output stream for this journaling file.  If the
     * underlying file does not exist then its parent directories are
     * created and it is added to the journal as an add file entry.
     * Otherwise it is added as an update file entry.
     */
    public OutputStream
    getOutputStream()
            throws IOException
    {
        Journal journal = getJournal();
        // Existence is tested before any parent is made, which picks an add or an update entry;
        // for example, writing a/b.txt with a missing journals a through the wrapped parent's
        // mkdirs, then adds the file.
        boolean addFlag = !exists();

        if (addFlag) {
            VirtualFile parent = getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            journal.addFile(mUnderlyingFile);    
        } else {
            journal.updateFile(mUnderlyingFile);
        }
        // The underlying stream is opened after the journal entry, so a failure here leaves the
        // entry in place.
        OutputStream underlyingStream = mUnderlyingFile.getOutputStream();
        VirtualPath path = getVirtualPath();
        // The caller writes through the stream the journal builds from this path and the
        // underlying stream, not through the underlying stream directly.
        OutputStream answer = journal.getOutputStream(path, underlyingStream);

        return answer;
    }

    /**
     * Children are wrapped and share this file's VFS name; if the underlying file returns null,
     * the constructor throws IllegalArgumentException.
     */
    public VirtualFile
    getChild(String pName)
    {
        VirtualFile innerChild = mUnderlyingFile.getChild(pName);
        return new JournalingFile(mJournalingFileSystem, innerChild, getVFSName());
    }

    public VirtualFile
    getChild(VirtualPath pPath)
    {
        VirtualFile innerChild = mUnderlyingFile.getChild(pPath);
        return new JournalingFile(mJournalingFileSystem, innerChild, getVFSName());
    }

    public String
    getName()
    {
        return mUnderlyingFile.getName();
    }

    public VirtualPath
    getVirtualPath()
    {
        return mUnderlyingFile.getVirtualPath();
    }

    public String
    getPath()
    {
        return mUnderlyingFile.getPath();
    }

    public String
    getAbsolutePath()
    {
        return mUnderlyingFile.getAbsolutePath();
    }

    public String
    getCanonicalPath()
        throws IOException
    {
        return mUnderlyingFile.getCanonicalPath();
    }

    public String
    getParent()
    {
        return mUnderlyingFile.getParent();
    }
    
    public VirtualFile
    getParentFile()
    {
        VirtualFile parent = mUnderlyingFile.getParentFile();
        // A null parent, as at the root, is passed back as null instead of being wrapped, since
        // the constructor rejects null.
        if (parent == null) { return null; }
        return new JournalingFile(mJournalingFileSystem, parent, getVFSName());
    }

    public boolean
    exists()
    {
        return mUnderlyingFile.exists();
    }

    public boolean
    canRead()
    {
        return mUnderlyingFile.canRead();
    }

    public boolean
    canWrite()
    {
        return mUnderlyingFile.canWrite();
    }

    public boolean
    isFile()
    {
        return mUnderlyingFile.isFile();
    }

    public boolean
    isDirectory()
    {
        return mUnderlyingFile.isDirectory();
    }

    public boolean
    isAbsolute()
    {
        return mUnderlyingFile.isAbsolute();
    }

    public long
    lastModified()
    {
        return mUnderlyingFile.lastModified();
    }
    
    /*
     * Update a file's last modified.
     *
     */
    public void
    setLastModified(long pTime)
            throws IOException
    {
        Journal j = getJournal();

        // The new time is journaled before it is applied, so the entry remains even if the
        // underlying call throws.
        j.updateFileLastModified(this, pTime);

        mUnderlyingFile.setLastModified(pTime);
    }

    public long
    length()
    {
        return mUnderlyingFile.length();
    }

    public boolean
    renameTo(VirtualFile pDest)
        throws JournalRuntimeException
    {
        Journal j = getJournal();
        
        // The rename is journaled first and the entry is kept even when the underlying renameTo
        // returns false.
        j.renameFile(this, pDest);
        
        return mUnderlyingFile.renameTo(pDest);
    }    
    
    public boolean
    mkdir()
        throws JournalRuntimeException
    {
        // An existing directory or file returns false with no journal entry.
        if (exists()) { return false; }
        try {
            Journal j = getJournal();
            j.addFile(this);
        } catch (JournalException je) {
            // Journal failures are rethrown unchecked, and the underlying mkdir is then never
            // attempted.
            throw new JournalRuntimeException(je);
        }
        return mUnderlyingFile.mkdir();
    }
    
    public boolean
    mkdirs()
        throws JournalRuntimeException
    {
        // The parent is itself a JournalingFile, so each missing ancestor recurses through this
        // method and mkdir and is journaled from the top down; for example, with /x present,
        // mkdirs on /x/y/z journals y, then z.
        VirtualFile parent = getParentFile();
        if (parent != null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        // Only this directory's mkdir decides the result, so false comes back when it already
        // existed even if ancestors were just made.
        return mkdir();
    }

    public String[]
    list()
    {
        return mUnderlyingFile.list();
    }

    public String[]
    list(VirtualFilenameFilter pFilter)
    {
        return mUnderlyingFile.list(pFilter);
    }

    public boolean
    delete()
        throws JournalRuntimeException
    {
        Journal j = getJournal();
        
        // The delete is journaled before it happens and the entry stays even when delete returns
        // false.
        j.deleteFile(mUnderlyingFile);
        
        return mUnderlyingFile.delete();
    }

    public String
    toExternalForm()
    {
        return mUnderlyingFile.toExternalForm();
    }

     public boolean
     hasDifferentCase()
     {
         return mUnderlyingFile.hasDifferentCase();
     }
     
    public long
    getChecksum()
        throws IOException
    {
        return mUnderlyingFile.getChecksum();
    }

    /*
     * Delegate the ownership check to the underlying file if it
     * supports ownership; otherwise the file is considered owned.
     */
    public boolean
    checkOwnership()
        throws VirtualFileSystemException
    {
        // An underlying file without ownership support counts as owned.
        if (OwnedFile.class.isAssignableFrom(mUnderlyingFile.getClass())) {
            return ((OwnedFile)mUnderlyingFile).checkOwnership();
        } else {
            return true;
        }
    }

    public String
    toString()
    {
        return "jf:" + mUnderlyingFile;
    }
}
