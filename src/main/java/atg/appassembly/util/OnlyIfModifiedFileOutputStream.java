package atg.appassembly.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This provides an OutputStream to a specific file. However, it will only
 * write it if the output differs from what's already there.
 * 
 * This does not do any file locking. It assumes that the absence of a lock is
 * acceptable. It also assumes that the contents of any "original" (aka
 * previously existing) file does not change while it's working.
 * 
 */
public class OnlyIfModifiedFileOutputStream extends OutputStream {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/OnlyIfModifiedFileOutputStream.java#2"
    + " $$Change: 651448 $";

  /**
   * Debug level flag
   */
  static final boolean kDebug = false;

  /**
   * The ultimate destination file.
   */
  File mOriginalFile;

  /**
   * The temporary File we'll be writing to
   */
  File mTempFile;

  /**
   * The current OutputStream we're working with.
   */
  OutputStream mCurrentOut;

  /**
   * @see #OnlyIfModifiedFileOutputStream(File, boolean)
   */
  public OnlyIfModifiedFileOutputStream(File pFile) throws FileNotFoundException,
      IOException {
    this(pFile, false);
  }

  /**
   * @param pFile  The file to write to.
   * @param pAppend Whether to append or not.
   * @throws FileNotFoundException Thrown from FileOutputStream
   * @throws IOException Thrown if the existing file cannot be written to
   */
  public OnlyIfModifiedFileOutputStream(File pFile, boolean pAppend)
      throws FileNotFoundException, IOException {
    // With append off and an existing file, output goes to a temp file and is compared on close;
    // otherwise it is written straight to the target.
    mOriginalFile = pFile;

    // If we're not going to append and there's an existing file we should
    // do some setup.
    if (pAppend == false && pFile.exists()) {

      // Is this file writable by us?
      if (pFile.canWrite() == false) {
        // Checked now, so an unwritable target fails at construction rather than after all output
        // has been produced.
        throw new IOException("Cannot write to file "
            + pFile.getAbsolutePath());
      }

      if (pFile.isDirectory() == true) {
        throw new IOException("Cannot write to file "
            + pFile.getAbsolutePath() + " because it is a directory.");
      }

      // Try to create a temporary file, if we can't then hope for the
      // best.
      try {
        // Uses the target's name as prefix and the default .tmp suffix, in the default temp
        // directory.
        mTempFile = File.createTempFile(pFile.getName(), null);
      } catch (IOException e) {
        // Without a temp file, output goes straight to the target, and close skips the comparison
        // because mTempFile stays null.
        mCurrentOut = new FileOutputStream(mOriginalFile);
      }

      if (mTempFile != null) {
        mCurrentOut = new FileOutputStream(mTempFile);
      }
    } else {
      // If we're appending or there's no existing file
      // then just set mCurrentOut, no need for a temp file.
      mCurrentOut = new FileOutputStream(pFile, pAppend);
    }
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException {
    mCurrentOut.write(b);
  }

  /**
   * @see java.io.OutputStream#write(byte[])
   */
  public void write(byte[] b) throws IOException {
    mCurrentOut.write(b);
  }

  /**
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public void write(byte[] b, int off, int len) throws IOException {
    mCurrentOut.write(b, off, len);
  }

  /**
   * @see java.io.OutputStream#flush()
   */
  public void flush() throws IOException {
    mCurrentOut.flush();
  }

  /**
   * Closes the stream, then if the stream is differs from what's already
   * contained in the file it will be written over the existing one.
   * Otherwise, nothing happens.
   * 
   * @see java.io.OutputStream#close()
   */
  public void close() throws IOException {
    boolean bSuccess = false;

    try {
      // Close the current stream.
      mCurrentOut.close();

      // If we're using a temp file, see if it has the same file as the original
      // file.
      if (mTempFile != null) {

        // See if the two files have the same contents. If they don't have
        // the same contents, then set up the new output stream.
        byte[] bytesNew = getFileBytesIfDiffering(mTempFile, mOriginalFile);

        // If we have new bytes then write over the original file.
        if (bytesNew != null) {
          // Rewritten only when the contents differ, so an identical result leaves the target and
          // its timestamp untouched.
          FileOutputStream fos = new FileOutputStream(mOriginalFile);
          try {
            fos.write(bytesNew);
          } finally {
            fos.close();
          }
        }
      }
    } finally {
      // Make sure that regardless if we're successful or not we remove that
      // temp file and clear out the field
      if (mTempFile != null) {
        // Runs even if the comparison or the rewrite throws, so no temp file is left behind.
        mTempFile.delete();
        mTempFile = null;
      }
    }
  }

  /**
   * Returns the bytes contained in File 1 if the two files differ in
   * content.
   *  
   * @param pFile1 The first file.
   * @param pFile2 The second file.
   * @return byte[] Null if they're the same, otherwise if they differ it
   * returns the contents of pFile1
   * @throws IOException If pFile1 cannot be read
   */
  protected byte[] getFileBytesIfDiffering(File pFile1, File pFile2)
    throws IOException {
    
    byte[] bytes1 = readFileBytes(pFile1);
    
    // If file2 doesn't exist then we have new bytes. 
    if(pFile2.exists() == false) {
      return bytes1; 
    }
      
    // If the lengths are not the same then the files differ.
    if(bytes1.length != pFile2.length()) {
      // The length check avoids reading the original: 120 new bytes against a 118-byte file differ
      // at once.
      return bytes1; 
    }
        
    // An original that cannot be read counts as different, so the new bytes are written over it.
    try
    {
      byte[] bytes2 = readFileBytes(pFile2);
      
      // Again, if the lengths are different, then the files differ.
      if(bytes1.length != bytes2.length){
        return bytes1;         
      }
      
      // Now comparing byte by byte.
      int len = bytes1.length; 
      for(int i = 0; i < len; i++)
      {
        // We found a difference, return the bytes for file 1
        if(bytes1[i] != bytes2[i])
          return bytes1; 
      }
      
      // If we got to the end, then we found no difference and return null
      return null; 
    }catch(IOException e)
    {
      // if we ran into an exception when reading file2
      // file2's permissions may prevent it from being read.
      // return file1
      return bytes1;
    }
  }
  
  void dumpBytes(byte[] bytes1, byte[] bytes2)
  {
    try{
      
     System.out.println("--------------------");
     System.out.println("File1: ");
     System.out.println(new String(bytes1, "utf8"));   
     System.out.println("--------------------");
     System.out.println("--------------------");
     System.out.println("File2: ");
     System.out.println(new String(bytes2, "utf8"));             
     System.out.println("--------------------");
    
   } catch (UnsupportedEncodingException e) {
     e.printStackTrace();
   }
 }  

  /**
   * Reads the contents of a file in to a byte array.
   *
   * @param pFile File to read
   * @return Bytes contained in the file.
   * @exception IOException if an I/O problem occurs
   **/
  protected byte[] readFileBytes (File pFile)
      throws IOException
  {
      FileInputStream fin = null;
      try {
          fin = new FileInputStream(pFile);
          // Sized from the file length before reading. A read may return fewer bytes than asked,
          // so the loop runs until the array is full.
          byte[] ret = new byte[(int) pFile.length()];
          for (int numToRead = ret.length; numToRead > 0;) {
              // The offset is the count already read: with 100 bytes and a first read of 60, the
              // next read starts at 60 and asks for 40.
              int numRead = fin.read(ret, ret.length - numToRead, numToRead);
              if (numRead < 0) {
                  throw new IOException("Premature end of file in: "
                                        + pFile);
              }
              numToRead -= numRead;
          }
  
          return ret;
      }
      finally {
          // A failure on close is ignored, so it cannot replace the result or an earlier
          // exception.
          try {
              if (fin != null) {
                  fin.close();  
              }
          } catch (IOException exc) {
          }
      }
  }
}
