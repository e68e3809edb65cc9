package atg.vfs.owner;

import atg.vfs.VirtualFileSystemException;

/**
 * Describes a VirtualFile with ownership and protection.
 */
public
interface OwnedFile
{
  //----------------------------------
  /// Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/OwnedFile.java#2 $$Change: 651448 $";


  //------------------------------------------------------------------------
  /// public methods

  /**
   * Ensures that the current repository component's owner is the same as the file's
   * owner.  If not, ownership transfers to the repository component.
   * @return if the current repository component's owner is the same as
   * the underlying file's owner, then true is returned.  If the ownership
   * was transferred, then false is returned.
   */
  public boolean
  checkOwnership()
    throws VirtualFileSystemException;
}
