package atg.service.configuration.group;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.mem.MemFileSystem;

import java.io.File;
import java.io.IOException;

/**
 * A mediator for a VFS to be used by the Configuration group client.
 * The mediator reacts to client events to point the underlying VFS
 * to the correct location.
 */
public class ClientVirtualFileSystem extends GenericService implements VirtualFileSystem {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ClientVirtualFileSystem.java#2 $$Change: 651448 $";

  private ConfigurationClient mConfigurationClient;

  /**
   * Set the configuration group client property.
   */
  public void setConfigurationClient(ConfigurationClient pConfigurationClient) {
    mConfigurationClient = pConfigurationClient;
  }

  /**
   * Get the configuration group client property.
   */
  public ConfigurationClient getConfigurationClient() {
    return mConfigurationClient;
  }

  /**
   * Swapped by updateVFS. The delegating methods read it through getVFS on every call, so a swap
   * takes effect immediately.
   */
  private VirtualFileSystem mVFS;

  public synchronized void setVFS(VirtualFileSystem pVFS) {
    mVFS = pVFS;
  }

  public synchronized VirtualFileSystem getVFS() {
    return mVFS;
  }

  /**
   * Selects the root: true uses the client instance directory, false uses the node type directory.
   */
  private boolean mUsingClientInstanceDirectory;

  public void setUsingClientInstanceDirectory(boolean pUsingClientInstanceDirectory) {
    mUsingClientInstanceDirectory = pUsingClientInstanceDirectory;
  }

  public boolean isUsingClientInstanceDirectory() {
    return mUsingClientInstanceDirectory;
  }

  public ClientVirtualFileSystem() {
    // Protect against this service getting started before our VFS
    // property has been set, so it doesn't return null.
    if (mVFS == null) {
      try {
        // In-memory placeholder so the delegating methods have a target before a directory is
        // available. If creation fails, getVFS returns null.
        mVFS = new MemFileSystem("client-config");
      } catch (IOException e) {
        logError(e);
      }

    }
  }

  // VirtualFileSystem

  public VirtualFileSystemDescriptor getDescriptor() {
    // Delegation goes through getVFS rather than the field, so calls always reach the latest file
    // system.
    return getVFS().getDescriptor();
  }

  public VirtualFile getFile(String path) {
    return getVFS().getFile(path);
  }

  public VirtualFile getFile(VirtualPath path) {
    return getVFS().getFile(path);
  }

  public String separator() {
    return getVFS().separator();
  }

  public String getVFSName() {
    return getVFS().getVFSName();
  }

  public void handleUpdate() throws VFSUpdateException {
    getVFS().handleUpdate();
  }

  // start

  /**
   * Initialize the instance.
   * <ul>
   * <li>Register to receive notifications of client jars being unpacked.
   * <li>Update to use the current client directory immediately (if any).
   * </ul>
   *
   * @see ClientJarUnpackedEvent
   */
  public void doStartService() throws ServiceException {

    // Get our client reference and register
    // to be informed when jars are unpacked.
    ConfigurationClient client = getConfigurationClient();

    if (client != null) {
      // The listener is registered before the initial update. In the reverse order, a jar unpacked
      // between the two steps would go unnoticed.
      client.addClientJarUnpackedListener(new ClientJarUnpackedListenerImpl());
    }

    // Initialize the VFS
    updateVFS();
  }

  /**
   * Tells whether the specified VFS is being backed by
   * the specified file.
   */
  protected boolean vfsUsingFile(VirtualFileSystem pVFS,
                               File pFile) {

    // Only a LocalFileSystem can match, so the in-memory placeholder never counts and is always
    // replaced by the first valid directory.
    return (pVFS instanceof LocalFileSystem &&
        ((LocalFileSystem)pVFS).getRootDir().equals(pFile));
  }

  /**
   * Update our VFS with whatever is currently the
   * most recent client directory version.  If there is
   * no client directory, this method has no effect.
   */
  public void updateVFS() {
    // Get our client reference
    ConfigurationClient client = getConfigurationClient();

    // Is there no client?  If not, don't do anything.
    if (client == null) return;

    // Is the client disabled?  If so, don't do anything.
    if (!client.isEnabled()) return;

    // Are we using the client instance directory?
    if (isUsingClientInstanceDirectory()) {
      // Get the client instance directory.  It will be null
      // if none is available yet.
      File fileInstance = client.getClientInstanceDirectory();
  
      // Build a new local file system with the instance directory and
      // update our VFS to use it.
      if (fileInstance != null &&
          !vfsUsingFile(getVFS(), fileInstance) &&
          fileInstance.exists() &&
          fileInstance.isDirectory()) {
  
        // Reached only for an existing directory not already the root, so repeated events do not
        // rebuild the file system needlessly.
        if (isLoggingDebug()) {
          logDebug("Updated VFS to " + fileInstance);
        }
  
        setVFS(new LocalFileSystem(fileInstance));
      }

    }
    else {
      // Get the node type directory
      File fileNodeType = client.getNodeTypeDirectory();

      if (fileNodeType != null &&
          !vfsUsingFile(getVFS(), fileNodeType) &&
          fileNodeType.exists() &&
          fileNodeType.isDirectory()) {

        if (isLoggingDebug()) {
          logDebug("Updated VFS to " + fileNodeType);
        }

        // Same rules as the instance directory branch: a missing or non-directory path leaves the
        // current file system in place.
        setVFS(new LocalFileSystem(fileNodeType));
      }
    }
  }

  //---------------------------------------------------------------------------
  // inner classes
  //---------------------------------------------------------------------------

  // Update this service when the client has unpacked a jar.

  class ClientJarUnpackedListenerImpl implements ClientJarUnpackedListener {

    public void clientJarUnpacked(ClientJarUnpackedEvent pClientJarUnpackedEvent) {
      // Re-evaluates on every unpack; updateVFS does nothing when already rooted at the current
      // directory.
      updateVFS();
    }
  }
}
