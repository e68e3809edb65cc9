package atg.service.transfer.csv;

import atg.service.transfer.FileImportOperation;
import atg.service.transfer.FileRow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------
/** A CSVFileImportOperation is used to read data from a specific Comma-Separated
  * data.
  *
  */

public class CSVFileImportOperation implements FileImportOperation {

  //----------------------------------------------------------------
  // The class version string
  //----------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/csv/CSVFileImportOperation.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------
  // The name of the resources file.
  //----------------------------------------------------------------
  public static final String RESOURCE_NAME = "atg.service.transfer.Resources";
  /**
   * Loaded once when the class initializes; a missing bundle makes class initialization fail.
   */
  public static ResourceBundle sBundle = ResourceBundle.getBundle(RESOURCE_NAME);

  //------------------------------------
  // final class members
  //------------------------------------

  private static final FileRow[] EMPTY_ARRAY=new FileRow[0];

  //----------------------------------------------------------------
  // Private data
  //----------------------------------------------------------------

  protected LineNumberReader mReader = null;
  protected String[] mHeaders = null;
  protected File mFile = null;
  protected int mStartingRow = 0;
  protected int mBufferSize = 0;

  //----------------------------------------------------------------
  //  *  -- constructor
  //----------------------------------------------------------------
  /**
   * @param pFile - java.io.File to import
   * @param pStartingRow - the row to begin importing from
   * @param pBufferSize - the size of the read buffer
   */
  //----------------------------------------------------------------

  public CSVFileImportOperation(File pFile, int pStartingRow, int pBufferSize) {
    mFile = pFile;
    // Counted in physical lines with the header as line 1, not in records. Zero or below means no
    // skipping.
    mStartingRow = pStartingRow;
    mBufferSize = pBufferSize;
  }


  //----------------------------------------------------------------
  //  *  -- startOperation
  //----------------------------------------------------------------
  /**
   * Initializes the reader for the file to open.  This method also sets
   * the Headers--assumed to be located at the first row of the file--and
   * skips to the starting row if one was given.
   */
  //----------------------------------------------------------------
  public void startOperation() throws IOException {
    // Initiate the file reader. This will allows to read the file line by
    // line, preventing file with very long lines.
    //
    initReader();
    // Parse the header row.
    initHeaders();
    // Skip to the start of the data.
    if(mStartingRow>0) skipTo(mStartingRow);
  }

  //----------------------------------------------------------------
  /**
   * This method closes the reader.
   *
   * @see  startOperation
   */
  //----------------------------------------------------------------
  public void endOperation() throws IOException {
    closeReader();
  }

  //----------------------------------------------------------------
  /**
   * This method initializes a java.io.LineNumberReader.
   */
  //----------------------------------------------------------------

  protected void initReader() throws IOException {
    FileReader fReader = null;
    try {
      fReader = new FileReader(mFile);
    }
    catch (FileNotFoundException exc) {
      // Only the message survives, so callers see a plain IOException instead of
      // FileNotFoundException.
      throw new IOException(exc.getMessage());
    }

    // With a zero buffer size, we create it without a buffer size.
    if (mBufferSize == 0) {
      // Zero uses the default buffer; a negative size makes LineNumberReader throw
      // IllegalArgumentException.
      mReader = new LineNumberReader(fReader);
    }
    else {
      mReader = new LineNumberReader(fReader,mBufferSize);
    }
  }

  //----------------------------------------------------------------
  /**
   * This method reads the header row of the file that is being processed
   * and stores its columns as the headers.
   * @exception IOException If an IO exception occurs or the header row
   * contains control characters.
   */
  //----------------------------------------------------------------

  protected void initHeaders() throws IOException{

    // Return a string containing a comma delimited row from the
    // currently open file.  The row is stripped of any newline or
    // record separators.  If the end of this file has been reached,
    // null is returned.

    String headerLine = mReader.readLine();
    if (headerLine == null) {
      throw new IOException("Unable to read header row. End of file reached");
    }
    // The header is a single physical line. Any ISO control character rejects the file, including
    // a tab, so tab-separated files fail here.
    char[] headerChars = headerLine.toCharArray();
    for(int i=0;i<headerChars.length;i++) {

      if(Character.isISOControl(headerChars[i])) {
        throw new IOException(sBundle.getString("illegalFileType"));
      }
    }
    // The header count fixes how many values every data row must have. The header is parsed
    // without the quote-balance check.
    mHeaders = CSVFileHandler.tokenizeCSVRow(headerLine);
  }

  //----------------------------------------------------------------
  /**
   * This method reads out data from the file being processed until the current
   * line-number is equal to pLineNumber
   * @param pLineNumber The line-number that is to be skipped to.
   * @exception IOException If an IO exception occurs.
   */
  //----------------------------------------------------------------

  private void skipTo(int pLineNumber) throws IOException {
    // Make sure we're currently on a previous line.
    int currentLine = mReader.getLineNumber();
    // Line numbers count the lines already read, which is 1 right after the header. Asking for an
    // earlier line is an error.
    if (currentLine > pLineNumber){
      throw new IOException("Unable to skip to line " + pLineNumber + ". Import operation is already past that point");
    }

    // Read in rows from the file until we reach the correct line.
    while (currentLine != pLineNumber){
      // Reads whole lines, so a quoted record spanning lines counts as several. For example,
      // skipTo(3) right after the header reads lines 2 and 3, and the next record starts on line
      // 4.
      String rowStr = mReader.readLine();
      if (rowStr == null) {
        throw new IOException("Unable to skip to line " + pLineNumber + ". End of file reached");
      }
      currentLine = mReader.getLineNumber();
    }
  }
  //----------------------------------------------------------------


  protected void finalize() throws Throwable {
    closeReader();
  }

  //----------------------------------------------------------------
  /**
   * This method closes the open input stream.
   */
  //----------------------------------------------------------------

  private void closeReader() {
    // Returns at once when already closed, so endOperation and finalize may both run. Close errors
    // are ignored.
    if (mReader == null) return;
    try {
      mReader.close();
    } catch (IOException exc) { }
    mReader = null;
  }

  //----------------------------------------------------------------
  /**
   * This method returns an array consisting of the headers for each of the
   * columns in the file that is being processed.  This array will only
   * have content if startOperation has already been called.
   * @return An array containing each of the headers of the file being read.
   * @exception IOException If an IO exception occurs.
   */
  //----------------------------------------------------------------

  public synchronized String[] getHeaders() throws IOException{
    // Null before startOperation. The field itself is returned, not a copy.
    return(mHeaders);
  }

  //----------------------------------------------------------------
  //  *  -- getNextRows
  //----------------------------------------------------------------
  /** This method returns after parsing up to pNumRows rows breaking out the
    * columns of up to pNumRows rows of the file.
    *
    * @param pNumRows Maximum number of rows to load.  If there are
    * less than pNumRows rows remaining in the file, fewer will be
    * loaded.
    * @return FileRow containing a complete row that had been
    * parsed into its columns.
    * @exception IOException if an IO problem occurs.
    */
  //----------------------------------------------------------------

  public synchronized FileRow[] getNextRows(int pNumRows) throws IOException{

    // If no rows are requested, return an empty array.
    if (pNumRows<=0) return(EMPTY_ARRAY);

    // Process each row.
    List entries = new ArrayList();
    // Stops early at end of input or at a blank line, so fewer rows may come back, or an empty
    // array once the end is reached.
    for (int i = 0; i < pNumRows; i++){

      // If no more rows, break out of the loop.
      String [] parts = CSVFileHandler.tokenizeCSVRow(mReader);
      if (parts == null) break;


      // If the number of header values and columns in the parsed parts does
      // not match, barf.
      if (parts.length != mHeaders.length) {
        // On a count mismatch, the rows already parsed in this call are lost, but the reader has
        // already moved past them.
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < parts.length; j++) sb.append(" " + j + ": " + parts[j]);
        throw new IOException("The following row contains " + parts.length +
                              " values instead of " + mHeaders.length + ". " + sb.toString() );
      }

      // Create a row entry.
      FileRow fileRow = new FileRow();

      // increment rowNumber
      int currentRowNumber = fileRow.getRowNumber();
      fileRow.setRowNumber(currentRowNumber++);

      // Load the parsed parts into the file row entry.
      for (int j = 0; j < parts.length; j++) {
        String part = parts[j];
        // Column j is keyed by header j. With duplicate header names, the later column overwrites
        // the earlier one.
        fileRow.addRowValue(mHeaders[j],part);
      }

      // Add the row to the list.
      entries.add(fileRow);
    }
    return (FileRow[])entries.toArray(new FileRow[0]);
  }
}
