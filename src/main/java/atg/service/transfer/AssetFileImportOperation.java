package atg.service.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

//--------------------------------------------------------------------------
/** A FileImportOperation interface containing methods unique to asset file
 * imports.
 */

public interface AssetFileImportOperation extends FileImportOperation
{
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/AssetFileImportOperation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The getFreeFormRow returns the FileRow containing values that do not
   * correspond to property names. Each value in the FileRow is associated
   * with the column number as the key.
   *
   * @return The FileRow row of free form rows.
   */
  public FileRow getFreeFormRow()
    throws IOException;

  //-------------------------------------------------------------------------
  /**
   * Set the format strings used to identify sections.
   *
   * @param pFormatStrings The Map of section strings.
   */
  void setFormatStrings(Map pFormatStrings);

  /**
   * Sets the input steam to the asset tab file.
   *
   * @param pInputStream The asset inputs stream.
   */
  void setInputStream(InputStream pInputStream);

  //-------------------------------------------------------------------------
  /**
   * Sets the input encoding.
   *
   * @param pEncoding The input encoding
   */
  void setEncoding(String pEncoding);

}
