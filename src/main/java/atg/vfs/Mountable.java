package atg.vfs;

import java.io.IOException;

/**
 * This interface describes the things that can be done with a mountable object,
 * more specifically to attach (mount) a virtual file system to it and also to unmount 
 * the file systems it previously mounted.
 */
public interface Mountable {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/Mountable.java#2 $$Change: 651448 $";

  
  void mount(VirtualFileSystem pFileSystem, String pMountPoint)
    throws IOException;

  void mount(VirtualFileSystem pFileSystem, VirtualPath pMountPoint)
    throws IOException;

  /**
   * umount takes only the mount point, so a file system is identified by where it was mounted
   * rather than by the instance.
   */
  void umount(String pMountPoint)
    throws IOException;

  void umount(VirtualPath pMountPoint)
    throws IOException;
}
