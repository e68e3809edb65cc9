package atg.service.transfer;

import java.io.IOException;

//--------------------------------------------------------------------------
/** A FileExportOperation Interface is a FileOperation intended to be used for
 * writing out data to a file.
 */

public interface FileExportOperation extends FileOperation
{
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileExportOperation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The writeRows method writes the rows Into the file associated
   * with this FileOperation.  Each FileRow contains the column names and
   * values that are to be written.
   *
   * @param pRows the FileRows that are to be written.
   * @see FileRow
   * @exception IOException If an IO exception occurs.
   */
  public void writeRows(FileRow[] pRows) throws IOException;
}
