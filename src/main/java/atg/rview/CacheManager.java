package atg.rview;

/** placeholder */
public class CacheManager {
}
