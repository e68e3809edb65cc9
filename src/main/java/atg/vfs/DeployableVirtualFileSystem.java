package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;

/**
 * This interface is to be implemented by {@link atg.vfs.VirtualFileSystem} implementations that
 * have notions of deployment facilities.
 */
public interface DeployableVirtualFileSystem extends VirtualFileSystem {
  
  /**
   * The version tag for this class 
   */
  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/DeployableVirtualFileSystem.java#2 $$Change: 651448 $";
  
  /**
   * Delete each node, files and folders in the root directory 
   * 
   * @return true if all nodes in runtime area were deleted
   */
  public boolean deleteAllFiles();
  
  /**
   * Delete each node, files and folders, if the timestamp is earlier or equal to the date value 
   * 
   * @param pDate the time to compare timestamps to
   * @return true if the deletion succeeded
   */
  public boolean deleteAllBeforeDate(long pDate);
  
  /**
   * Walk through the VFS structure removing any folders that are empty and haven't been modified
   * since before the provided folderAge timestamp.  If it descends into any folders during the walk that
   * were modified before the folderAge time, but have files older than that timestamp in them, the VFS walker
   * should automatically delete the entire folder.
   * 
   * @param folderAge the cutoff timestamp; folders both modified before this time and empty are deleted 
   * @param logger to log any deletes that happen to
   */
  public void deleteOldEmptyFolders(long folderAge, ApplicationLogging logger);  
}
