package atg.vfs.nucleus;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.nucleus.RegistryService;
import atg.vfs.VirtualFileSystem;

/**
 * The component provides access to a list of virtual file systems.
 */
public class VirtualFileSystemRegistryService
  extends RegistryService
{

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/nucleus/VirtualFileSystemRegistryService.java#2 $$Change: 651448 $";


  private VirtualFileSystem[] mInitialFileSystems = null;

  /**
   * sets the array of the initial beginning set of file systems
   */
  public void setInitialFileSystems(VirtualFileSystem[] pInitialFileSystems) {
    mInitialFileSystems = pInitialFileSystems;
  }

  /**
   * Returns an array of the initial beginning set of file systems
   */
  public VirtualFileSystem[] getInitialFileSystems() { return mInitialFileSystems; }


  /**
   * Starts this VirtualFileSystemRegistry and adds configured initial set of file
   * systems to this.
   */
  public synchronized void doStartService()
    throws ServiceException
  {
    // A null array registers nothing, and null elements are skipped.
    if (mInitialFileSystems != null) {
      VirtualFileSystem fileSystem;
      int len = mInitialFileSystems.length;
      for (int c=0; c<len; ++c) {
        if (mInitialFileSystems[c] != null) {
          fileSystem = mInitialFileSystems[c];
          // Each configured file system must be a GenericService, or the cast throws
          // ClassCastException. Its absolute Nucleus name is the registry key.
          putElement(((GenericService)fileSystem).getAbsoluteName(), fileSystem);
        }
      }
    }
  }

}
