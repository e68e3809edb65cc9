package atg.vfs.owner;

/**
 * A file system that records the owners of its files in an <code>OwnerCache</code>.
 */
public interface OwnerCacheFileSystem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/OwnerCacheFileSystem.java#2 $$Change: 651448 $";

  /** the owner cache, null if owners are not recorded */
  public OwnerCache getOwnerCache();

  /** sets the owner cache */
  public void setOwnerCache(OwnerCache pOwnerCache);
}
