package atg.service.transfer;

import java.io.File;
import java.io.IOException;

//--------------------------------------------------------------------------
/** A FileHandler is an interface used primarily in
 * SQL RepositoryTransfer to describe the behavior of specific
 * handlers of filess (in SQLRepositoryTransfer's case, repository file exports).
 *
 */

public interface FileHandler
{
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The createImportOperation method returns an instance of a FileImportOperation.  The FileImportOperation is
   * responsible for handling actual IO and parsing of the import.  Additionally, the startRow parameter that is passed
   * in is for use the configuration of the createImportOperation.
   * @param pImportFile java.io.File that is going to be imported
   * @param pStartingRow the row to begin importing from
   * @return a new instance of FileImportOperation.
   * @see FileImportOperation
   */

  FileImportOperation createImportOperation(File pImportFile, int pStartingRow)
    throws IOException;

  /**
   * The createExportOperation method returns an instance of a FileExportOperation.  The FileExportOperation
   * is a FileOperation that is intended to be used for writing out data to a file.
   *
   * @param pExportFile the target file od the export operation
   * @param pHeaders the map of column names to property names
   * @param pAppend true if records should be appended to pExportFile
   * @return an intance osf FileExportOperation
   *
   * @see FileExportOperation
   */

 FileExportOperation createExportOperation(File pExportFile, String[] pHeaders, boolean pAppend)
    throws IOException;
}
