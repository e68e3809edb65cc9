package atg.service.transfer.csv;

import atg.core.util.StringUtils;
import atg.service.transfer.AbstractFileHandler;
import atg.service.transfer.FileExportOperation;
import atg.service.transfer.FileImportOperation;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------
/** This is a specific implementation of a FileHandler, setup to handle
  * Comma Separated Values.
  *
  */

public class CSVFileHandler extends AbstractFileHandler {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/csv/CSVFileHandler.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------
  //  *  -- createImportOperation
  //----------------------------------------------------------------
  /**
   * This method returns a new instance of a CSVFileImportOperation.
   */
  //----------------------------------------------------------------

  public FileImportOperation createImportOperation(File pImportFile, int pStartingRow) throws IOException
  {
    // The current import buffer size is copied into the operation; later property changes do not
    // reach it.
    return new CSVFileImportOperation(pImportFile, pStartingRow, getImportOperationBufferSize());

  }
  //----------------------------------------------------------------
  //  *  -- createExportOperation
  //----------------------------------------------------------------
  /**
   * This method returns a new instance of a CSVFileExportOperation.
   */
  //----------------------------------------------------------------

  public FileExportOperation createExportOperation(File pExportFile, String[] pHeaders,boolean pAppend) throws IOException {
    return new CSVFileExportOperation(pExportFile, pHeaders,getExportOperationBufferSize(),pAppend);
  }

  //===================A Bunch of Static Methods for handling CSV===========
  //----------------------------------------------------------------
  //  *  -- tokenizeCSVRow
  //----------------------------------------------------------------
  /** This method reads the next row from pReader and breaks it out into
    * its columns.  A row may span several lines if quoted values contain
    * line breaks.
    *
    * @param pReader the reader to read the row from.
    * @return the columns of the row, or null if the end of the file is
    * reached or the line is blank.
    * @exception IOException if an IO problem occurs.
    */
  //----------------------------------------------------------------

  static public String[] tokenizeCSVRow (LineNumberReader pReader)
    throws IllegalArgumentException, IOException {

    // Return a string containing a comma delimited row from the
    // currently open file.  The row is stripped of any newline or
    // record separators.  If the end of this file has been reached,
    // null is returned.

    String row = pReader.readLine();

    // Check for empty list.
    if (row == null || StringUtils.isBlank(row)) return null;

    // Process the row.
    String [] parts = tokenizeCSVRow(row,true);

    // If there are unbalanced quotes, continue because quotes are allowed
    // to span multiple lines.

    String singleRow = row;
    // Quoted values may span lines. Each further line is joined with a LF, so a CRLF becomes LF,
    // and the whole text is reparsed until the quotes balance or input ends.
    while (parts == null && singleRow !=null){
      singleRow = pReader.readLine();
      if (singleRow != null) {
        row += "\n" + singleRow;
        parts = tokenizeCSVRow(row,true);
      }
    }

    // At end of input with quotes still open, reparse without the balance check so the remaining
    // text becomes the last field instead of null.
    if (singleRow == null) {
      parts = tokenizeCSVRow(row,false);
    }

    // getNextRows treats null as the end of data. Null comes from end of input or a blank line, so
    // a blank line between rows ends the import.
    return parts;
  }

  static public String [] tokenizeCSVRow (String pRow)
    throws IllegalArgumentException {
    return tokenizeCSVRow(pRow, false);
  }

  static public String [] tokenizeCSVRow (String pRow,
                                          boolean pEnforceCompleteQuotes)
    throws IllegalArgumentException {

    // Check the row.
    if (pRow == null || pRow.length() == 0)
      throw new IllegalArgumentException("No data to parse");

    // Parse the string into comma delimited entries, which may be quoted.
    boolean insideQuotes = false;
    boolean escapeMode   = false;
    boolean lastChar     = false;

    List   tokens        = new ArrayList();
    StringBuffer sb      = new StringBuffer();

    for (int i = 0; i  < pRow.length(); i++) {
      char ch = pRow.charAt(i);
      // Past the last character, next acts as a terminator, so a quote at the very end closes the
      // field.
      char next = '\n';
      if((pRow.length() - 1) > i ) {
        next = pRow.charAt(i+1);
      }

      if (ch == '\"') {
        // A quote outside quotes opens a quoted section and is dropped, even in the middle of a
        // field.
        if (!insideQuotes) {
          insideQuotes = true;
          continue;
        }

        if (escapeMode) {
          escapeMode = false;
        }
        else {
          // A quote followed by a comma, CR, LF or the end of the row closes the section. Any
          // other quote is dropped and makes the next quote literal, so "a""b",c gives a"b and c.
          if (entryTerminator(next)) {
            insideQuotes = false;
            continue;
          }
          else {
            escapeMode = true;
            continue;
          }
        }
      }
      else if (entryTerminator(ch) && !insideQuotes) {
        // CR splits fields as well. A trailing comma yields a final empty field, so a, gives a and
        // an empty string.
        tokens.add(sb.toString());
        sb = new StringBuffer();
        continue;
      }

      sb.append(ch);

    }

    tokens.add(sb.toString());

    // If we are supposed to have all balanced quotes, and we are
    // inside a quote now, return null to signal out that all the
    // quotes are not balanced.

    if (pEnforceCompleteQuotes && insideQuotes) {
      // Null tells the reader variant to append the next line and try again.
      return null;
    }

    else
      return (String[]) tokens.toArray(new String[0]);

  }

  public static String buildCSVRow(String [] pRowEntries) throws IllegalArgumentException{
    // Check the row entries.
    if (pRowEntries == null || pRowEntries.length == 0)
      throw new IllegalArgumentException("No entries. Unable to build row");

    StringBuffer sb  = new StringBuffer();

    for (int i = 0; i < pRowEntries.length; i++) {
      // Build the rows columns.
      String rowEntry  = pRowEntries[i];

      // Put a comma between columns.
      if (i != 0) sb.append(',');

      // Format the string.
      rowEntry = buildCSVString(rowEntry,",");
      sb.append(rowEntry);
    }
    // Rows end with LF only.
    sb.append('\n');
    return sb.toString();
  }

  public static String buildCSVString(String pValue, String pSeparator) throws IllegalArgumentException {
    return buildCSVString(pValue, pSeparator,false);

  }

  //----------------------------------------------------------------
  /**
   * Helper method to properly format a string entry in a CSV file.
   *
   * @param pValue the value to be formated for the CVS file.
   * @param pSeparator the column separate.
   * @param pQuotesAroundSpaces not used.
   * @return formated value
   * @exception IllegalArgumentException
   */

  public static String buildCSVString(String pValue, String pSeparator, boolean pQuotesAroundSpaces) throws IllegalArgumentException {

    // Null is written as nothing, while an empty string is written as a pair of quotes because the
    // last-space test compares -1 with -1. Both read back as an empty field.
    if (pValue == null) return("");

    // Look for spaces at the beginning and end, and any separators within
    // the middle of the string.  If found, encapsulate the string within
    // quotes.

    boolean needToQuote = false;
    // Quoted when the value holds the separator, a quote, a line break, or a leading or trailing space. For
    // example, a value with a leading space is quoted, while b c stays bare.
    if (pValue.indexOf(pSeparator) != -1)
      needToQuote = true;
    else if (pValue.indexOf('\"') != -1)
      needToQuote = true;
    else if (pValue.indexOf('\n') != -1 || pValue.indexOf('\r') != -1)
      needToQuote = true;
    else if (pValue.indexOf(' ')==0 || pValue.lastIndexOf(' ') == pValue.length() -1)
      needToQuote = true;

    // If there is no need to quote, return the string.

    if (!needToQuote) return (pValue);

    // Otherwise, quote the string.

    StringBuffer sb = new StringBuffer();
    sb.append('\"');

    for (int i = 0; i < pValue.length(); i++){
      char ch = pValue.charAt(i);
      // Each quote is doubled, so say "hi" is written as "say ""hi""" and the tokenizer reads it
      // back unchanged.
      if (ch == '\"') sb.append('\"');
      sb.append(ch);
    }

    sb.append('\"');
    return(sb.toString());
  }

  static boolean entryTerminator(char pChar)
  {
    return (pChar == '\n') ||
           (pChar == '\r') ||
           (pChar == ',');
  }
}
