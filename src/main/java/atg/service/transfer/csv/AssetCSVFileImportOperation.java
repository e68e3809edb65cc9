package atg.service.transfer.csv;

import atg.core.util.StringUtils;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Map;

//--------------------------------------------------------------------------
/** An AssetFileImportOperation is used to read data from an asset tab file.
  */

public class AssetCSVFileImportOperation extends CSVFileImportOperation implements AssetFileImportOperation {

  //----------------------------------------------------------------
  // The class version string
  //----------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/csv/AssetCSVFileImportOperation.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------
  // Private data
  //----------------------------------------------------------------

  String mEncodedInfo        = null;
  InputStream mInputStream   = null;
  FileRow mFreeFormRow       = null;
  String mEncoding;

  //----------------------------------------------------------------

  public void setFreeFormRow(FileRow pFreeFormRow) { mFreeFormRow = pFreeFormRow; }
  /**
   * Null before startOperation. It also stays null after startOperation when the first line is
   * blank.
   */
  public FileRow getFreeFormRow() { return mFreeFormRow; }

  //----------------------------------------------------------------
  //  *  -- setInputStream
  //----------------------------------------------------------------
  /** This method sets the input stream to the asset file.
    * @param pInputStream -- java.io.InputStream
    */
  //----------------------------------------------------------------
  public void setInputStream (InputStream pInputStream)
  {
    // Read only by initReader, so the stream must be set before startOperation. Closing the
    // operation closes this stream through the reader chain.
    mInputStream = pInputStream;
  }

  //----------------------------------------------------------------
  //  *  -- getInputStream
  //----------------------------------------------------------------
  /** This method returns the input stream to the asset file.
    * @return java.io.InputStream
    */
  //----------------------------------------------------------------
  public InputStream getInputStream ()
  {
    return mInputStream;
  }
  
  //----------------------------------------------------------------------------
  /**
   * setFormatStrings -- (not used)
   */
  //----------------------------------------------------------------------------
  public void setFormatStrings (Map pFormatStrings)
  {
  }

  //----------------------------------------------------------------
  //  *  -- setEncoding
  //----------------------------------------------------------------
  /** This method sets the input encoding.
    * @param pEncoding the input encoding
    */
  //----------------------------------------------------------------
  public void setEncoding (String pEncoding)
  {
    mEncoding = pEncoding;
  }

  //----------------------------------------------------------------
  //  *  -- getEncoding
  //----------------------------------------------------------------
  /** This method returns the input encoding.
    * @return the input encoding
    */
  //----------------------------------------------------------------
  public String getEncoding ()
  {
    return mEncoding;
  }

  //----------------------------------------------------------------
  //  * Public constructor
  //----------------------------------------------------------------
  /**
   * @param pInputStream - java.io.InputStream to import from
   */
  //----------------------------------------------------------------
  public AssetCSVFileImportOperation (InputStream pInputStream)
  {
    // No file, starting row 0 and buffer size 0: startOperation does no skipping and the reader
    // gets its default buffer. The file is never opened because initReader is overridden.
    super(null, 0, 0);
    setInputStream (pInputStream);
  }

  //----------------------------------------------------------------
  /**
   * This method reads the free form row and then the header row of the
   * file that is being processed.
   * @exception IOException If an IO exception occurs.
   */
  //----------------------------------------------------------------

  protected void initHeaders() throws IOException{

    // The free form row contains the NV strings that appears before
    // the keys in the header.

    initFreeFormRow();

    // Initialize headers from the standard CSV file headers.

    super.initHeaders();
  }

  //----------------------------------------------------------------
  //  *  -- initFreeFormRow
  //----------------------------------------------------------------
  /** This method inits the free form row.
    */
  //----------------------------------------------------------------
  protected void initFreeFormRow() throws IOException {

    // Return a string containing a comma delimited row from the
    // currently open file.  The row is stripped of any newline or
    // record separators.  If the end of this file has been reached,
    // null is returned.

    String row = mReader.readLine();

    // Check for empty list.
    if (row == null || StringUtils.isBlank(row)) return;

    // Process the free form row.
    String [] parts = CSVFileHandler.tokenizeCSVRow(row);

    // Convert the row to a file row.
    FileRow fileRow = new FileRow();
    // The first line is always consumed as the free-form row, so the header comes from the second
    // line. The line number here is therefore 1.
    fileRow.setRowNumber(mReader.getLineNumber());

    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      // Keys are column indexes as strings, so a,b gives 0=a and 1=b. The row is tokenized from
      // one physical line, so a quoted value does not continue onto later lines.
      fileRow.addRowValue(String.valueOf(i), part);
    }

    setFreeFormRow(fileRow);
  }

  //----------------------------------------------------------------
  protected void initReader() throws IOException {
    Reader fReader = null;
    // Bytes are decoded with the configured encoding, or the platform default charset when none is set.
    String encoding = getEncoding();
    fReader = (encoding == null) ? new InputStreamReader(getInputStream())
                                 : new InputStreamReader(getInputStream(), encoding);

    // With a zero buffer size, we create it without a buffer size.
    if (mBufferSize == 0) {
      // Zero uses the default buffer. Any other value goes to LineNumberReader, which rejects
      // values below one.
      mReader = new LineNumberReader(fReader);
    }
    else {
      mReader = new LineNumberReader(fReader,mBufferSize);
    }
  }
}
