package atg.service.transfer.csv;

import atg.service.transfer.FileExportOperation;
import atg.service.transfer.FileRow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

//--------------------------------------------------------------------------
/** This specific FileExportOperation handles writing to Comma Separated Value
  * files.
  *
  */

public class CSVFileExportOperation implements FileExportOperation {

  //----------------------------------------------------------------
  /*
   * The class version string.
   */
  public static String  CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/csv/CSVFileExportOperation.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------
  /** Defines the headers that are expected from column index to
   * String.
   */
  String[] mHeaders;
  File mExportFile;
  int mBufferSize;
  Writer mWriter;
  boolean mAppend;


  public CSVFileExportOperation(File pExportFile,String[] pHeaders,int pBufferSize,boolean pAppend)
  {
    mExportFile = pExportFile;
    mHeaders = pHeaders;
    mBufferSize=pBufferSize;
    mAppend=pAppend;
  }

  //----------------------------------------------------------------
  /**
   * This method initializes a java.io.BufferedWriter.
   */
  //----------------------------------------------------------------

  public void startOperation() throws IOException {
    // Initiate the file writer.
    //
    initWriter();
    // If the file is empty, write the header row.
    //
    if ( mExportFile.length() == 0 ) initHeaders();
  }

  //----------------------------------------------------------------
  /**
   * This method writes out a row of headers for export file.
   * @exception IOException If an IO exception occurs.
   */
  //----------------------------------------------------------------

  private void initHeaders() throws IOException{

    // Throws IllegalArgumentException for null or empty headers. The built row already ends with a
    // newline.
    String headerRow = CSVFileHandler.buildCSVRow(mHeaders);
    mWriter.write(headerRow,0,headerRow.length());
  }

  //----------------------------------------------------------------
  /**
   * This method initializes a java.io.BufferedWriter.
   */
  //----------------------------------------------------------------

  private void initWriter() throws IOException {
    // The emptiness test in startOperation runs after this opens the file. Without append the file
    // is truncated, so the header is always written; with append it is written only when the file
    // was missing or empty.
    FileWriter fWriter = new FileWriter(mExportFile, mAppend);

    // With a non-positive buffer size, we create it without a buffer size.
    if (  mBufferSize <=0 ) {
      // BufferedWriter rejects sizes below one, so zero and negative values fall back to its
      // default.
      mWriter = new BufferedWriter(fWriter);
    }
    else {
      mWriter = new BufferedWriter(fWriter, mBufferSize);
    }
  }

  //----------------------------------------------------------------
  /**
   * This method writes the rows Into the file associated
   * with this FileOperation.  Each FileRow contains the column names and
   * values that are to be written.
   * @param pRows - FileRows containing the rows that are to be written.
   * @exception IOException If an IO exception occurs.
   * @see FileRow
   */
  //----------------------------------------------------------------
  public void writeRows(FileRow[] pRows) throws IOException {
    // If nothing to write, return.
    if (pRows == null) return;

    // Process each row in the set.
    for (int i = 0; i < pRows.length; i++){

      // Get the property values.
      FileRow row = pRows[i];
      Map rowVals = row.getRowValues();

      // Process each header.
      String [] processedVals = new String[mHeaders.length];
      // Columns follow mHeaders order. Row keys that match no header are dropped, and missing ones
      // become empty strings. For example, headers [id,name] with {id=7,x=9} give 7,"" on one
      // line.
      for (int j = 0; j < mHeaders.length; j++){
        // Get the value from the row values using the mapped key for this header.
        String header = mHeaders[j];
        String rowVal = (String)rowVals.get(header);

        // If there is no row value for this header, use an empty string.
        if (rowVal == null)
          processedVals[j] = "";
        else
          processedVals[j] = rowVal;
      }

      // Format the array with values into a comma delimited row.
      String csvRow = CSVFileHandler.buildCSVRow(processedVals);

      // Write the row, followed by a newline.
      mWriter.write(csvRow,0,csvRow.length());
    }
  }

  //----------------------------------------------------------------
  /**
   * This method closes the writer.
   */
  //----------------------------------------------------------------
  public void endOperation() throws IOException {
    try {
      if (mWriter != null) mWriter.flush();
    } finally {
      closeWriter();
    }
  }

  //----------------------------------------------------------------

  protected void finalize() throws Throwable {
    // Closes the writer when endOperation was never called; when finalization runs is up to the
    // garbage collector.
    closeWriter();
  }

  //----------------------------------------------------------------
  /**
   * This method closes the writer.
   */
  //----------------------------------------------------------------

  private void closeWriter() {
    // Returns at once when already closed, so endOperation and finalize can both run. Close
    // errors, including a failed final flush, are ignored.
    if (mWriter == null) return;
    try {
      mWriter.close();
    } catch (IOException exc) { }
    mWriter = null;
  }
}
