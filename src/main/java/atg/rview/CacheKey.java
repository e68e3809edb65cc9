package atg.rview;

/** placeholder */
public class CacheKey {
}
