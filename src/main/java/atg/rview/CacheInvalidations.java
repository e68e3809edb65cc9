package atg.rview;

/**
 * The tables a function or subview changes: after it runs, the caches depending on them are
 * invalidated through a CacheInvalidationListener.
 */
public class CacheInvalidations
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInvalidations.java#2 $$Change: 651448 $";

  String[] mTableNames;

  public CacheInvalidations(String[] pTableNames) {
    mTableNames = (pTableNames == null) ? new String[0] : pTableNames;
  }

  public String[] getTableNames() { return mTableNames; }

  public void invalidate(CacheInvalidationListener pListener) {
    if (pListener != null && mTableNames.length > 0)
      pListener.invalidateCaches(mTableNames);
  }

  public String toString() { return "CacheInvalidations" + java.util.Arrays.asList(mTableNames); }
}
