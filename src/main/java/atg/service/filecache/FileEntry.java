package atg.service.filecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class models an entry in the file cache.  It represents access to either
 * a plain file, or an entry inside a ZIP file.
 */
public class FileEntry {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileEntry.java#2 $$Change: 651448 $";

    File mFile;

    boolean mIsZipFile;

    ZipEntry mZipEntry;

    /** Used to hold the reference if we're accessing a non-ZIP file entry */
    FileInputStream mFileInput;

    /** Used to hold the reference if we're accessing a ZIP file entry */
    ZipFile mZipFile;

    /**
     * Construct a normal file entry
     */
    public FileEntry(File pFile)
    {
        mFile = pFile;
    }

    /**
     * Construct an entry that represents a file inside a ZIP archive.
     */
    public FileEntry(File pFile, ZipEntry pZipEntry)
    { this(pFile);
      mIsZipFile = true;
      mZipEntry = pZipEntry;
    }

    /** Get the file */
    public File getFile()
    { return mFile;
    }

    /** Get the length of the entry. */
    public long getLength()
    { if ( ! isZipFile() )
      { // normal file
        // File.length() returns 0 when the file does not exist, so a missing file reads as an
        // empty entry.
        return getFile().length();
      }
      else
      { // ZIP entry.
        // ZipEntry.getSize() returns -1 when the archive does not record the uncompressed size.
        return getZipEntry().getSize();
      }
    }

    /** Is this entry for a file within a zip file? */
    public boolean isZipFile()
    { return mIsZipFile;
    }

    /** Get the last modified time of this file entry. */
    public long getLastModified()
    { if ( ! isZipFile() )
      { // normal file
        // File.lastModified() returns 0 when the file does not exist or cannot be read.
        return getFile().lastModified();
      }
      else
      { // ZIP entry.
        // ZipEntry.getTime() returns -1 when the entry carries no modification time.
        return getZipEntry().getTime();
      }
    }

    /** Get the ZipEntry object if there is one, otherwise null. */
    public ZipEntry getZipEntry()
    { return mZipEntry;
    }

    /**
     * Get an InputStream to the file represented by this object.  The file
     * can be a plain old file or an entry within a ZIP file.
     *
     * Call close() to release the resources opened by this method.
     */
    public InputStream getInputStream()
        throws IOException
    { mZipFile = null;
      mFileInput = null;
      // Both references are cleared first, so close() releases only what this call opens; call
      // close() before calling again.
      if ( mIsZipFile )
      { mZipFile = new ZipFile ( mFile );
        // The stream reads through mZipFile, so it stops working once close() closes the ZIP file.
        return mZipFile.getInputStream(mZipEntry);
      }
      else
      {
        mFileInput = new FileInputStream(mFile);
        return mFileInput;
      }
    }

    /**
     * Close the resources opened by the last call to getInputStream():
     * the ZIP file for a ZIP entry, otherwise the file input stream.
     *
     * @see FileEntry#getInputStream()
     */
    public void close()
    {
      // The flag decides which resource is closed. Close errors are ignored, and the field is
      // cleared so a second close() does nothing.
      if ( mIsZipFile )
      { try
        {
          if ( mZipFile != null )
            mZipFile.close();
        } catch ( IOException exc ) { }
        mZipFile = null;
      }
      else
      { try
        { if ( mFileInput != null )
            mFileInput.close();
        } catch ( IOException exc ) { }
        mFileInput = null;
      }
    }
}
