package atg.service.transfer;

import java.io.IOException;

//--------------------------------------------------------------------------
/** A FileImportOperation Interface is a FileOperation intended to be used for
 * reading in data from a set of files.
 */

public interface FileImportOperation extends FileOperation
{
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileImportOperation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The getHeaders method returns the column headers taken from the
   * file identified in the createImportOperation method of FileHandler.
   * These headers form the keys for the data returned by the
   * getNextRows method.
   * @return column headers
   * @exception IOException If an IO exception occurs.
   */
  public String[] getHeaders() throws IOException;

  /**
   * The getNextRows method returns the rows contained in the file identified in
   * the createImportOperation of FileHandler.  The rows that are returned
   * will match the pNumRows parameter passed in.  New requests for rows will
   * start from the position last read.  New rows (if available) are guaranteed
   * to contain at least one row, up to pNumRows rows. When the end of the
   * file is reached, an empty array will be returned.
   *
   * @return an array of FileRow Objects with one object for each row
   * @param pNumRows specifies how many rows to read
   * @exception IOException If an IO exception occurs.
   */
  public FileRow[] getNextRows(int pNumRows) throws IOException;
}
