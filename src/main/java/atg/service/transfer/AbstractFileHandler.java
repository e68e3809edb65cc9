package atg.service.transfer;

import java.io.File;
import java.io.IOException;

/**
 *
 * This abstract class is implemented by specific FileHandlers
 *
 * @beaninfo
 *      description: A filehandler defines the way in which SQLRepositoryTransfer processes files.  It is responsible
 *                   for parsing the file, providing information about the file, and providing the mechanism for obtaining
 *                   the data.  This is an abstract class that supplies default methods to satisfy the FileHandler interface.
 *                   To create a default FileExportOperation, the class extending this one must override the createExportOperation
 *                   and createImportOperation methods.  To create a specialized subclasses of FileExportOperation, methods must be overridden
 *                   to e.g. use already opened IO sources.
 * @see FileHandler
 *
 */

public abstract class AbstractFileHandler implements FileHandler
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/AbstractFileHandler.java#2 $$Change: 651448 $";
  /**
   * Passed as the read buffer size of each import operation a subclass creates. Zero makes the
   * reader use its default size; a negative value makes the LineNumberReader constructor throw
   * IllegalArgumentException when the operation starts.
   */
  int mImportOperationBufferSize=1000;
  /**
   * Passed as the write buffer size of each export operation. Zero or below falls back to the
   * BufferedWriter default, since BufferedWriter rejects sizes below one.
   */
  int mExportOperationBufferSize=1000;


  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  ///////////////////////////////////
  // exportOperationBufferSize property
  ///////////////////////////////////
  //---------------------------------------------------------------------------

  /**
   * Sets the size of the buffer used for export.  The property is defaulted to 1000.
   * @param pExportOperationBufferSize
   */

  public void setExportOperationBufferSize(int pExportOperationBufferSize){
    // No range check here. The value is read when an operation is created, so a change only
    // affects operations created afterwards.
    mExportOperationBufferSize=pExportOperationBufferSize;
  }

  /**
   * @beaninfo
   * description: Size of the buffer for exports
   */

  public int getExportOperationBufferSize(){
    return mExportOperationBufferSize;
  }

  //---------------------------------------------------------------------------
  ///////////////////////////////////
  // importOperationBufferSize property
  ///////////////////////////////////
  //---------------------------------------------------------------------------

  /**
   * Sets the size of the buffer for import operations.  The default is 1000.
   * @param pImportOperationBufferSize
   */

  public void setImportOperationBufferSize(int pImportOperationBufferSize){
    // Not checked here; see the field for how zero and negative sizes behave. Operations already
    // created keep the size they were given.
    mImportOperationBufferSize=pImportOperationBufferSize;
  }

  /**
   * @beaninfo
   * description: Size of the buffer for imports
   */

  public int getImportOperationBufferSize(){
    return mImportOperationBufferSize;
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The createImportOperation method returns an instance of a FileImportOperation.  The FileImportOperation is
   * responsible for handling actual IO and parsing of the import.
   * @param pImportFile java.io.File that is going to be imported
   * @param pStartingRow the row to begin importing from
   * @return a new instance of FileImportOperation.
   * @see FileImportOperation
   */

  public abstract FileImportOperation createImportOperation(File pImportFile, int pStartingRow)
    throws IOException;

 /**
   * The createExportOperation method returns an instance of a FileExportOperation.  The FileExportOperation
   * is a FileOperation that is intended to be used for writing out data to a file.  A FileExportOperation is
   * responsible for all formatting necessary from the SQLRepository to the target file system.
   *
   * @param pExportFile the target file od the export operation
   * @param pHeaders the map of column names to property names
   * @return an intance osf FileExportOperation
   * @param pAppend true if records should be appended to pExportFile
   * @see FileExportOperation
   */
  public abstract FileExportOperation createExportOperation(File pExportFile, String[] pHeaders, boolean pAppend)
    throws IOException;
}
