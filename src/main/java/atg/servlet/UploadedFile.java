package atg.servlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded with a form: its name on the client, its content type,
 * and its content, in memory or in a temporary file.
 */
public class UploadedFile
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/UploadedFile.java#1 $$Change: 651448 $";

  String mFilename;
  String mContentType;
  byte[] mData;
  File mFile;

  /** An upload held in memory */
  public UploadedFile(String pFilename, String pContentType, byte[] pData) {
    mFilename = pFilename;
    mContentType = pContentType;
    mData = pData;
  }

  /** An upload held in a temporary file */
  public UploadedFile(String pFilename, String pContentType, File pFile) {
    mFilename = pFilename;
    mContentType = pContentType;
    mFile = pFile;
  }

  /** The file's name on the client */
  public String getFilename() { return mFilename; }
  public String getContentType() { return mContentType; }
  /** The temporary file, or null when the content is in memory */
  public File getFile() { return mFile; }

  public long getFileSize() {
    return mFile != null ? mFile.length() : (mData == null ? 0 : mData.length);
  }

  /** The content */
  public InputStream getInputStream() throws IOException {
    return mFile != null ? new FileInputStream(mFile) : new ByteArrayInputStream(mData == null ? new byte[0] : mData);
  }

  /** Deletes the temporary file, if there is one */
  public void deleteTemporaryFile() {
    if (mFile != null && mFile.exists())
      mFile.delete();
    mFile = null;
  }

  public String toString() {
    return mFilename + " (" + mContentType + ", " + getFileSize() + " bytes)";
  }
}
