package atg.vfs;

import java.io.File;
import java.io.IOException;

/**
 * This interface allows VirtualFiles to be derived from a <code>java.io.File</code>
 * object.
 *
 */
public interface VirtualFileOpener
{
	/**
	 * Implementations map a java.io.File to a VirtualFile. VirtualFileOpenerImpl returns the root
	 * of a directory or archive file system.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileOpener.java#2 $$Change: 651448 $";


  /**
   * Returns a VirtualFile from the given <code>java.io.File</code>
   */
  public VirtualFile openVirtualFileFromFile(File f) throws IOException;

}
