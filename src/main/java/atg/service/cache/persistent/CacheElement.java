package atg.service.cache.persistent;

/**
 * Elements maintained in a {@link Cache}.
 *
 */
public interface CacheElement{
  /**
   * Creation, last access and last update times are epoch milliseconds held in a long, while
   * time-to-live and time-to-idle are whole seconds held in an int, so convert before comparing
   * them. Each setter declares a CacheElement result. getNativeCacheElement exposes the
   * implementation object, so code using it depends on that implementation.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheElement.java#2 $$Change: 651448 $";


  /**
   * @return the key with which this element was stored
   */
  public Object getKey();

  /**
   * @return the valueData with which this element was stored
   */
  public Object getValue();

  /**
   * @return the maximum time in seconds between accesses before an element Expires for this CacheElement
   */
  public int getTimeToIdleSeconds();

  /**
   * Sets the time-to-idle for this element, in seconds.
   */
  public CacheElement setTimeToIdleSeconds(int pTimeToIdleSeconds);

  /**
   * @return the time to live for this element, in seconds
   */
  public int getTimeToLiveSeconds();

  /**
   * @param pTimeToLiveSeconds the default time to live for Element
   */
  public CacheElement setTimeToLiveSeconds(int pTimeToLiveSeconds);

  /**
   * @return when this Element was first created, in ms since January 1, 1970
   */
  public long getCreationTime();

  /**
   * @return when this Element was last accessed, in ms since January 1, 1970
   */
  public long getLastAccessTime();

  /**
   * @return how many times this Element has been accessed, since initial construction
   */
  public long getHitCount();

  /**
   * Gets the last update time in the same format as {@link #getCreationTime()}
   * and {@link #getLastAccessTime()}.
   * @return when this Element was last updated, in ms since January 1, 1970
   */
  public long getLastUpdateTime();

  /**
   * @return true if the element is expired.
   */
  public boolean isExpired();

  /**
   * Indicates whether eternal is explicitly set for the element.
   * @return true if the element is eternal.
   */
  public boolean isEternal();

  /**
   * Sets whether the element is eternal.
   * @param eternal
   */
  public CacheElement setEternal(boolean eternal);

  /**
   * getNativeCacheElement - on a native implementation returns a reference to the underlying implementation object.
   * @return Object reference to an implementation object.
   */
  public Object getNativeCacheElement();

  /**
   * statisticsAsString - writes the underlying statistical data bag to a String builder.
   * @param pBuilder
   * @return the builder written to
   */
  public StringBuilder statisticsAsString(StringBuilder pBuilder);
}
