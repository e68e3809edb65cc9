package atg.rview;

/** placeholder */
public interface CacheInvalidationListener {
}
