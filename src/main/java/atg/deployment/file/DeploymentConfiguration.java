package atg.deployment.file;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

import java.net.InetAddress;

import javax.net.SocketFactory;

/**
 * This component allows the file deployment package to be configured in a
 * relatively simple fashion.
 * <p>
 * An instance of this component is used by concrete implementations of
 * both {@link atg.deployment.file.DeploymentProtocol DeploymentProtocol} and
 * {@link atg.deployment.receiver.DeploymentReceiver DeploymentReceiver}.
 * <p>
 * Note that some properties have both a primitive type and a related wrapper
 * type (e.g. int -> Integer).  If the primitive type is used, the property is
 * considered to always have a value and that value is used.  If the wrapper
 * type is null, that means that the property was not explicitly set.
 * <p>
 * This practice allows for the more "natural" use of these properties when
 * properties are known to be defined, while allowing a more sophisticated
 * approach in cases were the properties are configured differently for the
 * deployer and the deployee.
 */
public class DeploymentConfiguration extends GenericService {  
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentConfiguration.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------
  // 
  // Deployer Properties
  //
  //--------------------------------------------------------------------
  
  // ------------------------------------
  //
  // Protocol - This is the deployment protocol being used by the 
  // deployer and the receiver.
  
  DeploymentProtocol mDeploymentProtocol =
    new DeploymentProtocolImpl();
    
  /**
   * Setter for the DeploymentProtocol property.
   **/
  public void setDeploymentProtocol(DeploymentProtocol pDeploymentProtocol) {
    // Each instance starts with its own DeploymentProtocolImpl. This setter replaces it without a
    // null check.
    mDeploymentProtocol = pDeploymentProtocol;
  } // end of setDeploymentProtocol()
  
  /**
   * Retrieves the DeploymentProtocol property.
   */
  public DeploymentProtocol getDeploymentProtocol() {
    return mDeploymentProtocol;
  } // end of getDeploymentProtocol()

  // ------------------------------------
  //
  // SocketFactory - For SSL socket handling.  If this socket factory is
  // used, SSL is automatically used for socket connections.
  
  SocketFactory mSocketFactory = null;
    
  /**
   * Setter for the SocketFactory property.
   **/
  public void setSocketFactory(SocketFactory pSocketFactory) {
    // Null, the default, means no factory. Per the property comment, any non-null factory makes
    // socket connections use SSL.
    mSocketFactory = pSocketFactory;
  } // end of setSocketFactory()
  
  /**
   * Retrieves the SocketFactory property.
   */
  public SocketFactory getSocketFactory() {
    return mSocketFactory;
  } // end of getSocketFactory()

  //--------------------------------------------------------------------
  // 
  // Deployer Receiver Properties
  //
  //--------------------------------------------------------------------

  // ------------------------------------
  //
  // ClientAddr - This is the address to use when creating the client
  // side of the connection.  This can be used on a machine with multiple
  // IP addresses to force the use of a particular adapter.  A null value
  // means let the system choose.

  InetAddress mClientAddr = null;
  
  /**
   * Setter for the ClientAddr property.
   **/
  public void setClientAddr(InetAddress pClientAddr) {
    // Null lets the system pick the local adapter. Set it only where a host has several addresses
    // and one must be forced.
    mClientAddr = pClientAddr;
  } // end of setClientAddr()
  
  /**
   * Retrieves the ClientAddr property.
   */
  public InetAddress getClientAddr() {
    return mClientAddr;
  } // end of getClientAddr()
  
  // ------------------------------------
  //
  // ClientPort - This is the port to use when creating the client
  // side of the connection.  A null value means let the system choose.

  Integer mClientPort = null;
  
  /**
   * Setter for the ClientPort property.
   **/
  public void setClientPort(Integer pClientPort) {
    // Integer rather than int, so that null can mean the system chooses the port. No range check
    // is done here.
    mClientPort = pClientPort;
  } // end of setClientPort()
  
  /**
   * Retrieves the ClientPort property.
   */
  public Integer getClientPort() {
    // May return null. Callers must test before unboxing to int, or a NullPointerException
    // follows.
    return mClientPort;
  } // end of getClientPort()
  
  // ------------------------------------
  //
  // FileAgentAddr - When using FileUpload as the transfer mechanism, this
  // is the address of the FileUpload servlet. FTP transfers ignore this
  // property, where the deployment operator is responsible for using FTP 
  // to transfer the contents around.  This can be used on a machine with
  // multiple IP addresses to force the use of a particular adapter.
  // A null value means let the system choose.

  InetAddress mFileAgentAddr = null;
  
  /**
   * Setter for the FileAgentAddr property.
   **/
  public void setFileAgentAddr(InetAddress pFileAgentAddr) {
    // Read only for FileUpload transfers; FTP transfers ignore it. Null lets the system choose.
    mFileAgentAddr = pFileAgentAddr;
  } // end of setFileAgentAddr()
  
  /**
   * Retrieves the FileAgentAddr property.
   */
  public InetAddress getFileAgentAddr() {
    return mFileAgentAddr;
  } // end of getFileAgentAddr()
  
  // ------------------------------------
  //
  // FileAgentPort - When using FileUpload as the transfer mechanism, this
  // is the port of the FileUpload servlet. FTP transfers ignore this
  // property, where the deployment operator is responsible for using FTP
  // to transfer the contents around.
  // A null value means let the system choose.

  Integer mFileAgentPort = null;
  
  /**
   * Setter for the FileAgentPort property.
   **/
  public void setFileAgentPort(Integer pFileAgentPort) {
    // Like FileAgentAddr, this is read only for FileUpload transfers. Null lets the system choose.
    mFileAgentPort = pFileAgentPort;
  } // end of setFileAgentPort()
  
  /**
   * Retrieves the FileAgentPort property.
   */
  public Integer getFileAgentPort() {
    return mFileAgentPort;
  } // end of getFileAgentPort()
  
  // ------------------------------------
  //
  // MaximumStringLength - This is the maximum size of string that the
  // deployment receiver can use in communication with the deployment protocol.
  // It needs to be bigger than a full path.  8000 should be plenty.
  // Note that using strings in this manner can be a significant slowdown.

  int mMaximumStringLength = 8000;
  
  /**
   * Setter for the MaximumStringLength property.
   **/
  public void setMaximumStringLength(int pMaximumStringLength) {
    // Not validated. The value must exceed the longest full path sent, and the default of 8000
    // characters is meant to allow that.
    mMaximumStringLength = pMaximumStringLength;
  } // end of setMaximumStringLength()
  
  /**
   * Retrieves the MaximumStringLength property.
   */
  public int getMaximumStringLength() {
    return mMaximumStringLength;
  } // end of getMaximumStringLength()
  
  // ------------------------------------
  //
  // MaximumFileSize - This is the maximum length that a file can be that
  // the deployment mechanism can safely communicate.  This is not a hard
  // limit for the file transfer, but it will stop the transfer of a file
  // that is too big.

  long mMaximumFileSize = 2000000000;  // 2 gigabytes
  
  /**
   * Setter for the MaximumFileSize property.
   **/
  public void setMaximumFileSize(long pMaximumFileSize) {
    // The default of 2,000,000,000 bytes stays under Integer.MAX_VALUE (2,147,483,647), so any
    // size within it also fits in an int. The limit stops an oversized file rather than capping a
    // stream.
    mMaximumFileSize = pMaximumFileSize;
  } // end of setMaximumFileSize()
  
  /**
   * Retrieves the MaximumFileSize property.
   */
  public long getMaximumFileSize() {
    return mMaximumFileSize;
  } // end of getMaximumFileSize()
  
  // ------------------------------------
  //
  // BufferSize - This is the size of the buffer to use when doing 
  // transfers of data.  Low numbers mean low memory footprint, with maybe 
  // a slight performance hit.

  int mBufferSize = 10000;
  
  /**
   * Setter for the BufferSize property.
   **/
  public void setBufferSize(int pBufferSize) {
    // Default 10000 bytes, so a 1,000,000-byte file moves in 100 full buffers. Zero or negative
    // values are not rejected here.
    mBufferSize = pBufferSize;
  } // end of setBufferSize()
  
  /**
   * Retrieves the BufferSize property.
   */
  public int getBufferSize() {
    return mBufferSize;
  } // end of getBufferSize()
  
  // ------------------------------------
  //
  // MaxSizeHeldInMemory - When we need to read all data from the input stream
  // before writing to the output stream, we store the data in memory.  
  // This size is the largest file we will hold in memory.  Larger files 
  // will have to be put into a file on the file system before committing. 

  long mMaxSizeHeldInMemory = 1000000;
  
  /**
   * Setter for the MaxSizeHeldInMemory property.
   **/
  public void setMaxSizeHeldInMemory(long pMaxSizeHeldInMemory) {
    // Files up to this size (1,000,000 bytes by default) are held in memory when all input must be
    // read before writing. Larger ones go to a file first.
    mMaxSizeHeldInMemory = pMaxSizeHeldInMemory;
  } // end of setMaxSizeHeldInMemory()
  
  /**
   * Retrieves the MaxSizeHeldInMemory property.
   */
  public long getMaxSizeHeldInMemory() {
    return mMaxSizeHeldInMemory;
  } // end of getMaxSizeHeldInMemory()
  
  // ------------------------------------
  //
  // MinSizeForCompression - This is the size for the maximum sized file 
  // to not compress in file usage.

  long mMinSizeForCompression = 100000;
  
  /**
   * Setter for the MinSizeForCompression property.
   **/
  public void setMinSizeForCompression(long pMinSizeForCompression) {
    // Files of at most this size are left uncompressed. With the default of 100,000, a
    // 100,001-byte file is the smallest to get DefaultCompressionCode.
    mMinSizeForCompression = pMinSizeForCompression;
  } // end of setMinSizeForCompression()
  
  /**
   * Retrieves the MinSizeForCompression property.
   */
  public long getMinSizeForCompression() {
    return mMinSizeForCompression;
  } // end of getMinSizeForCompression()
  
  // ------------------------------------
  //
  // CompressionHandlerMap - This is a Map from Integers to
  // {@link atg.deployment.file.CompressionHandler CompressionHandler}
  // instances.  This is used in supporting various compression schemes
  // desired to be used on a per-file basis.

  ServiceMap mCompressionHandlerMap = new ServiceMap();
  
  /**
   * Setter for the CompressionHandlerMap property.
   **/
  public void setCompressionHandlerMap(ServiceMap pCompressionHandlerMap) {
    // Keys are Integer compression codes and values are CompressionHandler instances. The setter
    // swaps the whole map at once.
    mCompressionHandlerMap = pCompressionHandlerMap;
  } // end of setCompressionHandlerMap()
  
  /**
   * Retrieves the CompressionHandlerMap property.
   */
  public ServiceMap getCompressionHandlerMap() {
    return mCompressionHandlerMap;
  } // end of getCompressionHandlerMap()

  // ------------------------------------
  //
  // DefaultCompressionCode - If a file is larger than MinSizeForCompression
  // bytes, and this is not NoCompression, use this compression method.
  // This value should be in the CompressionHandlerMap.

  int mDefaultCompressionCode = 0;
  
  /**
   * Setter for the DefaultCompressionCode property.
   **/
  public void setDefaultCompressionCode(int pDefaultCompressionCode) {
    // The default 0 must be a key in CompressionHandlerMap to take effect. Nothing here checks
    // that it is.
    mDefaultCompressionCode = pDefaultCompressionCode;
  } // end of setDefaultCompressionCode()
  
  /**
   * Retrieves the DefaultCompressionCode property.
   */
  public int getDefaultCompressionCode() {
    return mDefaultCompressionCode;
  } // end of getDefaultCompressionCode()
  
  // ------------------------------------
  //
  // CompressionMemoryThreshhold - This is the threshhold of memory usage at
  // which compression is permitted on files that should be compressed.
  // Until we cross this threshhold, compression will not be turned on.
  // A value of -1 means to always permit memory.  A value of 0 means
  // never turn on compression (which is essentially the same is turning
  // off compression).

  long mCompressionMemoryThreshold = 10000000;
  
  /**
   * Setter for the CompressionMemoryThreshold property.
   **/
  public void setCompressionMemoryThreshold(long pCompressionMemoryThreshold) {
    // Per the property comment, -1 always permits compression and 0 never does; the default is
    // 10,000,000. Other negative values are stored unchecked.
    mCompressionMemoryThreshold = pCompressionMemoryThreshold;
  } // end of setCompressionMemoryThreshold()
  
  /**
   * Retrieves the CompressionMemoryThreshold property.
   */
  public long getCompressionMemoryThreshold() {
    return mCompressionMemoryThreshold;
  } // end of getCompressionMemoryThreshold()

  // ------------------------------------
  //
  // ShadowCacheIdleTime - This is the amount of time to keep items in the
  // shadow cache for the live data store.  If they aren't looked at in this
  // amount of time they are removed from the cache.

  long mShadowCacheIdleTime = 10800000;  // 3 hours
  
  /**
   * Setter for the ShadowCacheIdleTime property.
   **/
  public void setShadowCacheIdleTime(long pShadowCacheIdleTime) {
    // In milliseconds: 3 h × 60 min × 60 s × 1000 gives the default of 10,800,000.
    mShadowCacheIdleTime = pShadowCacheIdleTime;
  } // end of setShadowCacheIdleTime()
  
  /**
   * Retrieves the ShadowCacheIdleTime property.
   */
  public long getShadowCacheIdleTime() {
    return mShadowCacheIdleTime;
  } // end of getShadowCacheIdleTime()

  // ------------------------------------
  //
  // DeployOnlineOnly - This is a flag that indicates whether or not deployer
  // should perform deployment operation if receiver is not online. Default behavior
  // is to trigger deployment operation.

  Boolean mDeployOnlineOnly = null;
  
  /**
   * Setter for the DeployOnlineOnly property.
   **/
  public void setDeployOnlineOnly(Boolean pDeployOnlineOnly) {
    // Null means unset. The default behaviour is then to deploy even when the receiver is not
    // online.
    mDeployOnlineOnly = pDeployOnlineOnly;
  } // end of setDeployOnlineOnly()
  
  /**
   * Retrieves the DeployOnlineOnly property.
   */
  public Boolean getDeployOnlineOnly() {
    // Returns the wrapper, so null must be handled before unboxing. The same applies to every
    // Boolean property here.
    return mDeployOnlineOnly;
  } // end of getDeployOnlineOnly()
  
  // ------------------------------------
  //
  // StrictFileOperations - This is a flag that indicates whether or not when
  // performing some operations, if something is discovered that is
  // not as the operation should be performed, it is an error.
  // For example, trying to delete a file that isn't there isn't an error
  // unless you ask for strict file operations.

  Boolean mStrictFileOperations = null;
  
  /**
   * Setter for the StrictFileOperations property.
   **/
  public void setStrictFileOperations(Boolean pStrictFileOperations) {
    // With null or false, deleting a file that is not there is not an error. True turns such
    // mismatches into errors.
    mStrictFileOperations = pStrictFileOperations;
  } // end of setStrictFileOperations()
  
  /**
   * Retrieves the StrictFileOperations property.
   */
  public Boolean getStrictFileOperations() {
    return mStrictFileOperations;
  } // end of getStrictFileOperations()
  
  // ------------------------------------
  //
  // PreserveFileTimestamps - This is a flag that indicates whether or not
  // to preserve the timestamps of file transfers.  Note that this will only
  // be an attempt.  That is, it can only be made to work on platforms
  // that support it.
  // The file system's idea of "now", retrieving a timestamp from
  // System.currentTimeMillis(), and the time that the timestamp is written
  // to the file system can vary from one another (sometimes significantly).
  // The effect of this is that it is very difficult to determine if a file
  // needs updating due to timestamp mismatches with the receiver.  So, on
  // transfers, files smaller than a certain age are excluded from
  // timestamp comparison.  Likewise, if  it is determined that the
  // current file is newer than the one we wish to transfer, it will still
  // be transfered if the transfered file isn't smaller than a found age.

  Boolean mPreserveFileTimestamps = null;
  
  /**
   * Setter for the PreserveFileTimestamps property.
   **/
  public void setPreserveFileTimestamps(Boolean pPreserveFileTimestamps) {
    // Preservation is only attempted. Because clocks can disagree, very recent files are left out
    // of timestamp comparison.
    mPreserveFileTimestamps = pPreserveFileTimestamps;
  } // end of setPreserveFileTimestamps()
  
  /**
   * Retrieves the PreserveFileTimestamps property.
   */
  public Boolean getPreserveFileTimestamps() {
    return mPreserveFileTimestamps;
  } // end of getPreserveFileTimestamps()
  
  // ------------------------------------
  //
  // NoFileSizeVerification - This is a flag that indicates that we don't
  // need to verify the file size of a transfer (it is known to be
  // correct).  By default, file size is always checked.
  // Specifying NoFileSizeVerification means it won't be checked --- changes
  // in any file can then go unnoticed if the size is the same

  Boolean mNoFileSizeVerification = null;
  
  /**
   * Setter for the NoFileSizeVerification property.
   **/
  public void setNoFileSizeVerification(Boolean pNoFileSizeVerification) {
    // True skips the size check, so a changed file of the same length can go unnoticed.
    mNoFileSizeVerification = pNoFileSizeVerification;
  } // end of setNoFileSizeVerification()
  
  /**
   * Retrieves the NoFileSizeVerification property.
   */
  public Boolean getNoFileSizeVerification() {
    return mNoFileSizeVerification;
  } // end of getNoFileSizeVerification()
  
  // ------------------------------------
  //
  // NoTimestampVerification - This is a flag that indicates that we don't
  // need to verify that a file to be updated has the same timestamp on
  // both sides of the deployment.  By default, timestamps are always checked.
  // Specifying NoTimestampVerification means it won't be checked --- changes
  // in the last modified date of the file are then not a reason to consider
  // a file as having changed.  This is definitely a "best firm update"
  // mode of operation.

  Boolean mNoTimestampVerification = null;
  
  /**
   * Setter for the NoTimestampVerification property.
   **/
  public void setNoTimestampVerification(Boolean pNoTimestampVerification) {
    // True stops a differing last-modified time from marking a file as changed.
    mNoTimestampVerification = pNoTimestampVerification;
  } // end of setNoTimestampVerification()
  
  /**
   * Retrieves the NoTimestampVerification property.
   */
  public Boolean getNoTimestampVerification() {
    return mNoTimestampVerification;
  } // end of getNoTimestampVerification()
  
  // ------------------------------------
  //
  // NoChecksumAfterCopy - This is a flag that indicates that we don't
  // need to verify a checksum (CRC) on a file after it has been copied under 
  // deployment.  Basically, this turns off a check that what the receiver gets 
  // is what the deployer sent.

  Boolean mNoChecksumAfterCopy = null;
  
  /**
   * Setter for the NoChecksumAfterCopy property.
   **/
  public void setNoChecksumAfterCopy(Boolean pNoChecksumAfterCopy) {
    // True skips the CRC check that the receiver got what the deployer sent.
    mNoChecksumAfterCopy = pNoChecksumAfterCopy;
  } // end of setNoChecksumAfterCopy()
  
  /**
   * Retrieves the NoChecksumAfterCopy property.
   */
  public Boolean getNoChecksumAfterCopy() {
    return mNoChecksumAfterCopy;
  } // end of getNoChecksumAfterCopy()
  
  // ------------------------------------
  //
  // NoVerificationByChecksum - This is a flag that indicates that we don't
  // need to use checksum (CRC) verification.  By default, if size and
  // timestamp match and this is turned on, the checksum must also match
  // for a file comparison to succeed.  If the sizes and timestamps match,
  // and NoVerificationByChecksum is false, things will be checked before
  // a file is updated.
  // NoVerificationByChecksum also turns NoChecksumAfterCopy on.
  // NoVerificationByChecksum also turns NoCopyLiveToStaging on.

  Boolean mNoVerificationByChecksum = null;
  
  /**
   * Setter for the NoVerificationByChecksum property.
   **/
  public void setNoVerificationByChecksum(Boolean pNoVerificationByChecksum) {
    // The property comment says true also turns on NoChecksumAfterCopy and NoCopyLiveToStaging.
    // This setter only stores the value, so whoever reads these properties must apply that rule.
    mNoVerificationByChecksum = pNoVerificationByChecksum;
  } // end of setNoVerificationByChecksum()
  
  /**
   * Retrieves the NoVerificationByChecksum property.
   */
  public Boolean getNoVerificationByChecksum() {
    return mNoVerificationByChecksum;
  } // end of getNoVerificationByChecksum()
  
  // ------------------------------------
  //
  // NoCopyLiveToStaging - This is a flag that indicates that we don't
  // need to synch live and staging dirs before a deployment operation.
  // By default this is done.  It is generally a very safe, if slow, thing
  // to do.

  Boolean mNoCopyLiveToStaging = null;
  
  /**
   * Setter for the NoCopyLiveToStaging property.
   **/
  public void setNoCopyLiveToStaging(Boolean pNoCopyLiveToStaging) {
    // Null means the live-to-staging copy runs before each operation. True skips this slow step.
    mNoCopyLiveToStaging = pNoCopyLiveToStaging;
  } // end of setNoCopyLiveToStaging()
  
  /**
   * Retrieves the NoCopyLiveToStaging property.
   */
  public Boolean getNoCopyLiveToStaging() {
    return mNoCopyLiveToStaging;
  } // end of getNoCopyLiveToStaging()
  
  // ------------------------------------
  //
  // DistrustFileSize - This is a flag that says that when checking for the
  // validity of a copy made with the
  // transfer flags of NoFileSizeVerification or NoChecksumAfterCopy
  // we will not trust that the file size or data is correct.  If we had 
  // turned off file size verification, we will then check to make sure
  // the file sized matches, and if we have turned off checksums we will
  // verify the checksums then.  This will result in double checks in these
  // modes and all checksums being correct in other modes --- that is,
  // this flag has no performance hit except in modes where either
  // file size or checksums are wrong.

  Boolean mDistrustFileSize = null;
  
  /**
   * Setter for the DistrustFileSize property.
   **/
  public void setDistrustFileSize(Boolean pDistrustFileSize) {
    // Matters only when NoFileSizeVerification or NoChecksumAfterCopy is on. It then re-checks the
    // size or checksum, doubling that work.
    mDistrustFileSize = pDistrustFileSize;
  } // end of setDistrustFileSize()
  
  /**
   * Retrieves the DistrustFileSize property.
   */
  public Boolean getDistrustFileSize() {
    return mDistrustFileSize;
  } // end of getDistrustFileSize()
  
  // ------------------------------------
  //
  // OwnerWarning - This flag indicates that the deployer should warn if
  // the DeployOwner isn't set.

  Boolean mOwnerWarning = null;
  
  /**
   * Setter for the OwnerWarning property.
   **/
  public void setOwnerWarning(Boolean pOwnerWarning) {
    // When true, the deployer should warn if DeployOwner is not set.
    mOwnerWarning = pOwnerWarning;
  } // end of setOwnerWarning()
  
  /**
   * Retrieves the OwnerWarning property.
   */
  public Boolean getOwnerWarning() {
    return mOwnerWarning;
  }
  
  // ------------------------------------
  //
  // OwnerStrategy - This indicates the strategy that should be used
  // when doing a deployment operation for an owner.
  // This defaults to null.  Otherwise, one of the following
  // values can be used:
  // RESOLVE_ERROR: There is to be only one deployer per deployment, so two
  // from the same owner provide an ambiguity.
  // RESOLVE_CLOBBER: Treat every deployment owner as the same owner.
  // RESOLVE_NO_CLOBBER: use different deployment owners as separate owners.
  // RESOLVE_SPECIFIC: use the owner specified by ownerSpecificWinnerId.

  String mOwnerStrategy = null;
  
  /**
   * Setter for the OwnerStrategy property.
   **/
  public void setOwnerStrategy(String pOwnerStrategy) {
    
    // Null is allowed and clears the strategy. Any other value must match one of the four names
    // exactly, case included, so "resolve_error" is rejected.
    if (pOwnerStrategy != null && 
        ! pOwnerStrategy.equals("RESOLVE_ERROR") &&
        ! pOwnerStrategy.equals("RESOLVE_CLOBBER") &&
        ! pOwnerStrategy.equals("RESOLVE_NO_CLOBBER") &&
        ! pOwnerStrategy.equals("RESOLVE_SPECIFIC")) {
      
      // The message comes from a resource key, with the rejected value as its argument.
      String error = MessageUtils.getResourceString
        ("deploymentConfigBadOwnerStrategy", pOwnerStrategy);
      
      // Logged as well as thrown, so the bad value shows in this component's log even if the
      // caller drops the exception.
      if (isLoggingError()) {
        logError(error);
      }
      
      // Thrown before the assignment, so a rejected value leaves the previous strategy in place.
      throw new IllegalArgumentException(error);
    }

    mOwnerStrategy = pOwnerStrategy;
  } // end of setOwnerStrategy()
  
  /**
   * Retrieves the OwnerStrategy property.
   */
  public String getOwnerStrategy() {
    return mOwnerStrategy;
  } // end of getOwnerStrategy()
  
  // ------------------------------------
  //
  // OwnerSpecificWinnerId - This is used when the OwnerStrategy is
  // RESOLVE_SPECIFIC and gives the deployer id for the owner to respect
  // when performing a deployment.  Any other deployment from any other
  // owner will be ignored.

  String mOwnerSpecificWinnerId = null;
  
  /**
   * Setter for the OwnerSpecificWinnerId property.
   **/
  public void setOwnerSpecificWinnerId(String pOwnerSpecificWinnerId) {
    // Read only under RESOLVE_SPECIFIC. It is not checked against OwnerStrategy, so it can be set
    // before or after it.
    mOwnerSpecificWinnerId = pOwnerSpecificWinnerId;
  } // end of setOwnerSpecificWinnerId()
  
  /**
   * Retrieves the OwnerSpecificWinnerId property.
   */
  public String getOwnerSpecificWinnerId() {
    return mOwnerSpecificWinnerId;
  } // end of getOwnerSpecificWinnerId()

} // end of class
