package atg.deployment.file;

import atg.deployment.DeploymentOptions;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.idgen.IdGeneratorException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * Target-side receiver for the commands and streamed file data coming from the source.
 * It keeps the state of each file transfer and delegates the actual work to the handler.
 */
public class DeploymentReceiverActorImpl implements DeploymentReceiverActor {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentReceiverActorImpl.java#2 $$Change: 651448 $";

    /**
     * Constructor.
     * @param pHandler The deployment handler that does the work for the file assets.  Its buffer size
     * is used to allocate the transfer buffer.
     */
    public DeploymentReceiverActorImpl(FileDeploymentHandlerImpl pHandler) {
        // The handler must be non-null, because the buffer size is read from it right away.
        mHandler = pHandler;
        // The buffer is sized once, here. Later changes to the handler's buffer size do not resize
        // it.
        mBuffer = new byte[pHandler.getBufferSize()];
    }
    /**
     * The handler that does the actual work, such as looking up files, writing, committing and
     * deleting them.
     */
    FileDeploymentHandlerImpl mHandler = null;
    /**
     * Buffer to use for all file transfers
     */
    byte[] mBuffer = null;
    /**
     * State of each pending file transfer, keyed by the file transfer id, used when committing later.
     */
    HashMap mIdToFileData = new HashMap(); // id -> FileData
    /**
     * The deployment ID set in the start command.
     */
    String mDeploymentId = null;

    /**
     * The deployment ID set by addDeploymentId.
     */
    public String getDeploymentId() {
        return mDeploymentId;
    }
    /**
     * The cluster ID that will be set as part of the start command
     */
    String mClusterId = null;

    /**
     * The cluster id that will have been set by addDeploymentInfo from the start command.
     */
    public String getClusterId() {
        return mClusterId;
    }

    /**
     * Set for the duration of the connection, based on the options sent in the start command.
     */
    Map mDeploymentInfo = null;

    /**
     * The options set in the start command that should be used for all the commands.
     */
    public Map getDeploymentInfo() {
        return mDeploymentInfo;
    }

    /**
     * @return The maximum allowed size of a length-preceded string.
     */
    public int getMaximumStringLength() {
        return mHandler.getMaximumStringLength();
    }

    /**
     * @return The maximum allowed size of a file asset.
     */
    public long getMaximumFileSize() {
        return mHandler.getMaximumFileSize();
    }

    /**
     * @return The transaction manager that will be used for creating transactions
     */
    public TransactionManager getTransactionManager() {
        return mHandler.getTransactionManager();
    }

    /**
     * @return The application logger, which is the handler.
     */
    public ApplicationLogging getLogger() {
        return mHandler;
    }

    /**
     * @param pFileSize The size of the file that is going to be sent.  Ignored in this implementation.
     * @return A byte array to use, typically for message payloads.
     * In this implementation the shared buffer will always be returned.
     */
    public byte[] getBuffer(long pFileSize) {
        return mBuffer;
    }

    /**
     * @return A byte array to use, typically for message payloads.
     * In this implementation the shared buffer will always be returned.
     */
    public byte[] getBuffer() {
        return mBuffer;
    }

    /**
     * Record the deployment ID for this connection.
     * @param pId The ID for this deployment.
     */
    public void addDeploymentId(String pId) {
        mDeploymentId = pId;
    }

    /**
     * Add additional deployment information.  If it contains a cluster ID, it is registered as an owner
     * with the handler.
     * @param pInfo Any additional deployment options that will remain the same for the entire connection.
     */
    public void addDeploymentInfo(Map pInfo) throws DeploymentTargetException {
        mDeploymentInfo = pInfo;

        // The map must be non-null. A cluster ID value must be a String, or the cast throws
        // ClassCastException.
        String clusterId = (String)mDeploymentInfo.get(DeploymentOptions.CLUSTER_ID);
        // A map without a cluster ID leaves any earlier mClusterId in place.
        if (clusterId != null) {
            mClusterId = clusterId;
            mHandler.addOwner(clusterId);
        }
    }

    /**
     * Handle a file operation to add a file.
     * @param pFilePath The file path of the deployment asset being added.
     * @param pComponentPath Any root component file path for the operation.
     * @param pLastModified The last modified time for the new file.
     * @param pFileSize The size of the file.
     * @param pChecksum The checksum for the file, supplied by the source.
     * @param pCompressionCode The compression scheme of the streamed file.
     * @return A non-null return.  If an error occurred, the return has no id.  Otherwise its id
     * is the file transfer id used for the later transfer and commit.
     *
     * @see DeploymentCommand for operation and compression codes.
     */
    public FileOperationReturn fileOperationAdd(String pFilePath, String pComponentPath, long pLastModified,
                                                long pFileSize, long pChecksum, int pCompressionCode) {
        // The add path passes operation code 100. It is stored in FileData and passed again to
        // getFileStream and commitFile, so one code governs the whole transfer.
        return fileOperationAddOrUpdate(DeploymentConstants.DEPLOYMENT_FILE_OP_ADD, pFilePath, pComponentPath, pLastModified,
                                         pFileSize, pChecksum, pCompressionCode);
    }

    /**
     * Handle a file operation to update a file.
     * @param pFilePath The file path of the deployment asset being updated.
     * @param pComponentPath Any root component file path for the operation.
     * @param pLastModified The last modified time for the file.
     * @param pFileSize The size of the file.
     * @param pChecksum The checksum for the file, supplied by the source.
     * @param pCompressionCode The compression scheme of the streamed file.
     * @return A non-null return.  If an error occurred, the return has no id.  Otherwise its id
     * is the file transfer id used for the later transfer and commit.
     *
     * @see DeploymentCommand for operation and compression codes.
     */
    public FileOperationReturn fileOperationUpdate(String pFilePath, String pComponentPath, long pLastModified,
                                                  long pFileSize, long pChecksum, int pCompressionCode) {
        // The update path passes operation code 200, which follows the same route as 100 does for
        // add.
        return fileOperationAddOrUpdate(DeploymentConstants.DEPLOYMENT_FILE_OP_UPDATE, pFilePath, pComponentPath,
                                        pLastModified, pFileSize, pChecksum, pCompressionCode);
    }

    /**
     * Handle the fileOperationAdd and fileOperationUpdate
     * @see #fileOperationAdd and #fileOperationUpdate
     */
    FileOperationReturn fileOperationAddOrUpdate(int pOperation, String pFilePath, String pComponentPath,
                                                 long pLastModified, long pFileSize, long pChecksum,
                                                 int pCompressionCode) {
        if (mHandler.isLoggingDebug())
            mHandler.logDebug("DeploymentReceiverActor: fileOperationAddOrUpdate(), file="
                              + pFilePath + ", component=" + pComponentPath
                              + ", fileSize=" + pFileSize + ", checksum=" + pChecksum + ", compression=" + pCompressionCode);

        VirtualFileReturn result = mHandler.getVirtualFile(pOperation, pComponentPath, pFilePath,
                                                           getDeploymentInfo(), true, true);
        // error level 4 or higher aborts the operation
        if (result.getMessage() != null && result.getMessage().getErrorLevel() >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
            return new FileOperationReturn(null, result.getMessage());
        }
        // A message below level 4 does not stop the operation. It is returned together with the
        // new file id.
        if (result.getFile() != null && result.getFileSystem() != null) {
            String fileId = null;
            try {
                // The id is generated before anything is stored, so a generator failure leaves no
                // transfer state behind.
                fileId = mHandler.getIdGenerator().generateStringId();
            }
            catch (IdGeneratorException exc) {
                return new FileOperationReturn(null, MessageUtils.getError("deploymentHandlerIdGeneratorError",
                                                                           pComponentPath, pFilePath, exc, mHandler));
            }

            // This entry is removed only by commitTransfer, whether the commit succeeds, fails or
            // throws.
            mIdToFileData.put(fileId, new FileData(result.getFile(), result.getFileSystem(), pOperation,
                 pLastModified, pFileSize, pChecksum, pCompressionCode));
            if (mHandler.isLoggingDebug())
                mHandler.logDebug("DeploymentReceiverActor: fileOperationAddOrUpdate(), file=" + pFilePath
                                  + ", successfully returning");
            return new FileOperationReturn(fileId, result.getMessage());
        }

        // Reached when either the file or the file system is null, even if no error message was
        // set.
        return new FileOperationReturn(null, MessageUtils.getError("deploymentHandlerNoFileFound",
                                                                   pComponentPath, pFilePath, mHandler));
    }

    /**
     * Handle a file operation to delete a file.  The deletion is carried out immediately by the handler.
     * @param pFilePath The file path of the deployment asset being deleted.
     * @param pComponentPath Any root component file path for the operation.
     * @param pLastModified The last modified time passed on to the handler.
     * @return A non-null return holding the handler's error, if any.  There will be no file id.
     */
    public FileOperationReturn fileOperationDelete(String pFilePath, String pComponentPath, long pLastModified) {
        // A delete is carried out at once, so no transfer id is issued and nothing is stored.
        FileDeploymentError error = mHandler.deleteFile(pComponentPath, pFilePath, pLastModified, getDeploymentInfo());
        return new FileOperationReturn(null, error);
    }

    /**
     * Verify the checksum of an existing file through the handler.
     *
     * @param pFilePath The file path of the existing deployment asset being checked.
     * @param pComponentPath Any root component file path for the operation.
     * @param pLastModified The expected last modified time.
     * @param pFileSize The expected file size.
     * @param pChecksum The expected checksum.
     *
     * @return A non-null return holding the handler's error, if any.  There will be no file id.
     */
    public FileOperationReturn fileOperationChecksum(String pFilePath, String pComponentPath, long pLastModified,
                                                     long pFileSize, long pChecksum) {
        // The shared transfer buffer is lent to the handler for reading the existing file.
        FileDeploymentError error = mHandler.checksumFile(pComponentPath, pFilePath, pChecksum, pFileSize,
                                                          pLastModified, getBuffer(), getDeploymentInfo());

        return new FileOperationReturn(null, error);
    }

    /**
     * Carry out a component operation through the handler.
     * @param pOperation The operation.
     * @param pComponentPath Any root component file path for the operation.
     * @return The handler's error, or null if all is well.
     */
    public FileDeploymentError componentOperation(String pOperation, String pComponentPath) {
        return mHandler.componentOperation(getDeploymentId(), pOperation, pComponentPath, getDeploymentInfo());
    }

    /**
     * Obtain the OutputStream that the streamed file should be written to.
     * @param pId The file transfer id assigned by fileOperationAdd or fileOperationUpdate.
     * @return The output stream that should be written to.
     * @throws DeploymentTargetException If the id is unknown.
     */
    public OutputStream getTransferStream(String pId) throws DeploymentTargetException {
        // The lookup does not remove the entry, so the stream can be requested again until the
        // transfer is committed.
        FileData data = (FileData)mIdToFileData.get(pId);
        if (data == null)
            throw new DeploymentTargetException("deploymentHandlerIdError", MessageUtils.getResourceString("deploymentHandlerIdError", pId));

        return mHandler.getFileStream(data.getOperationCode(), data.getVirtualFile(),  data.getVirtualFileSystem(),
                                      data.getCompressionCode(), getDeploymentInfo());
    }

    /**
     * Commit or roll back the transfer through the handler.  The transfer state is always removed.
     * @param pId The id that was assigned when the file was added or updated.
     * @param pSuccess True if the entire file was transferred successfully.
     * @return The handler's error, or an error if the id is unknown.
     */
    public FileDeploymentError commitTransfer(String pId, boolean pSuccess) {
        try {
            FileData data = (FileData)mIdToFileData.get(pId);
            if (data == null) {
                // An unknown id is reported as a returned error, unlike getTransferStream, which
                // throws for the same case.
                return MessageUtils.getError("deploymentHandlerIdError", pId, mHandler);
            }

            // getBuffer ignores the file size and always hands over the single shared buffer.
            return mHandler.commitFile(data.getOperationCode(), data.getVirtualFile(),
                                       data.getVirtualFileSystem(), pSuccess, data.getLastModified(),
                                       data.getFileSize(), data.getChecksum(),
                                       getBuffer(data.getFileSize()), data.getCompressionCode(),
                                       getDeploymentInfo());
        }
        finally {
            // This runs after a normal return, after an unknown id and when commitFile throws.
            // Each id can therefore be committed only once, and a second call gets
            // deploymentHandlerIdError.
            mIdToFileData.remove(pId);
        }
    }

    /**
     * Clear the handler's owner when the connection has been closed.
     */
    public void connectionClosed() {
        // Only the handler's owner is reset. The deployment ID, options and any uncommitted
        // transfer entries of this actor keep their values.
        mHandler.clearOwner();
    }

    /**
     * State that has to be maintained during the file transfer from ADD/UPDATE the
     * file up to the point where the transaction is committed or rolled-back.
     */
    class FileData {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentReceiverActorImpl.java#2 $$Change: 651448 $";
        /**
         * All fields are set only by the constructor. There are no setters, so the transfer state
         * stays fixed from add or update until commit.
         */
        VirtualFile mVirtualFile;
        VirtualFileSystem mVirtualFileSystem;
        int mOperationCode;
        long mFileSize;
        long mChecksum;
        long mLastModified;
        int mCompressionCode;

        FileData(VirtualFile pVirtualFile, VirtualFileSystem pSystem,
                 int pOperationCode, long pLastModified,
                 long pFileSize, long pChecksum, int pCompressionCode) {
            mVirtualFile = pVirtualFile;
            mVirtualFileSystem = pSystem;
            mOperationCode = pOperationCode;
            mLastModified = pLastModified;
            mFileSize = pFileSize;
            mChecksum = pChecksum;
            mCompressionCode = pCompressionCode;
        }

        public VirtualFile getVirtualFile() {
            return mVirtualFile;
        }

        public VirtualFileSystem getVirtualFileSystem() {
            return mVirtualFileSystem;
        }

        public int getOperationCode() {
            return mOperationCode;
        }

        public long getFileSize() {
            return mFileSize;
        }

        public long getChecksum() {
            return mChecksum;
        }

        public long getLastModified() {
            return mLastModified;
        }

        public int getCompressionCode() {
            return mCompressionCode;
        }
    } 
}
