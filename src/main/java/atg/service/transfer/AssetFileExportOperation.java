package atg.service.transfer;

import java.io.IOException;
import java.io.OutputStream;

//--------------------------------------------------------------------------
/** A FileExportOperation interface containing methods unique to asset file
 * exports.
 */

public interface AssetFileExportOperation extends FileExportOperation
{
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/AssetFileExportOperation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The writeFreeFormRow method writes the rows that contain strings that
   * precede and follow properties being exported but do not correspond to
   * property names.
   *
   * @exception IOException If an IO exception occurs.
   */
  void writeFreeFormRows(FileRow[] pFreeFormRow) throws IOException;

  /**
   * Writes row of headers for asset tab file.
   *
   * @exception IOException If an IO exception occurs.
   */
  void writeHeaders() throws IOException;

  /**
   * Returns the content type.
   *
   * @return The content type.
   */
  String getContentType();

  /**
   * Returns the file name extension.
   *
   * @return The file name extension.
   */
  String getFileNameExtension();

  /**
   * Sets the array of headers.
   *
   * @param pHeaders The array of headers.
   */
  void setHeaders(String[] pHeaders);

  /**
   * Sets the output stream.
   *
   * @param pOut The output stream.
   */
  void setOut(OutputStream pOut);

  /**
   * Sets the asset type display name.
   *
   * @param pAssetTypeDisplayName The display name.
   */
  void setAssetTypeDisplayName(String pAssetTypeDisplayName);
}
