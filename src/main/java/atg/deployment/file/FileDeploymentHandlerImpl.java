/*
 * Serves the receiving end of file deployment: handleConnection hands each connection to the
 * configured protocol along with a new DeploymentReceiverActorImpl that is given this handler. The
 * public operations below resolve a component path to a virtual file system and work on its
 * staging side when it is Switchable. They find and write files, commit them, delete them, verify
 * them and run component operations. Paths written or verified are recorded per component in a
 * shared map. A start-deployment operation clears that map, and a delete-untouched operation
 * consults it to remove files the current deployment did not send. Most operations report problems
 * as FileDeploymentError values, with null meaning success; getFileStream throws instead.
 */
package atg.deployment.file;

import atg.deployment.agent.Switchable;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * The target side of file deployment: each connection gets a DeploymentReceiverActorImpl that
 * the deployment protocol drives, and the actor calls back here to find, write, verify and
 * delete files of the virtual file systems named by component path, and to run the component
 * operations (switching a live/staging pair and the like).
 * <p>
 * Component paths are looked up in the <code>virtualFileSystems</code> map first and then, when
 * a Nucleus is running, resolved as Nucleus names. A file system that is <code>Switchable</code>
 * is written on its staging side.
 */
public class FileDeploymentHandlerImpl extends GenericService
  implements FileDeploymentHandler, DeploymentConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentHandlerImpl.java#2 $$Change: 651448 $";

  /**
   * Used by getBufferSize when there is no configuration or it gives a size of zero or less.
   */
  static final int DEFAULT_BUFFER_SIZE = 65536;

  //-------------------------------------
  // Properties
  //-------------------------------------

  DeploymentConfiguration mDeploymentConfiguration;
  public void setDeploymentConfiguration(DeploymentConfiguration pDeploymentConfiguration) {
    mDeploymentConfiguration = pDeploymentConfiguration;
  }
  public DeploymentConfiguration getDeploymentConfiguration() { return mDeploymentConfiguration; }

  TransactionManager mTransactionManager;
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  IdGenerator mIdGenerator;
  public void setIdGenerator(IdGenerator pIdGenerator) { mIdGenerator = pIdGenerator; }
  /** the generator of transfer ids; without one, ids are counted in memory */
  public synchronized IdGenerator getIdGenerator() {
    // Built at most once: the method is synchronized, so concurrent first callers share one
    // in-memory generator, created with auto-creation turned on.
    if (mIdGenerator == null) {
      atg.service.idgen.TransientIdGenerator gen = new atg.service.idgen.TransientIdGenerator();
      gen.setAutoCreate(true);
      try {
        gen.initialize();
      }
      catch (IdGeneratorException exc) {
        if (isLoggingError()) logError(exc);
      }
      mIdGenerator = gen;
    }
    return mIdGenerator;
  }

  Map mVirtualFileSystems = new HashMap();
  /** component path to VirtualFileSystem (or its component path), consulted before Nucleus */
  public void setVirtualFileSystems(Map pVirtualFileSystems) { mVirtualFileSystems = pVirtualFileSystems; }
  public Map getVirtualFileSystems() { return mVirtualFileSystems; }

  public int getBufferSize() {
    DeploymentConfiguration c = getDeploymentConfiguration();
    // A missing configuration, or a size of zero or less, falls back to 65536 bytes; a configured
    // 8192 is returned as is.
    return (c != null && c.getBufferSize() > 0) ? c.getBufferSize() : DEFAULT_BUFFER_SIZE;
  }

  public int getMaximumStringLength() {
    DeploymentConfiguration c = getDeploymentConfiguration();
    // Without a configuration this is 0; otherwise the configured value is passed through
    // unchanged, as in getMaximumFileSize.
    return (c != null) ? c.getMaximumStringLength() : 0;
  }

  public long getMaximumFileSize() {
    DeploymentConfiguration c = getDeploymentConfiguration();
    return (c != null) ? c.getMaximumFileSize() : 0;
  }

  DeploymentProtocol getDeploymentProtocol() {
    DeploymentConfiguration c = getDeploymentConfiguration();
    // Without a configured protocol a new DeploymentProtocolImpl is made on every call, so
    // connections share no protocol object in that case.
    return (c != null && c.getDeploymentProtocol() != null) ? c.getDeploymentProtocol() : new DeploymentProtocolImpl();
  }

  boolean flag(Boolean pValue, boolean pDefault) {
    // Reads an optional Boolean setting: null, meaning not configured, yields pDefault, so each
    // caller chooses how an unset flag behaves.
    return (pValue == null) ? pDefault : pValue.booleanValue();
  }

  //-------------------------------------
  // Owners
  //-------------------------------------

  /** the cluster deploying over the current connection */
  final ThreadLocal mOwner = new ThreadLocal();
  /** every cluster that has deployed here */
  final Set mOwners = Collections.synchronizedSet(new HashSet());

  public void addOwner(String pClusterId) {
    // The id is bound to the calling thread, so connections on different threads each see their
    // own cluster through getCurrentOwner, while the shared set keeps every id added; clearOwner
    // resets only the thread's binding.
    mOwner.set(pClusterId);
    mOwners.add(pClusterId);
  }

  public void clearOwner() {
    mOwner.set(null);
  }

  public String getCurrentOwner() { return (String)mOwner.get(); }

  public Set getOwners() { return mOwners; }

  //-------------------------------------
  // Connections
  //-------------------------------------

  public void handleConnection(InputStream pFromClient, OutputStream pToClient) throws IOException {
    if (isLoggingDebug())
      logDebug("FileDeploymentHandler: handling connection");
    // Each connection gets its own actor, while all actors share this handler and its touched-path
    // map.
    getDeploymentProtocol().handleReceiving(pFromClient, pToClient, new DeploymentReceiverActorImpl(this));
  }

  //-------------------------------------
  // File systems
  //-------------------------------------

  /** the file system of a component path, null if there is none */
  public VirtualFileSystem resolveFileSystem(String pComponentPath) {
    if (pComponentPath == null)
      return null;
    // A map entry may be the file system itself or a String component path; with no entry the
    // component path itself is resolved, so an entry "/x/Store" -> "/x/Real" makes Nucleus resolve
    // "/x/Real".
    Object o = (mVirtualFileSystems == null) ? null : mVirtualFileSystems.get(pComponentPath);
    // a configured map names the file system by its component path
    if (o == null || o instanceof String) {
      Nucleus n = Nucleus.getGlobalNucleus();
      // Without a running Nucleus a String entry stays a String and the method yields null.
      if (n != null)
        o = n.resolveName((o == null) ? pComponentPath : (String)o);
    }
    // Anything that is not a VirtualFileSystem, including a component of another type, yields
    // null, which callers report as a no-file-system error.
    return (o instanceof VirtualFileSystem) ? (VirtualFileSystem)o : null;
  }

  /** the file system files are written to: the staging side of a switchable one */
  VirtualFileSystem writeFileSystem(VirtualFileSystem pFileSystem) {
    // A Switchable whose staging store is not a VirtualFileSystem falls through to the file system
    // itself.
    if (pFileSystem instanceof Switchable) {
      Object staging = ((Switchable)pFileSystem).getStagingDataStore();
      if (staging instanceof VirtualFileSystem)
        return (VirtualFileSystem)staging;
    }
    return pFileSystem;
  }

  /** paths written by each deployment, per component, for deleteUntouchedInVFS */
  final Map mTouched = Collections.synchronizedMap(new HashMap());

  void touch(String pComponentPath, String pFilePath) {
    Set s;
    // Lookup and insert share one lock so two threads touching a new component cannot each create
    // a set and lose one set's paths; the set is synchronized itself, so the add runs outside the
    // lock.
    synchronized (mTouched) {
      s = (Set)mTouched.get(pComponentPath);
      if (s == null) {
        s = Collections.synchronizedSet(new HashSet());
        mTouched.put(pComponentPath, s);
      }
    }
    // Stored without a leading slash to match the relative paths deleteChildren builds:
    // "/img/a.gif" is kept as "img/a.gif".
    s.add(normalize(pFilePath));
  }

  static String normalize(String pPath) {
    // Strips at most one slash: "/a/b" becomes "a/b", while "//a" becomes "/a".
    return pPath.startsWith("/") ? pPath.substring(1) : pPath;
  }

  /**
   * Finds the file an add or update writes.
   * @param pMakeParents create the missing parent directories
   * @param pCheckExistence warn when an add finds the file or an update does not
   */
  public VirtualFileReturn getVirtualFile(int pOperation, String pComponentPath, String pFilePath,
                                          Map pDeploymentInfo, boolean pMakeParents, boolean pCheckExistence)
  {
    VirtualFileSystem vfs = resolveFileSystem(pComponentPath);
    if (vfs == null)
      return new VirtualFileReturn(null, null,
        MessageUtils.getError("deploymentHandlerNoFileSystem", pComponentPath, ERROR_LEVEL_COMMAND_ERROR, this));
    VirtualFileSystem target = writeFileSystem(vfs);
    VirtualFile file = target.getFile(normalize(pFilePath));
    // Recorded before the existence check, so a later delete-untouched keeps the path even when
    // this call returns a warning.
    touch(pComponentPath, pFilePath);
    FileDeploymentError message = null;
    if (pCheckExistence) {
      // strictFileOperations defaults to false, which makes an add over an existing file, or an
      // update of a missing one, a warning; when true it is a command error.
      boolean strict = flag(getDeploymentConfiguration() == null ? null : getDeploymentConfiguration().getStrictFileOperations(), false);
      int level = strict ? ERROR_LEVEL_COMMAND_ERROR : ERROR_LEVEL_WARNING;
      if (pOperation == DEPLOYMENT_FILE_OP_ADD && file.exists())
        message = MessageUtils.getError("deploymentHandlerAddExists", pComponentPath, pFilePath, level, this);
      else if (pOperation == DEPLOYMENT_FILE_OP_UPDATE && !file.exists())
        message = MessageUtils.getError("deploymentHandlerUpdateMissing", pComponentPath, pFilePath, level, this);
    }
    // Parents are made after the checks whatever their outcome; the message travels back with the
    // file for the caller to weigh.
    if (pMakeParents) {
      VirtualFile parent = file.getParentFile();
      if (parent != null && !parent.exists())
        parent.mkdirs();
    }
    return new VirtualFileReturn(file, target, message);
  }

  /** the stream the content of an add or update is written to */
  public OutputStream getFileStream(int pOperation, VirtualFile pFile, VirtualFileSystem pFileSystem,
                                    int pCompressionCode, Map pDeploymentInfo)
    throws DeploymentTargetException
  {
    try {
      // The raw stream is opened first; for compression code 0 it is returned unwrapped.
      OutputStream out = pFile.getOutputStream();
      if (pCompressionCode != 0) {
        boolean wrapped = false;
        try {
          CompressionHandler handler = compressionHandler(pCompressionCode);
          if (handler == null)
            throw new DeploymentTargetException("deploymentHandlerNoCompressionHandler",
              MessageUtils.getResourceString("deploymentHandlerNoCompressionHandler", Integer.valueOf(pCompressionCode)));
          out = handler.uncompressOutputStream(out);
          wrapped = true;
        }
        finally {
          // If no handler is found or wrapping throws, the raw stream is closed here before the
          // exception propagates, so the opened file is not left open; a failing close is ignored
          // so the first exception is the one seen.
          if (!wrapped) {
            try { out.close(); } catch (IOException e) { }
          }
        }
      }
      return out;
    }
    catch (IOException exc) {
      // An IOException from opening or wrapping becomes a DeploymentTargetException naming the
      // file path.
      throw new DeploymentTargetException("deploymentHandlerWriteError",
        MessageUtils.getResourceString("deploymentHandlerWriteError", pFile.getPath()), exc);
    }
  }

  CompressionHandler compressionHandler(int pCode) {
    DeploymentConfiguration c = getDeploymentConfiguration();
    if (c == null || c.getCompressionHandlerMap() == null)
      return null;
    // Handlers are keyed by the code's decimal string, so code 2 looks up "2"; a value of another
    // type counts as no handler.
    Object h = c.getCompressionHandlerMap().get(String.valueOf(pCode));
    return (h instanceof CompressionHandler) ? (CompressionHandler)h : null;
  }

  /**
   * Completes an add or update: sets the modification time and checks the size and checksum of
   * what was written, unless the configuration turns the checks off.
   */
  public FileDeploymentError commitFile(int pOperation, VirtualFile pFile, VirtualFileSystem pFileSystem,
                                        boolean pSuccess, long pLastModified, long pFileSize, long pChecksum,
                                        byte[] pBuffer, int pCompressionCode, Map pDeploymentInfo)
  {
    if (!pSuccess) {
      // A failed add removes what was partly written; a failed update leaves the file as it is.
      if (pOperation == DEPLOYMENT_FILE_OP_ADD && pFile.exists())
        pFile.delete();
      return MessageUtils.getError("deploymentHandlerTransferFailed", pFile.getPath(), ERROR_LEVEL_COMMAND_ERROR, this);
    }
    DeploymentConfiguration c = getDeploymentConfiguration();
    // Timestamps are preserved unless configured off, and a time of zero or less is not applied.
    if (pLastModified > 0 && flag(c == null ? null : c.getPreserveFileTimestamps(), true)) {
      try {
        pFile.setLastModified(pLastModified);
      }
      catch (IOException exc) {
        return MessageUtils.getError("deploymentHandlerWriteError", pFile.getPath(), ERROR_LEVEL_COMMAND_ERROR, exc, this);
      }
    }
    // A negative expected size skips this check; it runs before the checksum, so a length mismatch
    // is reported without computing the checksum.
    if (pFileSize >= 0 && !flag(c == null ? null : c.getNoFileSizeVerification(), false)
        && pFile.getLength() != pFileSize)
      return MessageUtils.getError("deploymentHandlerSizeMismatch", pFile.getPath(),
        Long.valueOf(pFile.getLength()), ERROR_LEVEL_COMMAND_ERROR, this);
    // -1 means no checksum was sent; this check has its own switch, separate from the one
    // checksumFile reads.
    if (pChecksum != -1 && !flag(c == null ? null : c.getNoChecksumAfterCopy(), false)) {
      try {
        if (pFile.getChecksum() != pChecksum)
          return MessageUtils.getError("deploymentHandlerChecksumMismatch", pFile.getPath(), ERROR_LEVEL_COMMAND_ERROR, this);
      }
      catch (IOException exc) {
        return MessageUtils.getError("deploymentHandlerReadError", pFile.getPath(), ERROR_LEVEL_COMMAND_ERROR, exc, this);
      }
    }
    if (isLoggingDebug())
      logDebug("FileDeploymentHandler: committed " + pFile.getPath());
    // Null signals a committed file; each failed check above returned its error and stopped the
    // later checks.
    return null;
  }

  public FileDeploymentError deleteFile(String pComponentPath, String pFilePath, long pLastModified, Map pDeploymentInfo) {
    VirtualFileSystem vfs = resolveFileSystem(pComponentPath);
    if (vfs == null)
      return MessageUtils.getError("deploymentHandlerNoFileSystem", pComponentPath, ERROR_LEVEL_COMMAND_ERROR, this);
    // Deletes act on the staging side of a switchable system, the same side writes go to.
    VirtualFile file = writeFileSystem(vfs).getFile(normalize(pFilePath));
    // A file already gone is reported at warning level, unlike a delete that fails, which is a
    // command error.
    if (!file.exists())
      return MessageUtils.getError("deploymentHandlerDeleteMissing", pComponentPath, pFilePath, ERROR_LEVEL_WARNING, this);
    if (!file.delete())
      return MessageUtils.getError("deploymentHandlerDeleteFailed", pComponentPath, pFilePath, ERROR_LEVEL_COMMAND_ERROR, this);
    return null;
  }

  /** checks that the target file has the size and checksum of the source */
  public FileDeploymentError checksumFile(String pComponentPath, String pFilePath, long pChecksum, long pFileSize,
                                          long pLastModified, byte[] pBuffer, Map pDeploymentInfo)
  {
    VirtualFileSystem vfs = resolveFileSystem(pComponentPath);
    if (vfs == null)
      return MessageUtils.getError("deploymentHandlerNoFileSystem", pComponentPath, ERROR_LEVEL_COMMAND_ERROR, this);
    VirtualFile file = writeFileSystem(vfs).getFile(normalize(pFilePath));
    // Touched even when the checks below fail, so a file verified as unchanged survives
    // delete-untouched just like a rewritten one.
    touch(pComponentPath, pFilePath);
    if (!file.exists())
      return MessageUtils.getError("deploymentHandlerChecksumNoFile", pComponentPath, pFilePath, ERROR_LEVEL_COMMAND_ERROR, this);
    DeploymentConfiguration c = getDeploymentConfiguration();
    if (pFileSize >= 0 && !flag(c == null ? null : c.getNoFileSizeVerification(), false) && file.getLength() != pFileSize)
      return MessageUtils.getError("deploymentHandlerSizeMismatch", file.getPath(), Long.valueOf(file.getLength()),
        ERROR_LEVEL_COMMAND_ERROR, this);
    // Governed by noVerificationByChecksum, not by the noChecksumAfterCopy setting that commitFile
    // reads.
    if (pChecksum != -1 && !flag(c == null ? null : c.getNoVerificationByChecksum(), false)) {
      try {
        if (file.getChecksum() != pChecksum)
          return MessageUtils.getError("deploymentHandlerChecksumMismatch", file.getPath(), ERROR_LEVEL_COMMAND_ERROR, this);
      }
      catch (IOException exc) {
        return MessageUtils.getError("deploymentHandlerReadError", file.getPath(), ERROR_LEVEL_COMMAND_ERROR, exc, this);
      }
    }
    return null;
  }

  /** runs one of the COMPONENT_OP_ operations on the file system of a component */
  public FileDeploymentError componentOperation(String pDeploymentId, String pOperation, String pComponentPath,
                                                Map pDeploymentInfo)
  {
    if (isLoggingDebug())
      logDebug("FileDeploymentHandler: " + pOperation + " on " + pComponentPath + " for deployment " + pDeploymentId);
    VirtualFileSystem vfs = resolveFileSystem(pComponentPath);
    // Resolved before the try block, so a missing file system is reported even for operations that
    // would not use it.
    if (vfs == null)
      return MessageUtils.getError("deploymentHandlerNoFileSystem", pComponentPath, ERROR_LEVEL_COMMAND_ERROR, this);
    try {
      if (COMPONENT_OP_START_DEPLOYMENT.equals(pOperation)) {
        // Drops the touched set so paths recorded by an earlier deployment cannot shield files
        // from this deployment's delete-untouched.
        mTouched.remove(pComponentPath);
      }
      else if (COMPONENT_OP_CHECK_SWITCHABLE_VFS.equals(pOperation)) {
        if (!(vfs instanceof Switchable))
          return MessageUtils.getError("deploymentHandlerNotSwitchable", pComponentPath, ERROR_LEVEL_COMMAND_ERROR, this);
      }
      else if (COMPONENT_OP_DELETE_ALL_IN_VFS.equals(pOperation)) {
        // A null keep set deletes every file below the staging root, along with the directories
        // this leaves empty.
        deleteChildren(writeFileSystem(vfs).getFile(""), null, "");
      }
      else if (COMPONENT_OP_DELETE_UNTOUCHED_IN_VFS.equals(pOperation)) {
        Set touched = (Set)mTouched.get(pComponentPath);
        // With nothing touched, the empty set keeps nothing, so every file below the root is
        // deleted.
        deleteChildren(writeFileSystem(vfs).getFile(""), (touched == null) ? Collections.EMPTY_SET : touched, "");
      }
      else if (COMPONENT_OP_COPY_LIVE_TO_STAGING.equals(pOperation)) {
        // Skipped for a non-switchable system, when noCopyLiveToStaging is set, or when either
        // store is not a VirtualFileSystem; each of these cases still returns success.
        if (vfs instanceof Switchable && !flag(getDeploymentConfiguration() == null ? null
                                               : getDeploymentConfiguration().getNoCopyLiveToStaging(), false)) {
          Object live = ((Switchable)vfs).getLiveDataStore();
          Object staging = ((Switchable)vfs).getStagingDataStore();
          if (live instanceof VirtualFileSystem && staging instanceof VirtualFileSystem) {
            VirtualFile stagingRoot = ((VirtualFileSystem)staging).getFile("");
            // Staging is emptied before the copy, so afterwards it mirrors live rather than
            // holding leftover files.
            deleteChildren(stagingRoot, null, "");
            atg.vfs.VirtualFileUtils.copyDirectory(((VirtualFileSystem)live).getFile(""), stagingRoot);
          }
        }
      }
      else if (COMPONENT_OP_PREPARE_SWITCH.equals(pOperation)) {
        // Switch operations on a non-switchable file system succeed without doing anything; the
        // same holds for revert and perform below.
        if (vfs instanceof Switchable) ((Switchable)vfs).prepareSwitch();
      }
      else if (COMPONENT_OP_REVERT_PREPARE_SWITCH.equals(pOperation)) {
        if (vfs instanceof Switchable) ((Switchable)vfs).revertPrepareSwitch();
      }
      else if (COMPONENT_OP_PERFORM_SWITCH.equals(pOperation)) {
        if (vfs instanceof Switchable) ((Switchable)vfs).performSwitch();
      }
      else if (COMPONENT_OP_CLEANUP_COMPONENT.equals(pOperation)
               || COMPONENT_OP_CLEANUP_DEPLOYMENT.equals(pOperation)) {
        // Releases the component's touched paths once its deployment is done.
        mTouched.remove(pComponentPath);
      }
      else if (COMPONENT_OP_UPDATE_LISTENERS.equals(pOperation)) {
        // file systems here have no listeners to tell
      }
      else {
        return MessageUtils.getError("deploymentHandlerUnknownOperation", pOperation, pComponentPath,
          ERROR_LEVEL_COMMAND_ERROR, this);
      }
    }
    catch (Exception exc) {
      // Any exception from an operation comes back as a command error carrying that exception,
      // rather than being thrown to the caller.
      return MessageUtils.getError("deploymentHandlerComponentOperationFailed", pOperation, pComponentPath,
        ERROR_LEVEL_COMMAND_ERROR, exc, this);
    }
    return null;
  }

  /** deletes the files below pDir not in pKeep (relative paths), and directories left empty */
  void deleteChildren(VirtualFile pDir, Set pKeep, String pPrefix) {
    // When list gives null there is nothing to walk, and the call returns.
    String[] names = pDir.list();
    if (names == null)
      return;
    for (int i = 0; i < names.length; i++) {
      VirtualFile child = pDir.getChild(names[i]);
      // Builds the path relative to the root, for example "img/a.gif" for a.gif found under img,
      // to compare with the normalized touched paths.
      String rel = pPrefix + names[i];
      if (child.isDirectory()) {
        // Children are handled first, so a directory is deleted only if it is empty afterwards; a
        // directory holding a kept file stays.
        deleteChildren(child, pKeep, rel + "/");
        String[] left = child.list();
        if (left == null || left.length == 0)
          child.delete();
      }
      else if (pKeep == null || !pKeep.contains(rel)) {
        child.delete();
      }
    }
  }
}
