package atg.service.filecache;

import atg.core.cache.TimelyLRULLElement;

import java.io.File;

/**
 * Class to store "File" attributes that may be needed so that the corresponding
 * file system interactions are avoided
 **/
public class FileAttributes extends TimelyLRULLElement {
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileAttributes.java#2 $$Change: 651448 $";

  //---------------
  /**
   * The File "path"
   **/
  File mFile;

  /**
   * lastModified value of the file when the FileAttributes object was made
   **/
  long mLastModified;

  /**
   * canRead value of the file when the FileAttributes object was made
   **/
  boolean mCanRead;

  /**
   * isFile value of the file when the FileAttributes object was made
   **/
  boolean mIsFile;

  /**
   * isDirectory value of the file when the FileAttributes object was made
   **/
  boolean mIsDirectory;

  //---------------------------------------
  public boolean isFile() {
    return mIsFile;

  } // of isFile()

  //---------------------------------------
  public boolean isDirectory() {
    return mIsDirectory;

  } // of isDirectory()

  //---------------------------------------
  public boolean canRead() {
    return mCanRead;

  } // of canRead()

  //---------------------------------------
  public String getPath() {
    return mFile.getPath();

  } // of getPath()

  //---------------------------------------
  public File getFile() {
    return mFile;

  } // of getFile()

  //---------------------------------------
  public long getLastModified() {
    return mLastModified;

  } // of getLastModified()

  //---------------------------------------
  public FileAttributes(File pFile) {
    // The path string is the cache key. No separate value is passed, because getValue returns the
    // element itself.
    super(pFile.getPath(), null);
    mFile = pFile;

    // These values are captured once and never refreshed. For a path that does not exist,
    // java.io.File gives 0 and false for all of them. The cache later compares this timestamp to
    // decide whether the entry is still valid.
    mLastModified = pFile.lastModified();

    mCanRead = pFile.canRead();
    mIsFile = pFile.isFile();

    // isDirectory is only queried when the path is not a file, so mIsDirectory stays false for
    // files.
    if (!mIsFile)
      mIsDirectory = pFile.isDirectory();

  } // of constructor()

  //---------------------------------------
  public Object getValue() {
    // The element serves as its own cached value, so a lookup yields the FileAttributes directly.
    return this;

  } // of getValue()

  //---------------------------------------
} // of FileAttributes
