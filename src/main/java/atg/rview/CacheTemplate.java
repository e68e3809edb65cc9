package atg.rview;

/** placeholder */
public class CacheTemplate {
}
