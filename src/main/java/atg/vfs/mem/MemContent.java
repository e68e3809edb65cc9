package atg.vfs.mem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A MemContent instance represents a file System entry.  Note a potential entry represents an entry
 * that may not exist.  A MemContent only applies to entries in the file System.
 *
 */
interface MemContent {

  public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemContent.java#2 $$Change: 651448 $";

	/**
	* Returns the MemVirtualFile associated with this MemContent.
	*/
	public MemVirtualFile getVirtualFile();

	/**
	* Adds the MemVirtualFile to this directory Content.
	*/
  void addChildFile(MemVirtualFile pChild) throws IOException;

	/*
	 * VirtualFile methods...
	 */

	public boolean exists();
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
	public boolean canWrite();
	/**
	 * In MemContentImpl an entry is a directory exactly when it holds a child list, even an empty
	 * one.
	 */
	public boolean isDirectory();
	public long lastModified();
	public void setLastModified(long pTime) throws IOException;

	public long length();
	public String[] list();

	public boolean isLink();

  /**
   * In MemContentImpl null bytes mark the entry as not existing, and a directory rejects this with
   * IOException.
   */
  void setContentBytes(byte pByteArray[]) throws IOException;
  /**
   * In MemContentImpl this returns false for a directory that still has children.
   */
  boolean delete();

}
