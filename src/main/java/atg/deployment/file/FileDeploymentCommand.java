package atg.deployment.file;

import java.io.InputStream;

/**
 * A specific DeploymentCommand that is for transferring files.
 * 
 */
public interface FileDeploymentCommand extends DeploymentCommand {
  /**
   * For an add or update, the target keeps the file size, checksum, last modified time and
   * compression code under a transfer id until commitTransfer hands them to the handler.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentCommand.java#2 $$Change: 651448 $";

  /**
   * Return the operation code to use for this command.
   * 
   * @see DeploymentCommand for operation and compression codes.
   */
  public int getOperationCode();

  /**
   * The file path for this operation.
   * @throws DeploymentSourceException If the file path couldn't be calculated.
   */
  public String getFilePath() throws DeploymentSourceException;

  /**
   * The component path for this operation.
   */
  public String getComponentPath();

  /**
   * The last modified time for the file.
   * @throws DeploymentSourceException If the last modified time couldn't be calculated.
   */
  public long getLastModified() throws DeploymentSourceException;

  /**
   * Retrieve the checksum.
   * @throws DeploymentSourceException If the checksum couldn't be calculated.
   */
  public long getChecksum() throws DeploymentSourceException;

  /**
   * The file size to retrieve from the input stream.
   *
   * @throws DeploymentSourceException If the file size couldn't be calculated.
   */
  public long getFileSize() throws DeploymentSourceException;


  /**
   * The compression method to use for the file being streamed.
   * @throws DeploymentSourceException If the compression code couldn't be calculated.
   */
  public int getCompressionCode() throws DeploymentSourceException;

  /**
   * The InputStream from where the file contents should be read.
   * 
   * @throws DeploymentSourceException If an error occurred retrieving the input stream
   * for the transferred file.
   */
  public InputStream getInputStream() throws DeploymentSourceException;
}
