/*
 * Writes one row through the CSV handler's export operation to a temporary file and reads it back
 * through its import operation, checking that a value with an embedded newline survives as one
 * value. It also reads a UTF-16 asset CSV from memory, with the encoding set before the operation
 * starts.
 */
package atg.service;

import static org.junit.Assert.*;

import atg.service.transfer.FileExportOperation;
import atg.service.transfer.FileImportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.csv.AssetCSVFileImportOperation;
import atg.service.transfer.csv.CSVFileHandler;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rows exported to a CSV file and read back, and asset files read in their encoding.
 */
public class CSVFileHandlerTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void valueWithLineBreakSurvivesExportAndImport() throws Exception {
    File file = new File(mFolder.getRoot(), "notes.csv");
    CSVFileHandler handler = new CSVFileHandler();
    FileExportOperation export = handler.createExportOperation(file, new String[] {"id", "note"}, false);
    export.startOperation();
    FileRow row = new FileRow();
    row.addRowValue("id", "1");
    row.addRowValue("note", "line one\nline two");
    export.writeRows(new FileRow[] {row});
    export.endOperation();

    FileImportOperation in = handler.createImportOperation(file, 0);
    in.startOperation();
    // Up to ten rows are asked for, so getting exactly one row shows the newline inside the quoted
    // note did not split the record.
    FileRow[] rows = in.getNextRows(10);
    in.endOperation();
    assertEquals(1, rows.length);
    assertEquals("line one\nline two", rows[0].getRowValues().get("note"));
  }

  @Test
  public void assetImportReadsConfiguredEncoding() throws Exception {
    // Java's UTF-16 encoder puts a byte-order mark first; the text begins with an empty line
    // before the name,city header.
    byte[] bytes = "\nname,city\nJos\u00e9,K\u00f6ln\n".getBytes("UTF-16");
    AssetCSVFileImportOperation in = new AssetCSVFileImportOperation(new ByteArrayInputStream(bytes));
    // The encoding is set before startOperation, the order this test relies on.
    in.setEncoding("UTF-16");
    in.startOperation();
    FileRow[] rows = in.getNextRows(10);
    in.endOperation();
    assertEquals("K\u00f6ln", rows[0].getRowValues().get("city"));
  }
}
