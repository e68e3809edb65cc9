package atg.vfs.journal;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerCacheFileSystem;

import java.io.File;

/**
 * <code>JournalingFileSystem</code> is an implementation of 
 * the VirtualFileSystem interface that provides a logging
 * capability to another VirtualFileSystem.  Methods that update
 * the state of a file (i.e. any method that changes the length, name,
 * or contents of a file or directory) are journaled to file.  This 
 * event journal can then be used to determine what files have been
 * changed at a later time.
 * <p>
 * Applications that do not need file journaling should use the underlying
 * VirtualFileSystem directly.
 */
public class JournalingFileSystem 
        extends VirtualFileSystemImpl
        implements VirtualFileSystem {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/JournalingFileSystem.java#2 $$Change: 651448 $";

    String mVFSName;
    VirtualFileSystem mUnderlyingFileSystem;
    File mJournalDirectory;
    Journal mJournal;

    /**
     * The constructor does not create the journal; open() must run before any change is made
     * through files of this system.
     */
    public JournalingFileSystem(VirtualFileSystem pUnderlyingFileSystem,
                                File pJournalDirectory)
            throws JournalException
    {
        if (pUnderlyingFileSystem == null) {
            throw new IllegalArgumentException();
        }
        if (pJournalDirectory == null) {
            throw new IllegalArgumentException();
        }
        
        mUnderlyingFileSystem = pUnderlyingFileSystem;
        mJournalDirectory = pJournalDirectory;
    }

    /*
     * Set the VFS name.
     *
     * @param pVFSName the VFS name
     */
    public void
    setVFSName(String pVFSName)
    {
        mVFSName = pVFSName;
    }
    
    /*
     * Get the VFS name.
     *
     * @return the VFS name
     */
    public String
    getVFSName()
    {
        return mVFSName;
    }

    public VirtualFileSystem
    getUnderlyingFileSystem()
    {
        return mUnderlyingFileSystem;
    }

    public File
    getJournalDirectory()
    {
        return mJournalDirectory;
    }

    public Journal 
    getJournal()
    {
        return mJournal;
    }

    /**
     * Read only by open() when the Journal is built; changing it afterwards has no effect until
     * the next open.
     */
    private boolean mJournalFileContent = false;
    public void setJournalFileContent(boolean pJournalFileContent) { mJournalFileContent = pJournalFileContent; }
    public boolean getJournalFileContent () { return mJournalFileContent; }

    public VirtualFileSystemDescriptor getDescriptor () { return mUnderlyingFileSystem.getDescriptor (); }

    public VirtualFile
    getFile(String pPath)
    { 
        VirtualFile base = mUnderlyingFileSystem.getFile(pPath);
        // Every file handed out is wrapped so changes to it are journaled. The VFS name is copied
        // at creation, so setVFSName has to come before getFile.
        return new JournalingFile(this, base, mVFSName);
    }

    public VirtualFile
    getFile(VirtualPath pPath)
    {
        VirtualFile base = mUnderlyingFileSystem.getFile(pPath);
        return new JournalingFile(this, base, mVFSName);
    }

    public String
    separator()
    {
        return mUnderlyingFileSystem.separator();
    }

    public void
    open()
            throws JournalException
    {
        // mJournal is assigned only here. Each open builds a new Journal and replaces the previous
        // reference.
        mJournal = new Journal(mJournalDirectory, mJournalFileContent);
        mJournal.open();
    }
    
    public void
    close()
            throws JournalException
    {
        mJournal.close();
    }

    /*
     * Pass the owner cache on to the underlying file system if it
     * supports one.
     *
     * @param pOwnerCache the owner cache
     */
    public void
    setOwnerCache(OwnerCache pOwnerCache)
    {
        // Ignored when the underlying file system has no owner cache support.
        if (OwnerCacheFileSystem.class.isAssignableFrom(mUnderlyingFileSystem.getClass())) {
            ((OwnerCacheFileSystem)mUnderlyingFileSystem).setOwnerCache(pOwnerCache);
        }
    }

    /*
     * Return the owner cache of the underlying file system, or null
     * if it does not support one.
     *
     * @return the owner cache
     */
    public OwnerCache
    getOwnerCache()
    {
        if (OwnerCacheFileSystem.class.isAssignableFrom(mUnderlyingFileSystem.getClass())) {
            return ((OwnerCacheFileSystem)mUnderlyingFileSystem).getOwnerCache();
        } else {
            return null;
        }
    }

    /*
     * A destroy method is needed to shutdown the journal file stream.
     */
    protected void
    finalize()
            throws Throwable
    {
        mJournal.close();
    }
    
    public String
    toString()
    {
        // The "jfs:" prefix also becomes the VFS name given by JournalingFileSystemService.
        return "jfs:" + mUnderlyingFileSystem;
    }
    
}
