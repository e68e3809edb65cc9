package atg.vfs;

/**
 * A hierarchical view of some set of objects.
 *
 */
public interface VirtualFileSystem
{
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystem.java#2 $$Change: 651448 $";

  public VirtualFileSystemDescriptor getDescriptor();

  /**
   * String form of getFile(VirtualPath). The admin servlet passes separator() to this to get the
   * root.
   */
  public VirtualFile getFile(String path);

  /** Returns the file at the given VirtualPath **/
  public VirtualFile getFile(VirtualPath path);

  public String separator();

  public String getVFSName();

  public void handleUpdate() throws VFSUpdateException;
}
