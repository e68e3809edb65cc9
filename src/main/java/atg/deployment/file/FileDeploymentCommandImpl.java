package atg.deployment.file;

import atg.deployment.DeploymentOptions;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * <P>This class is an implementation of the FileDeploymentCommand interface, and is used by the default
 * FileDeploymentSource classes.
 */

public class FileDeploymentCommandImpl implements FileDeploymentCommand {
  // Class Version

  /**
   * The class version string
   */
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentCommandImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------
  // Variables
  //---------------------------------------------------------------

  /** 
   * The VersionManager we get file paths from 
  */
  
  VersionManager mVersionManager = null;

  /** 
   * The file we return 
   */
  
  VirtualFile mFile = null;
  
  /** 
   * The RepositoryItem marker we create from 
   */
  
  RepositoryItem mMarker = null;

  /**
   * The DeploymentConfiguration settings.
   */
  
  DeploymentConfiguration mConfiguration = null;
  
  /** 
   * Uncompressed bytes of the file/marker 
   */
  
  byte[] mUncompressedData = null;

  /** 
   * Compressed bytes of the file/marker, if they will be retrieved 
   */
  
  byte[] mCompressedData = null;

  /** 
   * The size of the compressed data stream 
   */
  
  long mCompressedSize = -1;

  /** 
   * Buffer used for file/stream in/out 
   */
  
  byte[] mBuffer = null;

  /** 
   * The checksum of the file 
   */
  long mChecksum = -1;

  /** 
   * The logger we use for logDebug
   */
  
  ApplicationLogging mLogger = null;

  /**
   * Deployment options, consulted for the distrust-file-size setting.
   */
  DeploymentOptions mOptions = null;

  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------

  /**
   * Creates a command associated with the given RepositoryItem marker, which is used as the source of
   * the filename in VersionManager or VirtualFileSystem, and the action/operation to perform.
   *
   * @param pVersionManager the VersionManager containing the file identified by the marker
   * @param pMarker the RepositoryItem from which the file info is retrieved
   * @param pConfiguration the DeploymentConfiguration, which controls various options
   * @param pBuffer a byte[] buffer to use for file/stream I/O. If null, a new one will be created.
   * @param pLogger the logger for sending output
   * @param pOptions the DeploymentOptions, used for options such as distrusting the file size
   */
  public FileDeploymentCommandImpl (VersionManager pVersionManager, RepositoryItem pMarker,  
                                    DeploymentConfiguration pConfiguration, byte[] pBuffer,  
                                    ApplicationLogging pLogger, DeploymentOptions pOptions)
  {
    mVersionManager = pVersionManager;
    mMarker = pMarker;
    mConfiguration = pConfiguration;
    mLogger = pLogger;
    mOptions = pOptions;
    // A supplied buffer is used as is and may be shared with the caller. Every read in this class
    // overwrites its contents. mConfiguration must be non-null here.
    if (pBuffer == null) {
      mBuffer = new byte[mConfiguration.getBufferSize()];
    }
    else
      mBuffer = pBuffer;
  }

  //---------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------

  /**
   * Gets the operation code for this command: 100 for "Add", 200 for "Update",
   * or 300 for "Delete".
   *
   * @return the operation code
   * @exception IllegalArgumentException if the marker's action is not recognized
   */
  public int getOperationCode()
  {
    boolean set = false;
    int opcode = -1;
    // A null or unrecognised action leaves set false. Calling equals on the constant keeps a null
    // action from throwing at this point.
    String action = (String) mMarker.getPropertyValue("action");
    if ("Add".equals(action)) {
      opcode = DeploymentConstants.DEPLOYMENT_FILE_OP_ADD;
      set = true;
    }
    if ("Update".equals(action)) {
      opcode = DeploymentConstants.DEPLOYMENT_FILE_OP_UPDATE;
      set = true;
    }
    if ("Delete".equals(action)) {
      opcode = DeploymentConstants.DEPLOYMENT_FILE_OP_DELETE;
      set = true;
    }

    // The debug log runs before the check, so an unrecognised action is logged as -1 before the
    // exception.
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getOperationCode for " + mMarker.getRepositoryId() + " returning " + opcode);
    }
    
    if (!set)
      throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentFileCommandBadMarkerString", action));
    
    return opcode;
  }

  /**
   * Gets the path of the file to deploy/use, as returned by the path of the
   * VirtualFile associated with this marker.
   *
   * @return the path of the file associated with this marker
   * @exception DeploymentSourceException if the file cannot be resolved
   */
  public String getFilePath() throws DeploymentSourceException
  {
    VirtualFile file = getFile();
    String filepath = file.getPath();

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getFilePath for " + mMarker.getRepositoryId() + " returning " + filepath);
    }
    
    return filepath;
  }

  /**
   * Gets the virtual filesystem component path to use for resolving the file
   * path. If the deploymentData destination property is set, returns that
   * value, else returns the deploymentData source value.
   *
   * @return the component path of the VirtualFileSystem that will be used to resolve
   * the filePath string
   */
  public String getComponentPath()
  {
    String componentpath = null;

    RepositoryItem depData = (RepositoryItem) mMarker.getPropertyValue("deploymentData");
    componentpath = (String) depData.getPropertyValue("destination");

    // A destination made only of whitespace counts as unset and falls back to source. Source is
    // returned as is, even if it is null or blank.
    if ((componentpath == null) || (componentpath.trim().equals(""))) {
      componentpath = (String) depData.getPropertyValue("source");
    }

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getComponentPath for " + mMarker.getRepositoryId() + " returning " + componentpath);
    }
    
    return componentpath;
  }

  /**
   * Gets the last modification time of the file associated with this marker.
   *
   * @return the last modified time of the file
   * @exception DeploymentSourceException if the file cannot be resolved
   */
  public long getLastModified() throws DeploymentSourceException
  {
    VirtualFile file = getFile();
    long lastmod = file.getLastModified();
    
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getLastModified for " + mMarker.getRepositoryId() + " returning " + lastmod);
    }
    
    return lastmod;
  }

  /**
   * Gets the checksum of the file associated with this marker. This is the
   * checksum returned by VirtualFile.getChecksum().
   *
   * @return the checksum of the file
   * @exception DeploymentSourceException if an error occurs reading the file
   */
  public long getChecksum() throws DeploymentSourceException
  {
    // If we already got it once, return it
    if (mChecksum != -1) {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("FileDeploymentCommand: getChecksum for " + mMarker.getRepositoryId() +
                         " returning local checksum " + mChecksum);
      }
      return mChecksum;
    }

    // Else calculate it
    try {
      // -1 is the not-yet-computed sentinel, so a file whose real checksum is -1 is recomputed on
      // every call.
      VirtualFile file = getFile();
      long checksum = file.getChecksum();

      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("FileDeploymentCommand: getChecksum for " + mMarker.getRepositoryId() +
                         " returning calculated checksum " + checksum);
      }
      
      // The checksum is stored only after a successful read. An IOException leaves -1, so the next
      // call tries again.
      mChecksum = checksum;
      return checksum;
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                   MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile", getFilePath()));
    }
  }

  /**
   * Returns the size of the data returned by getInputStream().
   * <P>
   * If the file is not compressed, this is getFile().getLength(), unless the
   * distrust-file-size option is set, in which case the size is calculated by
   * reading and caching the uncompressed data.
   * <P>
   * If the file is compressed, the compressed stream is read to count its bytes;
   * the compressed data is cached if the file is smaller than the configured
   * compression memory threshold.
   *
   * @return the size of the file data to be sent
   * @exception DeploymentSourceException if an error occurs reading the file or the sizes do not match
   */
  public long getFileSize() throws DeploymentSourceException
  {
    // Both branches depend on getCompressionCode, which reads getFile().getLength() on every call.
    // The resolved file itself is cached.
    if (getCompressionCode() == 0) {
      long length = 0;
      // With distrust off, the reported size is the file's stated length. It is checked against
      // the data only if getUncompressedInputStream already cached it.
      if (!getBooleanInfoValue(mOptions.getOptions(), DeploymentOptions.CODE_DISTRUST_FILE_SIZE,
                               mConfiguration.getDistrustFileSize())) {
        length = getFile().getLength();
        
        // For example, a stated length of 4096 with 4000 cached bytes throws here instead of
        // reporting either size.
        if (mUncompressedData != null && mUncompressedData.length != length) {
          throw new DeploymentSourceException("deploymentFileCommandSizeMismatch",
                                       MessageUtils.getResourceString("deploymentFileCommandSizeMismatch", 
                                                                      new Long(length),
                                                                      new Integer(mUncompressedData.length)));
        }
        
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getFileSize for " + mMarker.getRepositoryId() +
                           " returning uncompressed file size " + length);
        }
        
        return length;
      }
      else {
        // Calculate the file size
        if (mUncompressedData == null)
          getUncompressedInputStream();
        // With distrust on, getUncompressedInputStream always caches, whatever the file size. The
        // whole file is held in memory and its actual byte count is returned, not the stated
        // length.
        return mUncompressedData.length;
      }
    }
    else {
      // Use a cached value if available/already known
      if (this.mCompressedSize >= 0) {
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getFileSize for " + mMarker.getRepositoryId() +
                           " returning local compressed file size " + mCompressedSize);
        }
        return  mCompressedSize;
      }

      // Read / compress stream manually; if the file is large, we won't bother with the caching
      long compressedSize = 0;
      // The compressed size is only known by compressing the whole file once. At this point
      // mCompressedData is still null, so getInputStream returns a fresh on-the-fly compressed
      // stream. The result is then kept in mCompressedSize so later calls skip this work.
      InputStream in = null;
      ByteArrayOutputStream out = null;
      try
       {
        in = getInputStream();
        
        // The caching decision uses the uncompressed length. At or above the threshold, out stays
        // null and nothing is cached, so a later getInputStream compresses the file a second time.
        long fileSize = getFile().getLength();
        if (fileSize < mConfiguration.getCompressionMemoryThreshold())
          out = new ByteArrayOutputStream(mConfiguration.getBufferSize());
        
        int numRead = 0;
        
        // read returns -1 only at end of stream. A read of 0 bytes keeps the loop going.
        while (numRead > -1) {
          numRead = in.read(mBuffer);
          if (numRead > -1) {
            compressedSize += numRead;
            if (out != null)
              out.write(mBuffer, 0, numRead);
          }
        }

        // Cache the results
        this.mCompressedSize = compressedSize;
        if (out != null) {
          mCompressedData = out.toByteArray();
          
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("FileDeploymentCommand: getFileSize for " + mMarker.getRepositoryId() +
                             " saving compressed data, length = " + mCompressedData.length);
          }
        }

        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getFileSize for " + mMarker.getRepositoryId() +
                           " returning calculated compressed file size " + compressedSize);
        }
        
        return this.mCompressedSize;
      }
      catch (IOException exc) {
        throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                     MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile", getFilePath()),
                                     exc);
      }
      finally {
        // If a close fails, its exception replaces any return value or earlier exception from the
        // try block.
        try {
          if (in != null)
            in.close();
          if (out != null)
            out.close();
        }
        catch (IOException exc) {
          throw new DeploymentSourceException("deploymentFileCommandIOExcCloseFile",
                                       MessageUtils.getResourceString("deploymentFileCommandIOExcCloseFile", getFilePath()),
                                       exc);
        }
      }
    }
  }

  /**
   * Returns the compression code used by this command.
   *
   * <P>Any file at or above a minimum size (DeploymentConfiguration.getMinSizeForCompression())
   * is marked with DeploymentConfiguration.getDefaultCompressionCode(); smaller files are
   * marked 0 (no compression).
   *
   * @return the compression code to use when compressing / decompressing the file stream
   * @exception DeploymentSourceException if the file cannot be resolved
   */
  public int getCompressionCode() throws DeploymentSourceException
  {
    // Check the file size
    VirtualFile file = getFile();
    long fileSize = file.getLength();

    // For example, with a minimum of 1024, a 1024-byte file gets the default code and a 1023-byte
    // file gets 0. A default code of 0 turns compression off for every size.
    if (fileSize >= mConfiguration.getMinSizeForCompression()) {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("FileDeploymentCommand: getCompressionCode for " + mMarker.getRepositoryId() +
                         " returning code " + mConfiguration.getDefaultCompressionCode());
      }
      return mConfiguration.getDefaultCompressionCode();
    }

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getCompressionCode for " + mMarker.getRepositoryId() +
                       ", size " + fileSize + " too small, returning no compression ");
    }
    
    return 0;
  }

  /**
   * Returns an InputStream on the full uncompressed file, as defined by getFile().
   *
   * If the file is no larger than DeploymentConfiguration.getMaxSizeHeldInMemory(), or the
   * distrust-file-size option is set, the data is read and cached, and a byte[]-backed
   * stream is returned. Otherwise the file's own stream is returned without caching.
   *
   * @return an InputStream to read the uncompressed data from
   * @exception DeploymentSourceException if an error occurs reading the file or the sizes do not match
   */
  public InputStream getUncompressedInputStream() throws DeploymentSourceException
  {
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("FileDeploymentCommand: getUncompressedInputStream for " + mMarker.getRepositoryId());
    }
    
    // If it was calculated before, return it
    if (mUncompressedData != null) {
      
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("FileDeploymentCommand: getUncompressedInputStream for " + mMarker.getRepositoryId() +
                         ": returning previously cached data size " + mUncompressedData.length);
      }
      
      return new ByteArrayInputStream(mUncompressedData);
    }

    // Else calculate it
    try {
      VirtualFile file = getFile();
      long length = file.getLength();
      // The stream is opened before the size decision. In the caching branch it is read to the
      // end. In the other branch it is handed to the caller, who then owns it.
      InputStream in = file.getInputStream();
      
      // Read the stream and write to out
      if (length <= mConfiguration.getMaxSizeHeldInMemory() ||
          getBooleanInfoValue(mOptions.getOptions(), DeploymentOptions.CODE_DISTRUST_FILE_SIZE,
                              mConfiguration.getDistrustFileSize())) {
        
        // This clamp keeps the cast from wrapping. For example, (int) 3000000000L would be
        // -1294967296, which ByteArrayOutputStream rejects as a capacity.
        int intlength = ((length > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) length);
        ByteArrayOutputStream out = new ByteArrayOutputStream(intlength);
        
        int numRead = 0;
        while (numRead > -1) {
          numRead = in.read(mBuffer);
          
          if (numRead > -1) {
            if (out != null)
              out.write(mBuffer, 0, numRead);
          }
        }

        in.close();

        // Cache what we've read
        mUncompressedData = out.toByteArray();
        // The array is cached before this check. After a mismatch, later getFileSize calls with
        // distrust off throw the same mismatch from the cache.
        if (!getBooleanInfoValue(mOptions.getOptions(), DeploymentOptions.CODE_DISTRUST_FILE_SIZE,
                                 mConfiguration.getDistrustFileSize())) {
          
          if (mUncompressedData.length != length) {
            throw new DeploymentSourceException("deploymentFileCommandSizeMismatch",
                                         MessageUtils.getResourceString("deploymentFileCommandSizeMismatch", 
                                                                        new Long(length),
                                                                        new Integer(mUncompressedData.length)));
          }
        }
        
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getUncompressedInputStream for " + mMarker.getRepositoryId() +
                           ": caching and returning data size " + mUncompressedData.length);
        }
        
        return new ByteArrayInputStream(mUncompressedData);
        
      }
      else {
        // File is too large to store in memory, so just return the InputStream
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getUncompressedInputStream for " + mMarker.getRepositoryId() +
                           ": too large to cache, returning data size " + length);
        }
        
        // Nothing is cached here, so each call opens a new file stream.
        return in;
      }
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                   MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile", getFilePath()),
                                   exc);
    }
  }

  /**
   * Returns a stream containing the (optionally) compressed contents of the file.
   * Compressed data cached by getFileSize() is used if available; otherwise the
   * uncompressed stream is returned as is, or wrapped by the CompressionHandler
   * registered for the compression code.
   *
   * @return an InputStream whose streamed data will be sent to the target side, decompressed as necessary
   * @exception DeploymentSourceException if an error occurs reading the file or no handler is registered
   */
  public InputStream getInputStream() throws DeploymentSourceException
  {
    try {
      // Use a cached / compressed stream if available
      int compressionCode = getCompressionCode();

      // mCompressedData is only filled by getFileSize. Calling getFileSize first lets this return
      // the cached bytes instead of compressing again; cached bytes are ignored when the code is
      // 0.
      if (compressionCode != 0 && mCompressedData != null) {
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getInputStream for " + mMarker.getRepositoryId() +
                           " returning local data, length " + mCompressedData.length);
        }
        
        return new ByteArrayInputStream(mCompressedData);
      }

      // Else return a plain or compressed stream
      // If it's not compressed, return the plain stream
      if (compressionCode == 0) {
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getInputStream for " + mMarker.getRepositoryId() +
                           " returning uncompressed file stream, size " + getFile().getLength());
        }
        
        return getUncompressedInputStream();
      }
      else {
        // Wrap the plain file with a compressed stream on the fly
        CompressionHandler handler = (CompressionHandler) mConfiguration.getCompressionHandlerMap().get(String.valueOf(compressionCode));
        // The map is keyed by the code's decimal string; for example, code 1 looks up "1".
        if (handler == null)
          throw new DeploymentSourceException("deploymentFileCommandBadCompressMap",
                                       MessageUtils.getResourceString("deploymentFileCommandBadCompressMap", 
                                                                      new Integer(compressionCode)));
        
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getInputStream for " + mMarker.getRepositoryId() +
                           " returning compressed file stream");
        }
        
        // The handler wraps whichever uncompressed stream is returned, either the cached array or
        // the file's own stream.
        return handler.compressInputStream(getUncompressedInputStream());
      }
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                   MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile", getFilePath()), 
                                   exc);
    }
  }


  /**
   * Returns the file associated with this marker. If the marker's filePath begins with "uri:",
   * the file is retrieved from the VersionManager. If it begins with "path:", the file is
   * retrieved by resolving the getComponentPath() value to a VirtualFileSystem, and then
   * looking up the remaining path in that VirtualFileSystem.
   *
   * @return the VirtualFile instance for the file in the VersionManager/VirtualFileSystem
   * @exception DeploymentSourceException if the file cannot be resolved
   */
  VirtualFile getFile() throws DeploymentSourceException
  {
    // Return the cached file if already resolved
    if (mFile != null) {
      return mFile;
    }
    else {
      // Else resolve it out
      String fileString = (String) mMarker.getPropertyValue("filePath");
      // The push happens inside the try so the pop in finally always runs. popDevlineContext pops
      // only when this push succeeded, so a failed push or lookup never pops a line pushed by
      // someone else.
      try{
        pushDevlineContext();
        if (fileString == null)
          throw new DeploymentSourceException("deploymentFileCommandNullFileString",
                                       MessageUtils.getResourceString("deploymentFileCommandNullFileString", mMarker.getRepositoryId()));
        VirtualFile file = null;
        // Only these two prefixes are accepted, and the match is case-sensitive. Anything else,
        // including an empty string, throws.
        if (fileString.startsWith("uri:")) {
          // Find in VersionManager
          String fileURI = fileString.substring("uri:".length());

          VersionManagerURI uri = VersionManagerURI.getURI(fileURI, mVersionManager);
          try{
            file = mVersionManager.getAssetVersion(uri).getVirtualFile();
          }catch(VersionException exc){
            throw new DeploymentSourceException("deploymentFileCommandVersionExc", 
                                         MessageUtils.getResourceString("deploymentFileCommandVersionExc", 
                                         fileURI), exc);
          }
        }
        else if (fileString.startsWith("path:")) {
          // Find in VirtualFileSystem
          String filepath = fileString.substring("path:".length());
          // The component comes from the global Nucleus. getComponentPath prefers the destination
          // over the source.
          Object component = Nucleus.getGlobalNucleus().resolveName(getComponentPath());

          if (component != null && component instanceof VirtualFileSystem) {
            VirtualFileSystem vfs = (VirtualFileSystem) component;
            file = vfs.getFile(filepath);
          }
          else
            throw new DeploymentSourceException("deploymentFileCommandBadVFSPath",
                                         MessageUtils.getResourceString("deploymentFileCommandBadVFSPath", getComponentPath()),
                                         5);
        }
        else
          throw new DeploymentSourceException("deploymentFileCommandBadFilePrefix",
                                       MessageUtils.getResourceString("deploymentFileCommandBadFilePrefix", fileString));

        // If the file was not found, bomb out
        if (file == null)
          throw new DeploymentSourceException("deploymentFileCommandBadFileString",
                                       MessageUtils.getResourceString("deploymentFileCommandBadFileString", fileString));

        // Only a resolved file is cached. After any failure, the next call repeats the full
        // resolution.
        mFile = file;
        
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("FileDeploymentCommand: getFile for " + mMarker.getRepositoryId() +
                           " returning file " + file.getAbsolutePath());
        }
        
        return file;
      } finally{
        popDevlineContext();
      }

    }

  }

  // Whether a development line was pushed onto the WorkingContext and must be popped
  boolean mPushedDeveline = false;
  // The source development line named by the marker, if any
  private DevelopmentLine mSourceDevline;

  /**
   * Pushes the marker's source development line, if any, onto the WorkingContext.
   */
  private void pushDevlineContext() throws DeploymentSourceException{
    // Find the development line that this source is bound to
    if (mSourceDevline == null) {
      // The line is looked up once and kept in mSourceDevline. A marker without an ID is re-read
      // on every call.
      String sourceDevlineID = (String) mMarker.getPropertyValue("forwardSourceDevelopmentLineID");
      if (sourceDevlineID != null && mVersionManager == null) {
        throw new DeploymentSourceException(
          "deploymentFileCommandNoVersionManager",
          MessageUtils.getResourceString("deploymentFileCommandNoVersionManager", sourceDevlineID));
      }
      else if (sourceDevlineID != null && mVersionManager != null) {
        //
        // Retrieve the development line specified by the sourceDevlineID via the version manager
        //
        try {
          mSourceDevline = mVersionManager.getLineByID(sourceDevlineID);
        }
        catch (VersionException ve) {
          throw new DeploymentSourceException(
            "deploymentFileCommandDevlineNotFound",
            MessageUtils.getResourceString("deploymentFileCommandDevlineNotFound",
            sourceDevlineID), ve);
        }
      }
    }
    
    if (mSourceDevline != null) {
      // Each push must be matched by exactly one pop. mPushedDeveline records the push so that
      // popDevlineContext does nothing when nothing was pushed.
      WorkingContext.pushDevelopmentLine(mSourceDevline);
      mPushedDeveline = true;
    }
  }

  private void popDevlineContext(){
    if (mPushedDeveline) {
      WorkingContext.popDevelopmentLine();
      mPushedDeveline = false;
    }
  }


  //-------------------------------------
  /**
   * Returns a String that represents the value of this object.
   * 
   * @return a String representation
   */
  @Override
  public String toString()
  {
    return "FileDeploymentCommandImpl[marker=" + mMarker.getRepositoryId() + "]";
  }

  /**
   * Gets the Boolean information, checking for null values and parsing the
   * String representation into a boolean value with pDefault used for fallback.
   */
  boolean getBooleanInfoValue(Map pInfo, String pCode, Boolean pDefault) {
    // Only the exact lowercase string "true" counts as true; "TRUE" or "yes" give false. A missing
    // key falls back to pDefault, and a null pDefault gives false. The value is cast to String, so
    // a non-String value throws ClassCastException.
    String value = (String) pInfo.get(pCode);
    if (value == null) {
      // Return pDefault or default to false ...
      return pDefault == null ? false : pDefault.booleanValue();
    }
    else
      return value.equals("true");
  }

}
