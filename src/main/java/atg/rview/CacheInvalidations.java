package atg.rview;

/** placeholder */
public class CacheInvalidations {
}
