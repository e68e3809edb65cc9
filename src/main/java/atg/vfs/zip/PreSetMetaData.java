package atg.vfs.zip;

import java.io.IOException;

/**
 * A file whose meta data (its modification time) must be set before its content is written, as
 * for an entry of a ZIP archive being written.
 *
 * @see MoreVirtualFileUtils#copyFilePreservingDate
 */
public interface PreSetMetaData {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/PreSetMetaData.java#2 $$Change: 651448 $";

  /** sets the modification time; only possible before the content is written */
  public void setLastModified(long pTime) throws IOException;
}
