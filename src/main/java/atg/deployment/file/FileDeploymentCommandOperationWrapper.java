package atg.deployment.file;

import java.io.InputStream;

/**
 * This class wraps another FileDeploymentCommand, but implements a different
 * operation which is not determined from a repository item.
 *
 */

public class FileDeploymentCommandOperationWrapper implements FileDeploymentCommand
{
  // Class Version

  /**
   * The class version string
   */  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentCommandOperationWrapper.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------


  /**
   * Creates a wrapper based on another FileDeploymentCommand, which will use the
   * supplied operation code.
   *
   * @param pOperationCode the operation code to use
   * @param pCommand the FileDeploymentCommand instance to use to return all other info
   */

  public FileDeploymentCommandOperationWrapper(int pOperationCode, FileDeploymentCommand pCommand)
  {
    // There is no null check. Every method except getOperationCode delegates to pCommand, so a
    // null command fails on its first use.
    mOperation = pOperationCode;
    mCommand = pCommand;
  }


  //------------------------------------
  // Operation method
  //------------------------------------

  int mOperation = 0;
  
  /**
   * Gets the operation code supplied to this wrapper.
   *
   * @return the operation code
   */
  public int getOperationCode()
  {
    // The code is returned as given. It is never checked against 100, 200 or 300 the way
    // FileDeploymentCommandImpl checks its marker action.
    return mOperation;
  }

  //-----------------------------------------
  // Wrap all the other methods of the wrapped
  // FileDeploymentCommand type
  //-----------------------------------------

  FileDeploymentCommand mCommand = null;

  /**
   * Gets the path of the file to deploy/use, as returned by the wrapped command.
   *
   * @return the path of the file associated with this marker
   * @exception DeploymentSourceException if an error occurs
   */
  public String getFilePath() throws DeploymentSourceException
  {
    return mCommand.getFilePath();
  }

  /**
   * Gets the virtual filesystem component path to use for resolving the file
   * path, as returned by the wrapped command.
   *
   * @return the component path of the VirtualFileSystem that will be used to resolve
   * the filePath string
   */
  public String getComponentPath()
  {
    return mCommand.getComponentPath();
  }

  /**
   * Gets the last modification time of the file associated with this marker.
   *
   * @return the last modified time of the file
   * @exception DeploymentSourceException if an error occurs
   */
  public long getLastModified() throws DeploymentSourceException
  {
    return mCommand.getLastModified();
  }

  /**
   * Gets the checksum of the file associated with this marker, as returned
   * by the wrapped command.
   *
   * @return the checksum of the file
   * @exception DeploymentSourceException if an error occurs
   */
  public long getChecksum() throws DeploymentSourceException
  {
    return mCommand.getChecksum();
  }

  /**
   * Gets the size of the file data, as returned by the wrapped command.
   *
   * @return the size of the file data
   */
  public long getFileSize() throws DeploymentSourceException
  {
    // Just return the wrapped command's value
    return mCommand.getFileSize();
  }

  /**
   * Returns the compression code used by the wrapped command.
   *
   * @return the compression code to use when compressing / decompressing the file stream
   * @exception DeploymentSourceException if an error occurs
   */
  public int getCompressionCode() throws DeploymentSourceException
  {
     return mCommand.getCompressionCode();
  }

  /**
   * Returns a stream containing the (optionally) compressed contents of the file,
   * as returned by the wrapped command.
   *
   * @return an InputStream whose streamed data will be sent to the target side, decompressed as necessary
   * @exception DeploymentSourceException if an error occurs
   */
  public InputStream getInputStream() throws DeploymentSourceException
  {
    // State lives in the wrapped command. A size computed through either object lets
    // getInputStream on the other reuse the same cached compressed bytes.
    return mCommand.getInputStream();
  }

}
