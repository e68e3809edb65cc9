package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.io.OutputStream;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * This interface is used to notify the receiver of deployment events.
 * It greatly simplifies by requiring fewer object creations and
 * interpretation of commands by the receiver.  It also makes it easier for
 * the transfer implementation to be decoupled by using InputStreams
 * and OutputStreams whenever possible.
 * <p>
 * Be very careful in implementing these methods as they are always called
 * in the context of another thread, usually the deployment file transfer
 * thread in the target application.
 */
public interface DeploymentReceiverActor {  
  /**
   * Every method runs on another thread, usually the file transfer thread. Failures come back as
   * FileOperationReturn or FileDeploymentError values; only addDeploymentInfo and
   * getTransferStream declare DeploymentTargetException. For an add or update, the fileOperation
   * call comes first, then getTransferStream, whose stream the sender closes, then commitTransfer.
   * When commitTransfer reports failure, closing the stream should delete its backing file.
   * getTransferStream must throw if the physical path cannot be found, but the file itself need
   * not exist yet. addDeploymentId is called once per deployment. A byte array holds at most
   * Integer.MAX_VALUE elements, so getBuffer cannot meet a request above that size with a single
   * array. componentOperation is used only in targeted deployments. Expect connectionClosed last.
   */
  static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentReceiverActor.java#2 $$Change: 651448 $";
  
  /**
   * Returns the maximum size a string can be before it will be rejected.
   * This is used by other methods operate on strings.
   */
  public int getMaximumStringLength();

  /**
   * Returns the maximum size a file can be before it will be rejected.
   * It isn't usually a good idea to make this much larger than
   * 2GB as it will impact the buffering and limit the ability to use streams.
   * On many systems it is not possible to even deal with files larger than
   * 2GB anyway.
   */
  public long getMaximumFileSize();
  
  /**
   * When performing methods that might modify the repository, a transaction
   * manager is used to create and close a transaction.  In most cases, calls
   * to this transaction manager will occur.
   */
  public TransactionManager getTransactionManager();

  /**
   * Returns an ApplicationLogging facility for the receiver use.
   */
  public ApplicationLogging getLogger();
  
  /**
   * This gets a buffer to use in the writing of data.  The amount of data
   * to write will be available as a parameter.  Note that this buffer should
   * only be used in the context of the current deployment.  Using a new
   * buffer of a larger size will require getting a new big buffer.
   */
  public byte[] getBuffer(long pBufferSize);
  
  /**
   * This is called to indicate the deployment id used by this deployment.
   * It might be used for logging or error checking.  There can only be one
   * per deployment.
   */
  public void addDeploymentId(String pId);

  /**
   * This is called multiple times with information prior to the deployment
   * operations starting.  It will provide information about the particular 
   * platform that requested a deployment.
   *<p>
   * Note that the FileDeployment headers are added separately from this method,
   * which is meant for more general content, as implementations vary.
   *<p>
   * This method uses Strings as Objects for both names and values.
   */
  public void addDeploymentInfo(Map pHeaders) throws DeploymentTargetException;

  /**
   * This is the method called to indicate that a deployment of a new file
   * is required.  It returns a return code. Failure indicates that the
   * deployment should not be allowed to continue.
   * <p>
   * To transmit the file the {@link #getTransferStream(String)} and {@link #commitTransfer(String,boolean)}
   * will be called.
   */
  public FileOperationReturn fileOperationAdd(String pPath, String pLogicalPath,
    long pSize, long pTimestamp, long pChecksum, int pControlFlags);

  /**
   * This method updates a file in a deployment.  Other than the check
   * operation, this is always the second position in the parameters.
   * <p>
   * To transmit the file the {@link #getTransferStream(String)} and {@link #commitTransfer(String,boolean)}
   * will be called.
   */
  public FileOperationReturn fileOperationUpdate(String pPath, String pLogicalPath,
    long pSize, long pTimestamp, long pChecksum, int pControlFlags);

  /**
   * This method deletes a file in a deployment.  Other than the check
   * operation, this is always the second position in the parameters.
   */
  public FileOperationReturn fileOperationDelete(String pPath,
                                           String pLogicalPath, long pTimestamp);

  /**
   * This method checks a file by its checksum.  Other than the check
   * operation, this is always the second position in the parameters.
   * When doing a check the non-filesystem (such as the timestamp) parameters 
   * can be used to perform the check.
   */
  public FileOperationReturn fileOperationChecksum(String pPath, String pLogicalPath,
    long pSize, long pTimestamp, long pChecksum);
  
  /**
   * This indicates that a component operation is to be performed.  The
   * {@link atg.deployment.file.DeploymentConstants DeploymentConstants}
   * should be used to find the types of component operations supported by
   * this interface that can be performed by the receiver.  This method
   * is never used by a deployment that is not targeted.
   */
  public FileDeploymentError componentOperation(String pComponentPath,
                                                String pOperation);

  /**
   * This returns an OutputStream for a file that needs to be transfered.
   * It will be closed by the sender when it is done sending the file.
   * Note that it must throw a 
   * {@link atg.deployment.file.DeploymentTargetException DeploymentTargetException}
   * if it can't find the physical path.  If it adheres to this restriction,
   * the file itself does not need to exist when calling this method.
   */
  public OutputStream getTransferStream(String pPath) throws DeploymentTargetException;

  /**
   * This indicates that a particular file has been properly transferred
   * to its new location.  It indicates success or failure.  Closing the
   * OutputStream on a failed transfer should cause the streams backing
   * file to be deleted.
   */
  public FileDeploymentError commitTransfer(String pPath,
                                               boolean pSuccess);
 
  /**
   * Called when the connection with the deployment operator is closed.
   */
  public void connectionClosed();

}
