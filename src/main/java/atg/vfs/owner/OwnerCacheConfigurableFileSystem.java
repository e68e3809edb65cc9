package atg.vfs.owner;

import java.io.File;

/**
 * A file system whose owner cache is made from configuration: whether there is one, and its
 * data file.
 */
public interface OwnerCacheConfigurableFileSystem
  extends OwnerCacheFileSystem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/OwnerCacheConfigurableFileSystem.java#2 $$Change: 651448 $";

  public boolean getOwnerCacheEnabled();

  public void setOwnerCacheEnabled(boolean pOwnerCacheEnabled);

  public File getOwnerCacheDataFile();

  public void setOwnerCacheDataFile(File pOwnerCacheDataFile);
}
