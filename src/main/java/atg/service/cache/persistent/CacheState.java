package atg.service.cache.persistent;

/**
 * The life-cycle state of a persistent cache.
 */
public enum CacheState
{
  /** Created but not yet ready */
  UNINITIALIZED,
  /** Ready for use */
  ALIVE,
  /** Shut down; no longer usable */
  SHUTDOWN;

  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheState.java#2 $$Change: 651448 $";
}
